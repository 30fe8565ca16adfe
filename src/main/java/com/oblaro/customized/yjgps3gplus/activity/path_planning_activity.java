/*
 * Draws the phone and the device on a map and asks the directions service whether a driving route
 * exists between them, opening the route in Maps when it does. onCreate stores the six coordinates
 * from the extras, then requests the map and starts path_planning_Thread at once. As a result,
 * marker drawing in onMapReady and the network request run independently. The thread reports only
 * through mHandler, whose messages run on the main thread, where the toast and the Maps intent are
 * shown.
 */
package com.oblaro.customized.yjgps3gplus.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.oblaro.customized.yjgps3gplus.R;
import com.oblaro.customized.yjgps3gplus.common.MapCalculation;
import com.oblaro.customized.yjgps3gplus.common.MapMarkerWithDeviePhoto;
import com.oblaro.customized.yjgps3gplus.common.MyLocationMarker;
import com.oblaro.customized.yjgps3gplus.common.PhotoCommon;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * Route from the phone to the device chosen on the main map: both positions on the map, then the
 * route check with the directions service; with a route, Maps opens with the device as destination.
 * Extras from Super_trackerActivity: IMEI, Nickname, device_lat, device_lng, loaction_lat, loaction_lng.
 */
public class path_planning_activity extends AppCompatActivity implements OnMapReadyCallback {
    private GoogleMap google_mapview;
    private String IMEI, Nickname;
    /**
     * Missing coordinate extras read as 0.
     */
    private double device_lat, device_lng, loaction_lat, loaction_lng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_path_planning);
        Intent intent = getIntent();
        IMEI = intent.getStringExtra("IMEI");
        Nickname = intent.getStringExtra("Nickname");
        device_lat = intent.getDoubleExtra("device_lat", 0);
        device_lng = intent.getDoubleExtra("device_lng", 0);
        loaction_lat = intent.getDoubleExtra("loaction_lat", 0);
        loaction_lng = intent.getDoubleExtra("loaction_lng", 0);
        SupportMapFragment map = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.path_planning_MapView);
        // onMapReady is called later on the main thread, and only from then on is google_mapview
        // set.
        map.getMapAsync(this);
        // Started without waiting for the map, so Maps may open before the markers appear.
        new path_planning_Thread().start();
    }

    @Override
    public void onMapReady(GoogleMap map) {
        google_mapview = map;
        LatLng location = new LatLng(loaction_lat, loaction_lng);
        LatLng device = new LatLng(device_lat, device_lng);

        // Each marker is a view rendered to a bitmap; anchor 0.5, 0.5 puts the bitmap's centre on
        // the position instead of its bottom middle.
        View myMarkerView = new MyLocationMarker(this, getString(R.string.self), R.drawable.owner, R.color.mylocationtextcolr).start();
        google_mapview.addMarker(new MarkerOptions().position(location).anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromBitmap(PhotoCommon.fromViewToBitmap(this, myMarkerView))));
        View deviceMarkerView = new MapMarkerWithDeviePhoto(this, IMEI, "", "", Nickname).start();
        google_mapview.addMarker(new MarkerOptions().position(device).anchor(0.5f, 0.5f).title(Nickname)
                .icon(BitmapDescriptorFactory.fromBitmap(PhotoCommon.fromViewToBitmap(this, deviceMarkerView))));

        // The camera centres between the two points. As in GeofenceActivity.getZoomLevel, the half
        // distance padded by half gives the zoom: 16 at 500 m, one less for each doubling.
        double radius = MapCalculation.toRadiusMeters(location, device) / 2;
        // Example: points 2000 m apart give radius 1000, scale 1500 / 500 = 3, log2(3) ≈ 1.58 and
        // zoom 14.42, which becomes 14; points about 667 m apart give scale 1 and zoom 16.
        double scale = (radius + radius / 2) / 500;
        // The cast truncates toward zero, so the view shows a little more than the formula asks.
        // When both points coincide, scale is 0, the logarithm is negative infinity and the cast
        // gives Integer.MAX_VALUE.
        int zoomLevel = (int) (16 - Math.log(scale) / Math.log(2));
        // The centre is the plain average of the two latitudes and of the two longitudes.
        google_mapview.moveCamera(CameraUpdateFactory.newLatLngZoom(
                new LatLng((loaction_lat + device_lat) / 2, (loaction_lng + device_lng) / 2), zoomLevel));
    }

    // 處理路徑規劃結果的訊息
    private final Handler mHandler = new Handler() {
        // what 3 reports a failed route lookup, and 4 opens the route to the device in Maps.
        public void handleMessage(Message msg) {
            // Runs on the main thread, because the no-argument Handler binds to the looper of the
            // thread that builds the activity; what values other than 3 and 4 are ignored.
            switch (msg.what) {
                case 3:
                    Toast.makeText(path_planning_activity.this, getString(R.string.Unable_to_make_the_route_planning), Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    // The destination is the latitude and longitude joined by an encoded space,
                    // and hl=en asks for English; the view intent goes to whichever app handles
                    // the URL.
                    Uri uri = Uri.parse("http://maps.google.com/maps?daddr=" + device_lat + "%20" + device_lng + "&hl=en");
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(it);
                    break;
            }
        }
    };

    /**
     * Started once per onCreate, and each path through run posts exactly one message.
     */
    private class path_planning_Thread extends Thread {
        @Override
        public void run() {
            // 用google api來取得路徑規劃
            String strUrl = "http://maps.google.com/maps/api/directions/xml?origin=" + loaction_lat + "," + loaction_lng + "&destination=" + device_lat + "," + device_lng + "&sensor=false&mode=driving";
            String result = "";
            HttpGet httpRequest = new HttpGet(strUrl);
            try {

                BasicHttpParams httpParameters = new BasicHttpParams();

                // Only the connection timeout is set, at 3 s.
                int timeoutConnection = 3000;

                HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);

                HttpClient httpClient = new DefaultHttpClient(httpParameters);

                // execute blocks until the response arrives, which is why this runs off the main
                // thread.
                HttpResponse httpResponse = httpClient.execute(httpRequest);

                if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                    // The whole body is read into one string for the substring check below.
                    result = EntityUtils.toString(httpResponse.getEntity());

                }

            } catch (Exception e) {
                // Any failure, a connection timeout included, posts message 3 and ends the thread
                // before the status check.
                e.printStackTrace();
                // Message.obtain with the handler reuses a pooled message and sets the handler as
                // its target.
                Message msg = Message.obtain(mHandler);
                msg.what = 3;
                mHandler.sendMessage(msg);
                return;
            }
            String target = "<status>OK</status>";
            // Success is judged by the substring "<status>OK</status>". A non-200 response leaves
            // result empty, which also leads to message 3.
            if (-1 != result.indexOf(target)) {
                Message msg = Message.obtain(mHandler);
                msg.what = 4;
                mHandler.sendMessage(msg);
            } else {
                Message msg = Message.obtain(mHandler);
                msg.what = 3;
                mHandler.sendMessage(msg);
            }
        }

    }
}
