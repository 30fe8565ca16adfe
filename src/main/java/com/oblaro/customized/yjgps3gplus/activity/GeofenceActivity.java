/*
 * Shows the selected device's geofence on a Google map and lets the user switch it on or off. When
 * the map fragment hands over the map, the camera moves to the phone's last known position, the
 * map controls are set, and the fence is fetched over Retrofit. A fence with a radius above 99 is
 * stored for the device in the shared GeofenceStruct list, drawn as a marker and circle, and shown
 * in the labels. Toggling the switch uploads the fence's enable flag and reverts both the switch
 * and the stored flag when the call fails or returns a different function. A broadcast receiver is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.oblaro.customized.yjgps3gplus.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.oblaro.customized.yjgps3gplus.BaseApplication;
import com.oblaro.customized.yjgps3gplus.R;
import com.oblaro.customized.yjgps3gplus.common.GeofenceStruct;
import com.oblaro.customized.yjgps3gplus.common.GeofenceTitleBar;
import com.oblaro.customized.yjgps3gplus.common.MapCommon;
import com.oblaro.customized.yjgps3gplus.common.NowSelectionDevice;
import com.oblaro.customized.yjgps3gplus.common.app_static_variables;
import com.oblaro.customized.yjgps3gplus.common.close_all_activity_BroadcastReceiver;
import com.oblaro.customized.yjgps3gplus.common.ipet_common;
import com.oblaro.customized.yjgps3gplus.network.HttpRequest;
import com.oblaro.customized.yjgps3gplus.network.JsonObject;
import com.oblaro.customized.yjgps3gplus.network.JsonObject.HttpsRequestGeofenceResponse;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GeofenceActivity extends AppCompatActivity implements OnMapReadyCallback {

    private final String TAG = GeofenceActivity.class.getSimpleName();
    private Activity activity;
    private GoogleMap google_mapview;
    private Location mLocation;
    private LocationManager mLocationManager;
    /**
     * Set by addGeoFenceToMap to the centre of the drawn fence, not to the phone's position.
     */
    private LatLng mCurrentLocation = null;//Get the current coordinates
    GeofenceTitleBar geofenceTitleBar;
    /**
     * geofenceMarker holds the fence centre marker so ResetGeofence can remove it before the fence
     * is drawn again.
     */
    private Marker mCurrentMarker, geofenceMarker;
    /**
     * Kept so ResetGeofence can remove the drawn circle and changeCamera can size the zoom from
     * its radius.
     */
    private Circle mGeofence;
    /**
     * Kept so changeCamera can read the fence centre after addGeoFenceToMap has built it.
     */
    private CircleOptions circleOptions;
    private TextView geofence_title,  geofence_mode, geofence_range, geofence_location;
    SwitchCompat geofence_switch;
    /**
     * Shared singleton list of fences keyed by device IMEI, written by getGeofence and
     * setUploadGeofenceStruct.
     */
    GeofenceStruct geofenceStruct = GeofenceStruct.getInstance();
    /**
     * First fence from the latest response; null until a response with results arrives. The switch
     * handler and the upload both read and change it.
     */
    private JsonObject.Geofence thisGeofence;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it is listening for the whole life
     * of the activity.
     */
    close_all_activity_BroadcastReceiver m_close_all_activity_BroadcastReceiver=new close_all_activity_BroadcastReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_geofence);
        activity=this;
        geofenceTitleBar =new GeofenceTitleBar(this,getString(R.string.Geo_fences),0);

        // The flags overload exists from API 26, and the receiver is registered as exported; older
        // versions use the plain overload.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(m_close_all_activity_BroadcastReceiver,app_static_variables.initFilter(),Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(m_close_all_activity_BroadcastReceiver,app_static_variables.initFilter());
        }
        SupportMapFragment map = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.main_MapView);
        // The map arrives later in onMapReady, and until then google_mapview stays null, which
        // onResume checks.
        map.getMapAsync(this);

        // The views are bound here, before the map can arrive, so showGeoFence always finds them
        // set.
        initView();
    }
    private void initView() {
        geofence_title = findViewById(R.id.geofence_title);
        geofence_mode = findViewById(R.id.geofence_mode);
        geofence_range = findViewById(R.id.geofence_range);
        geofence_location = findViewById(R.id.geofence_location);
        geofence_switch = findViewById(R.id.geofence_switch);
        // Stays disabled until a fence is shown, so the user cannot toggle while thisGeofence is
        // null.
        geofence_switch.setEnabled(false);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        if (map != null) {
            google_mapview = map;
            // The camera first moves to the phone's position, and setUpMap then clears the map and
            // fetches the fence, whose drawing animates the camera to the fence.
            startLocationManagerToMoveCamera();
            setUpMap();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The map is not ready on the first resume, so onMapReady does the initial load. Later
        // resumes remove the old circle and marker before refetching, so redrawing does not stack
        // them.
        if(null!=google_mapview)
        {
            ResetGeofence();
            getGeofence();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(m_close_all_activity_BroadcastReceiver);
    }
    /**
     * Asynchronous fetch of the selected device's fence. onFailure does nothing, so the screen
     * keeps whatever it showed before.
     */
    private void getGeofence() {
        HttpRequest httpRequest = HttpRequest.getInstance();
        httpRequest.init(activity);

        Call<HttpsRequestGeofenceResponse> call = httpRequest.getAPI().getDeviceGeofence(httpRequest.getDeviceGeofence());
        call.enqueue(new Callback<HttpsRequestGeofenceResponse>() {
            @Override
            public void onResponse(Call<HttpsRequestGeofenceResponse> call, Response<HttpsRequestGeofenceResponse> response) {
                if (response.body() != null) {
                    Log.v("Geofence", response.body().toString());
                }
                boolean isFind = false;
                // Creates the list on first use so the loop and add below never meet a null list.
                if (geofenceStruct.getGeofenceOfDevices() == null) {
                    geofenceStruct.setGeofenceOfDevices(new ArrayList<>());
                }
                if (response.body() != null && response.body().getRESULT() != null && response.body().getRESULT().size() > 0) {
                    // Only the first fence in the result list is used.
                    thisGeofence = response.body().getRESULT().get(0);
                        // A radius of 99 m or less is ignored: nothing is stored or drawn and the
                        // labels keep their values. For example, 100 is drawn and 99 is not.
                        if(thisGeofence.getRADIUS()>99)
                        {
                            // Replaces the entry whose IMEI matches the selected device, or
                            // appends one below, so a refetch does not duplicate that device's
                            // entry.
                            for (GeofenceStruct.GeofenceOfDevices geofenceOfDevices : geofenceStruct.getGeofenceOfDevices()) {
                                if (geofenceOfDevices.getIMEI().equals(NowSelectionDevice.getInstance().getId())) {
                                    geofenceOfDevices.setGeofence(thisGeofence);
                                    isFind = true;
                                    break;
                                }
                            }
                            if (!isFind) {
                                GeofenceStruct.GeofenceOfDevices geofenceOfDevices = new GeofenceStruct.GeofenceOfDevices(NowSelectionDevice.getInstance().getId(), thisGeofence);
                                geofenceStruct.getGeofenceOfDevices().add(geofenceOfDevices);
                            }
                            showGeoFence();
                        }

                    }
            }

            @Override
            public void onFailure(Call<HttpsRequestGeofenceResponse> call, Throwable t) {
            }

        });
    }
    private void startLocationManagerToMoveCamera() {
        mLocationManager = (LocationManager) (activity.getSystemService(Context.LOCATION_SERVICE));
        Criteria criteria = new Criteria();
        // The best enabled provider is chosen with default criteria.
        String provider = String.valueOf(mLocationManager.getBestProvider(criteria, true));

        // Without either location permission it returns and leaves the camera wherever the map
        // started.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        mLocation = mLocationManager.getLastKnownLocation(provider);

        if (mLocation != null) {
            Double latitude = mLocation.getLatitude();
            Double longitude = mLocation.getLongitude();
            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(
                    new LatLng(latitude, longitude), MapCommon.DEFAULT_ZOOM);

            google_mapview.moveCamera(update);
        } else {
            // With no last known fix, the camera moves to the coordinates that MapCommon stored
            // earlier.
            double[] lastLatLng = MapCommon.readLastLatLng();
            MapCommon.changeCamera(google_mapview, lastLatLng[0], lastLatLng[1], MapCommon.DEFAULT_ZOOM, false);
        }
    }
    private void setUpMap() {

        google_mapview.getUiSettings().setRotateGesturesEnabled(false);
        // The my-location layer needs one of the location permissions, so it is turned on only
        // when one is granted.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            google_mapview.setMyLocationEnabled(false);
        } else {
            google_mapview.setMyLocationEnabled(true);
        }
        google_mapview.getUiSettings().setZoomControlsEnabled(false);
        google_mapview.getUiSettings().setMapToolbarEnabled(false);
        google_mapview.getUiSettings().setMyLocationButtonEnabled(false);
        initMarkerAndGeoFence();
    }

    /**
     * Sets the central point of the device and the safe range
     */
    private void initMarkerAndGeoFence() {
        if (google_mapview != null) {
            // Removes everything drawn so far before the fence is fetched and drawn again.
            google_mapview.clear();
            // Only exceptions thrown while building or queueing the request are caught here,
            // because the response is handled later in the callback.
            try {
                getGeofence();
            } catch (Exception e) {
                BaseApplication.getCrashlytics().log("GeoFenceFragment loadExistGeoFence failed.");
                BaseApplication.getCrashlytics().recordException(e);
                e.printStackTrace();
            }
        }
    }
    private void showGeoFence()
    {
        // Posts the label, switch and map updates to the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(null!=thisGeofence)
                {
                    // Every branch picks R.string.Geo_fences, so the title shows that string
                    // whatever GEO_NAME holds.
                    geofence_title.setText(thisGeofence.getGEO_NAME()==null?activity.getString(R.string.Geo_fences):thisGeofence.getGEO_NAME().equals("")?activity.getString(R.string.Geo_fences): activity.getString(R.string.Geo_fences));
                    // Both branches pick the leave-mode string, so MODE does not change the text
                    // shown.
                    geofence_mode.setText(thisGeofence.getMODE()==0?activity.getString(R.string.Geo_fences_mode_leave):activity.getString(R.string.Geo_fences_mode_leave));
                    geofence_range.setText(String.format(activity.getString(R.string.Geo_fences_range_value),thisGeofence.getRADIUS()));
                    geofence_location.setText(thisGeofence.getADDRESS());
                    geofence_switch.setChecked(thisGeofence.getENABLE()==1);
                    geofence_switch.setEnabled(true);
                    // GEO_COORDINATE is split on the comma into latitude and longitude. For
                    // example, "22.5,114.0" becomes LatLng(22.5, 114.0).
                    addGeoFenceToMap(new LatLng(Double.parseDouble(thisGeofence.getGEO_COORDINATE().split(",")[0]), Double.parseDouble(thisGeofence.getGEO_COORDINATE().split(",")[1])), thisGeofence.getRADIUS());
                }
            }
        });
        // A new listener replaces the old one on each show. Because of the state check inside it,
        // the setChecked calls in this class that match thisGeofence never start an upload.
        geofence_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only a change away from the fence's state is uploaded, not a roll-back or redraw.
                if (isChecked != (thisGeofence.getENABLE() == 1))
                setGeoFence_Enable(isChecked);
            }
        });
    }

    /**
     * Mark the center coordinates, safe range, and map location
     * @param curLocation center of the geofence
     * @param range radius of the geofence in meters
     */
    private void addGeoFenceToMap(LatLng curLocation, double range) {
        Log.i("tag","addGeoFenceToMap, (" + curLocation.latitude + ", " + curLocation.longitude + "), range: " + range);

        mCurrentLocation = curLocation;
        geofenceMarker = google_mapview.addMarker(new MarkerOptions().position(curLocation).draggable(false).icon(BitmapDescriptorFactory.fromResource(R.drawable.ipet_default_marker2)).zIndex(2F));
        // The radius is in metres and the fill colour comes from ipet_common.lbsColor().
        circleOptions = new CircleOptions().center(curLocation).radius(range).strokeWidth(1).strokeColor(Color.BLACK).fillColor(ipet_common.lbsColor());
        mGeofence = google_mapview.addCircle(circleOptions);
        // Must run after circleOptions and mGeofence are assigned, because changeCamera reads
        // both.
        changeCamera();
    }

    /**
     * Copies the current thisGeofence into the selected device's entry. If there is no entry for
     * that IMEI, nothing is added.
     */
    private void setUploadGeofenceStruct() {
        for (GeofenceStruct.GeofenceOfDevices geofenceOfDevices : geofenceStruct.getGeofenceOfDevices()) {
            if (geofenceOfDevices.getIMEI().equals(NowSelectionDevice.getInstance().getId())) {
                geofenceOfDevices.setGeofence(thisGeofence);
                break;
            }
        }
    }
     private void setGeoFence_Enable(boolean isEnable)
     {
         // The flag is set before the request because Gson serialises the whole fence, including
         // ENABLE, as the request body.
         thisGeofence.setENABLE(isEnable?1:0);
         HttpRequest httpRequest = HttpRequest.getInstance();
         httpRequest.init(activity);
         Call<HttpsRequestGeofenceResponse> call = httpRequest.getAPI().setDeviceGeofence(httpRequest.setDeviceGeofence(new Gson().toJson(thisGeofence)));
         call.enqueue(new Callback<HttpsRequestGeofenceResponse>() {
             @Override
             public void onResponse(Call<HttpsRequestGeofenceResponse> call, Response<HttpsRequestGeofenceResponse> response) {
                 HttpsRequestGeofenceResponse httpsRequestGeofenceResponse = response.body();
                 if (httpsRequestGeofenceResponse != null) {
                     Log.v("Geofence", response.body().toString());
                     // Success means REQ_FUNC equals "setDeviceGeofence", ignoring case. Any other
                     // value restores the previous state.
                     if (httpsRequestGeofenceResponse.getREQ_FUNC().toLowerCase().equals("setDeviceGeofence".toLowerCase())) {
                         geofence_switch.setChecked(isEnable);
                         thisGeofence.setENABLE(isEnable?1:0);
                     }else{
                         thisGeofence.setENABLE(!isEnable?1:0);
                         geofence_switch.setChecked(!isEnable);
                     }
                     setUploadGeofenceStruct();
                 }else{
                     // An empty body also restores the previous flag and switch position.
                     thisGeofence.setENABLE(!isEnable?1:0);
                     geofence_switch.setChecked(!isEnable);
                     setUploadGeofenceStruct();
                 }
             }

             @Override
             public void onFailure(Call<HttpsRequestGeofenceResponse> call, Throwable t) {
                 // A network failure restores the previous state in the same way, keeping the
                 // switch, thisGeofence and the shared list in agreement.
                 thisGeofence.setENABLE(!isEnable?1:0);
                 geofence_switch.setChecked(!isEnable);
                 setUploadGeofenceStruct();
             }
         });
     }
    /**
     * Switch the lens and zoom to the center point and range
     */
    private void changeCamera() {
        google_mapview.animateCamera(CameraUpdateFactory.newLatLngZoom(circleOptions.getCenter(), getZoomLevel(mGeofence)));
    }

    /**
     * The radius is scaled by 1.5 and one zoom level is taken off for each doubling past 500 m
     * from 16, and the cast truncates. For example, radius 1000 gives 1500/500 = 3 and 16 −
     * log2(3) ≈ 14.4, so 14. Radius 500 gives 1.5, so 15. A null circle gives 11.
     */
    public int getZoomLevel(Circle circle) {
        int zoomLevel = 11;
        if (circle != null) {
            double radius = circle.getRadius() + circle.getRadius() / 2;
            double scale = radius / 500;
            zoomLevel = (int) (16 - Math.log(scale) / Math.log(2));
        }
        return zoomLevel;
    }
    /**
     * Removes the circle and marker from the map, but the fields keep their references until the
     * next draw replaces them.
     */
    private void ResetGeofence()
    {
        if(null!=mGeofence)
            mGeofence.remove();
        if(null!=geofenceMarker)
            geofenceMarker.remove();
    }
}
