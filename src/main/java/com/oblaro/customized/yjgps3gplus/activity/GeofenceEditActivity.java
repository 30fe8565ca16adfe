/*
 * Lets the user place and size one geofence for the currently selected device on a Google map, and
 * passes the result back through the shared GeofenceStruct singleton. onCreate inflates the
 * layout, wires the range seek bar and requests the map. onMapReady then centres the camera, sets
 * up the map, and loads the device's stored fence or builds a default one. A long press moves the
 * fence and the seek bar resizes it; both write straight into thisGeofence, the working copy.
 * Broadcasts received between onResume and onPause decide the outcome: confirm stores thisGeofence
 * for the device and finishes, back clears the shared list, and finish just closes.
 */
package com.oblaro.customized.yjgps3gplus.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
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
import com.oblaro.customized.yjgps3gplus.BaseApplication;
import com.oblaro.customized.yjgps3gplus.R;
import com.oblaro.customized.yjgps3gplus.common.BroadcastData;
import com.oblaro.customized.yjgps3gplus.common.GeofenceStruct;
import com.oblaro.customized.yjgps3gplus.common.GeofenceTitleBar;
import com.oblaro.customized.yjgps3gplus.common.MapCommon;
import com.oblaro.customized.yjgps3gplus.common.NowSelectionDevice;
import com.oblaro.customized.yjgps3gplus.common.app_static_variables;
import com.oblaro.customized.yjgps3gplus.common.close_all_activity_BroadcastReceiver;
import com.oblaro.customized.yjgps3gplus.common.ipet_common;
import com.oblaro.customized.yjgps3gplus.network.GeoLatLngToAddressAsyncTask;
import com.oblaro.customized.yjgps3gplus.network.JsonObject;

import java.util.Locale;

public class GeofenceEditActivity extends AppCompatActivity implements OnMapReadyCallback, LocationListener, GoogleMap.OnMapLongClickListener {
    private final String TAG = "GeofenceEditActivity";
    private GoogleMap google_mapview;
    private Activity activity;
    /**
     * Also used as the seek bar maximum, so the slider spans 0 to 10000 metres; MIN_RANGE is
     * applied as a floor in the listener, not on the bar.
     */
    public static final int MAX_RANGE = 10000;
    public static final int MIN_RANGE = 100;
    private LinearLayout mRangeEditLayout;
    private TextView mRangeText;
    private SeekBar mRangeEditSeekBar;
    private LocationManager mLocationManager;
    private Location mLocation;
    private LatLng mCurrentLocation = null;
    private Circle mGeofence;
    /**
     * Radius shown by the slider, label and circle; lastRange is updated alongside it and is the
     * value a long press reuses for a moved fence.
     */
    private double mGeofenceRange = 100;
    private double lastRange = 100;
    /**
     * Handles to the marker and circle currently drawn; callers remove them before a new pair is
     * added, so one fence shows at a time.
     */
    private Marker geofenceMarker;
    /**
     * Kept so changeCamera can read the centre of the fence last drawn.
     */
    private CircleOptions circleOptions;
    // 圍籬
    private JsonObject.Geofence thisGeofence;
    private GeofenceTitleBar geofenceTitleBar;

    /**
     * Singleton holding one entry per device IMEI; this activity reads the selected device's fence
     * from it and writes the edited one back on confirm.
     */
    private GeofenceStruct geofenceStruct = GeofenceStruct.getInstance();
    /**
     * Registered in onCreate and unregistered in onDestroy, so it stays active for the whole
     * activity, unlike mReceiver.
     */
    private close_all_activity_BroadcastReceiver m_close_all_activity_BroadcastReceiver = new close_all_activity_BroadcastReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_geofence_edit);
        activity = this;
        geofenceTitleBar = new GeofenceTitleBar(GeofenceEditActivity.this, getString(R.string.Geo_fences_setting), 1);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            this.registerReceiver(m_close_all_activity_BroadcastReceiver, app_static_variables.initFilter(), Context.RECEIVER_EXPORTED);
        else
            this.registerReceiver(m_close_all_activity_BroadcastReceiver, app_static_variables.initFilter());
        // Must run before the map callback, because addGeoFenceToMap and ResetGeofence write to
        // the range text and seek bar found here.
        initView();
        SupportMapFragment mapFragment = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.main_MapView_geo_edit));
        // All map work waits for onMapReady, which runs once the map exists.
        mapFragment.getMapAsync(this);
    }

    private void initView() {
        mRangeEditLayout = findViewById(R.id.geofence_edit_range_layout);
        mRangeText = findViewById(R.id.geofence_edit_range);
        mRangeEditSeekBar = findViewById(R.id.geofence_edit_range_seekbar);
        mRangeEditSeekBar.setMax(MAX_RANGE);

        mRangeEditSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Clamps to at least MIN_RANGE: a progress of 40 gives a radius of 100, while 2500
                // stays 2500. Because the range is a double, the label reads like "100.0 M".
                mGeofenceRange = Math.max(MIN_RANGE, progress);
                String text = String.valueOf(mGeofenceRange) + " M";

                lastRange = mGeofenceRange;

                // setProgress can fire this before any fence object exists, for example from
                // ResetGeofence inside initGeofence, hence the null guard.
                if(thisGeofence != null)
                thisGeofence.setRADIUS((int)lastRange);

                mRangeText.setText(getString(R.string.Geo_fences) + " " + getString(R.string.Geo_fences_range) + " " + text);

                if (mGeofence != null) {
                    mGeofence.setRadius(mGeofenceRange);
                }

                // Re-zooms so the resized circle fits the screen; getZoomLevel shows how the level
                // follows the radius.
                if (mCurrentLocation != null && thisGeofence != null) {
                    changeCamera();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Override
    public void onMapLongClick(LatLng latLng) {
        // Replaces the fence rather than adding a second one: the old circle and marker are
        // removed first.
        if (latLng != null) {
            if (mGeofence != null) {
                mGeofence.remove();
            }
            if (geofenceMarker != null) {
                geofenceMarker.remove();
            }

            addGeoFenceToMap(latLng, lastRange);

            Log.v(TAG, "temp:" + lastRange);
            // The radius keeps the last slider value (lastRange), so moving the fence does not reset
            // its size.
            thisGeofence.setRADIUS((int)lastRange);
            // The coordinate is written at once; only the address waits for geocoding.
            thisGeofence.setGEO_COORDINATE(String.format(Locale.US, "%.6f", latLng.latitude) + "," + String.format(Locale.US, "%.6f", latLng.longitude));

            // The address arrives when the lookup returns, so for a moment thisGeofence holds the
            // new coordinate with the previous address.
            new GeoLatLngToAddressAsyncTask(activity, latLng.latitude, latLng.longitude) {
                @Override
                public void getReturnAddress() {

                    thisGeofence.setADDRESS(returnAddress);

                }
            }.execute();
        }
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        if (googleMap != null) {
            google_mapview = googleMap;
            // Long presses become fence moves only once the map is ready.
            google_mapview.setOnMapLongClickListener(this);
            // Runs before setUpMap because its fallback path sets mCurrentLocation, which
            // initGeofence reads when the device has no stored fence.
            startLocationManagerToMoveCamera();
            setUpMap();
        }
    }

    // ********** 圍籬 **********
    private void getGeofenceStruct() {
        try {
            Log.v(TAG, geofenceStruct.getGeofenceOfDevices().size() + "," + NowSelectionDevice.getInstance().getId());
            boolean hasGeo = false;
            // Linear search comparing each entry's IMEI with the selected device's id; the first
            // match wins.
            for (GeofenceStruct.GeofenceOfDevices geo : geofenceStruct.getGeofenceOfDevices()) {
                if (geo.getIMEI().equals(NowSelectionDevice.getInstance().getId())) {
                    Log.v(TAG, geo.getIMEI() + "," + geo.getGeofence().toString());
                    thisGeofence = geo.getGeofence();
                    hasGeo = true;
                    break;
                }
            }
            // No entry for this device, so a default fence at mCurrentLocation is built instead.
            if (!hasGeo)
                initGeofence();

            // GEO_COORDINATE is read as "lat,lng" with dot decimals; for example
            // "12.500000,34.250000" splits into 12.5 and 34.25.
            addGeoFenceToMap(new LatLng(Double.parseDouble(thisGeofence.getGEO_COORDINATE().split(",")[0]), Double.parseDouble(thisGeofence.getGEO_COORDINATE().split(",")[1])), thisGeofence.getRADIUS());

        } catch (Exception e) {
            // Any failure above, such as an unparsable coordinate or a missing list, falls back to
            // a fresh default fence and draws that.
            e.printStackTrace();
            initGeofence();
            addGeoFenceToMap(new LatLng(Double.parseDouble(thisGeofence.getGEO_COORDINATE().split(",")[0]), Double.parseDouble(thisGeofence.getGEO_COORDINATE().split(",")[1])), thisGeofence.getRADIUS());
        }
    }

    /**
     * Draws the marker and circle for a fence, then syncs the slider, label, range fields and
     * camera to it. Callers remove or clear earlier map objects before calling.
     */
    private void addGeoFenceToMap(LatLng latLng, double range) {
        Log.i(TAG, "addGeoFenceToMap, (" + latLng.latitude + ", " + latLng.longitude + "), range: " + range);
        geofenceMarker = google_mapview.addMarker(new MarkerOptions()
                .position(latLng)
                .draggable(false)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ipet_default_marker2))
                .zIndex(2f));

        circleOptions = new CircleOptions()
                .center(latLng)
                .radius(range)
                .strokeWidth(1f)
                .strokeColor(Color.BLACK)
                .fillColor(ipet_common.lbsColor());
        mGeofence = google_mapview.addCircle(circleOptions);


        mCurrentLocation = latLng;
        if (mGeofenceRange == 0) {
            mGeofenceRange = 100;
        }
        mRangeText.setText(getString(R.string.Geo_fences) + " " + getString(R.string.Geo_fences_range) + " " + range + " M");
        // Progress goes to 0 first so the listener fires even when the bar already shows range.
        // That first pass briefly sets the new circle and the fence radius to 100, then the second
        // call restores them. With range 250: 0 gives radius 100, then 250 gives radius 250.
        mRangeEditSeekBar.setProgress(0);
        mRangeEditSeekBar.setProgress((int) range);

        mGeofenceRange = range;

        lastRange = range;
        
        // Needs circleOptions and mGeofence, which are assigned just above.
        changeCamera();
    }

    /**
     * Centres the camera on the stored fence coordinate. If that cannot be read, including when
     * thisGeofence is not loaded yet, it uses the last known device location, then MapCommon's
     * saved position, and records the chosen point in mCurrentLocation.
     */
    private void startLocationManagerToMoveCamera() {
        try {
            if (thisGeofence.getGEO_COORDINATE() != null) {
                //使用最後一筆圍籬
                Double lat = Double.parseDouble(thisGeofence.getGEO_COORDINATE().split(",")[0]);
                Double lng = Double.parseDouble(thisGeofence.getGEO_COORDINATE().split(",")[1]);

                CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), MapCommon.DEFAULT_ZOOM);
                google_mapview.moveCamera(update);
            }
        } catch (Exception e) {
            mLocationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            Criteria criteria = new Criteria();
            String provider = String.valueOf(mLocationManager.getBestProvider(criteria, true));

            // Without either location permission no fix is read, and the last saved position below
            // is used.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                mLocation = null;
            } else {
                mLocation = mLocationManager.getLastKnownLocation(provider);
            }

            if (mLocation != null) {
                Double Lat = mLocation.getLatitude();
                Double Lng = mLocation.getLongitude();
                mCurrentLocation = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
                CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(Lat, Lng), MapCommon.DEFAULT_ZOOM);
                google_mapview.moveCamera(update);

            } else { //lastKnown location does not exist
                // MapCommon.readLastLatLng supplies [lat, lng] when no device fix is available.
                double latlng[] = MapCommon.readLastLatLng();
                mCurrentLocation = new LatLng(latlng[0], latlng[1]);
                MapCommon.changeCamera(google_mapview, latlng[0], latlng[1], MapCommon.DEFAULT_ZOOM, false);
            }
        }
    }

    private void setUpMap() {
        // Rotation is turned off, so the map stays north-up while the fence is edited.
        google_mapview.getUiSettings().setRotateGesturesEnabled(false);

        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Permission to access the location is missing.
            google_mapview.setMyLocationEnabled(false);
        } else {
            google_mapview.setMyLocationEnabled(true);
        }

        google_mapview.getUiSettings().setZoomControlsEnabled(false);
        google_mapview.getUiSettings().setMapToolbarEnabled(false);
        google_mapview.getUiSettings().setMyLocationButtonEnabled(false);

        // The fence is loaded last, so the zoom in addGeoFenceToMap takes over from the camera
        // position set earlier.
        initMarkerAndGeoFence();
    }

    private void initMarkerAndGeoFence() {
        if (google_mapview != null) {
            // Starts from an empty map before the device's fence is drawn.
            google_mapview.clear();
            try {
                getGeofenceStruct();
            } catch (Exception e) {
                BaseApplication.getCrashlytics().log("GeoFenceFragment loadExistGeoFence failed.");
                BaseApplication.getCrashlytics().recordException(e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets the slider and label to the current range (100 when it is 0) and removes the drawn
     * fence; initGeofence calls it before a default fence replaces the old one.
     */
    private void ResetGeofence() {

        if (mGeofenceRange == 0) {
            mGeofenceRange = 100;
        }

        mRangeText.setText(getString(R.string.Geo_fences) + " " + getString(R.string.Geo_fences_range) + " " + mGeofenceRange + " M");
        mRangeEditSeekBar.setProgress(0);
        // Setting 0 first forces a change event, as in addGeoFenceToMap.
        mRangeEditSeekBar.setProgress((int) mGeofenceRange);
        if (mGeofence != null)
            mGeofence.remove();
        if (geofenceMarker != null)
            geofenceMarker.remove();
    }


    /**
     * Centres on the last drawn circle's centre at a zoom fitted to mGeofence; it relies on
     * addGeoFenceToMap having set circleOptions.
     */
    private void changeCamera() {
        google_mapview.animateCamera(CameraUpdateFactory.newLatLngZoom(circleOptions.getCenter(), getZoomLevel(mGeofence)));
    }

    // Zoom level that keeps the whole circle (with some margin) on screen
    public int getZoomLevel(Circle circle) {
        // Default zoom when no circle is drawn yet.
        int zoomLevel = 11;
        if (circle != null) {
            double radius = circle.getRadius();
            // Adds half the radius as margin, then lowers zoom 16 by log2(radius / 500). Radius
            // 1000 becomes 1500, scale 3, 16 − 1.58 = 14.4, truncated to 14. Radius 100 becomes
            // 150, scale 0.3, giving 17. The 10000 maximum gives 11.
            radius = radius + radius / 2;
            double scale = radius / 500;

            zoomLevel = (int) (16 - Math.log(scale) / Math.log(2));
        }
        return zoomLevel;
    }

    /**
     * Builds a disabled default fence (ENABLE 0, MODE 1, GEO_NO 1) at mCurrentLocation with the
     * current range, so mCurrentLocation must be set first. Locale.US keeps the decimal separator
     * a dot; a comma separator would add commas and break the split(",") parsing used in this
     * class.
     */
    private void initGeofence() {
        ResetGeofence();
        thisGeofence = new JsonObject.Geofence();
        thisGeofence.setENABLE(0);
        thisGeofence.setMODE(1);
        thisGeofence.setGEO_NO(1);
        thisGeofence.setRADIUS((int) mGeofenceRange);
        thisGeofence.setGEO_NAME(activity.getString(R.string.Geo_fences));
        thisGeofence.setGEO_COORDINATE(String.format(Locale.US, "%.6f", mCurrentLocation.latitude) + "," + String.format(Locale.US, "%.6f", mCurrentLocation.longitude));
        new GeoLatLngToAddressAsyncTask(activity, mCurrentLocation.latitude, mCurrentLocation.longitude) {
            @Override
            public void getReturnAddress() {

                Log.i("Tag", returnAddress);
                thisGeofence.setADDRESS(returnAddress);
            }
        }.execute();
    }
    // ********** 圍籬 **********

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }


    @Override
    protected void onResume() {
        super.onResume();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            this.registerReceiver(mReceiver, initFilter(), Context.RECEIVER_EXPORTED);
        else
            this.registerReceiver(mReceiver, initFilter());
    }


    /**
     * Reacts to the three edit actions from initFilter while the screen is resumed.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BroadcastData.GEOFENCE_EDIT_TO_CONFIRM))
            {
                boolean hasGeo = false;
                // Confirm replaces the selected device's entry with thisGeofence, or appends a new
                // entry when none matches, then closes.
                for (GeofenceStruct.GeofenceOfDevices geo : geofenceStruct.getGeofenceOfDevices()) {
                    if (geo.getIMEI().equals(NowSelectionDevice.getInstance().getId())) {
                        Log.v(TAG, "thisGeofence:" + thisGeofence.toString());
                        geo.setGeofence(thisGeofence);
                        Log.v(TAG, "geo.setGeofence:" + geo.getGeofence().toString());
                        hasGeo = true;
                        break;
                    }
                }

                if (!hasGeo) {
                    Log.v(TAG, "thisGeofence:" + thisGeofence.toString());
                    GeofenceStruct.GeofenceOfDevices geofenceOfDevices = new GeofenceStruct.GeofenceOfDevices(NowSelectionDevice.getInstance().getId(), thisGeofence);
                    geofenceStruct.getGeofenceOfDevices().add(geofenceOfDevices);
                    Log.v(TAG, "geo.setGeofence:" + geofenceOfDevices.getGeofence().toString());
                }

                activity.finish();

            } else if (action.equals(BroadcastData.GEOFENCE_EDIT_BACK)) {
                // Back drops the whole shared list, not just this device's entry.
                clearTempGeoence();
            } else if (action.equals(BroadcastData.GEOFENCE_EDIT_FINISH)) {
                activity.finish();
            }
        }
    };

    /**
     * Only these three actions reach mReceiver; the close-all receiver uses its own filter from
     * app_static_variables.
     */
    private static IntentFilter initFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastData.GEOFENCE_EDIT_TO_CONFIRM);
        intentFilter.addAction(BroadcastData.GEOFENCE_EDIT_BACK);
        intentFilter.addAction(BroadcastData.GEOFENCE_EDIT_FINISH);
        return intentFilter;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver is active only while the screen
        // is in front.
        this.unregisterReceiver(mReceiver);
    }

    @Override
    public void onBackPressed() {
        // Leaving through the back key discards the shared data, just as the back broadcast does.
        super.onBackPressed();
        clearTempGeoence();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registration made in onCreate.
        this.unregisterReceiver(m_close_all_activity_BroadcastReceiver);
    }

    private void clearTempGeoence() {
        // Replaces the shared list with null instead of emptying it, discarding every device's
        // entry.
        geofenceStruct.setGeofenceOfDevices(null);
    }
}
