package com.oblaro.customized.yjgps3gplus.activity;

import static com.oblaro.customized.yjgps3gplus.obj.Obj_TopInfo.SelectMarkerTypeEnum.DEVICE;
import static com.oblaro.customized.yjgps3gplus.obj.Obj_TopInfo.SelectMarkerTypeEnum.ME;
import static com.oblaro.customized.yjgps3gplus.obj.Obj_TopInfo.SelectMarkerTypeEnum.SHARE;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.oblaro.customized.yjgps3gplus.BaseActivity;
import com.oblaro.customized.yjgps3gplus.BaseApplication;
import com.oblaro.customized.yjgps3gplus.R;
import com.oblaro.customized.yjgps3gplus.common.CustomLocationMarkStruct;
import com.oblaro.customized.yjgps3gplus.common.DevicePolyLine;
import com.oblaro.customized.yjgps3gplus.common.DevicePreferencesCommon;
import com.oblaro.customized.yjgps3gplus.common.GetLocalDeviceId;
import com.oblaro.customized.yjgps3gplus.common.JavaCommon;
import com.oblaro.customized.yjgps3gplus.common.MapCommon;
import com.oblaro.customized.yjgps3gplus.common.MapMarkerWithDeviePhoto;
import com.oblaro.customized.yjgps3gplus.common.MyLocationMarker;
import com.oblaro.customized.yjgps3gplus.common.NowSelectionDevice;
import com.oblaro.customized.yjgps3gplus.common.PhotoCommon;
import com.oblaro.customized.yjgps3gplus.common.ShareDeviceMarker;
import com.oblaro.customized.yjgps3gplus.common.ShareLocationPreferencesCommon;
import com.oblaro.customized.yjgps3gplus.common.SystemCommon;
import com.oblaro.customized.yjgps3gplus.common.app_static_variables;
import com.oblaro.customized.yjgps3gplus.common.change_language;
import com.oblaro.customized.yjgps3gplus.common.close_all_activity_BroadcastReceiver;
import com.oblaro.customized.yjgps3gplus.common.new_Picture_operations;
import com.oblaro.customized.yjgps3gplus.network.GeoLatLngToAddressAsyncTask;
import com.oblaro.customized.yjgps3gplus.network.HttpRequest;
import com.oblaro.customized.yjgps3gplus.network.JsonObject;
import com.oblaro.customized.yjgps3gplus.network.ShareLocation;
import com.oblaro.customized.yjgps3gplus.network.SoapAPI;
import com.oblaro.customized.yjgps3gplus.network.SoapApiProperty;
import com.oblaro.customized.yjgps3gplus.obj.DeviceDetailObj;
import com.oblaro.customized.yjgps3gplus.obj.Obj_TopInfo;
import com.oblaro.customized.yjgps3gplus.service.LoadShareLocationService;
import com.oblaro.customized.yjgps3gplus.service.LoadShareLocationWhileService;
import com.oblaro.customized.yjgps3gplus.service.Prevent_recovery_Service;
import com.oblaro.customized.yjgps3gplus.service.ShareLocationService;
import com.oblaro.customized.yjgps3gplus.service.load_data;
import com.oblaro.customized.yjgps3gplus.sqlite.SQL_lite;
import com.oblaro.customized.yjgps3gplus.without_database.DeviceOnlineData;
import com.oblaro.customized.yjgps3gplus.without_database.DeviceParameters;
import com.oblaro.customized.yjgps3gplus.without_database.GetJsonData;
import com.oblaro.customized.yjgps3gplus.without_database.Obj_ImeiList;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Registers itself as the map's ready, marker-click and info-window-click callback; the two click
 * listeners are attached only at the end of onMapReady, so no marker click arrives before the
 * first setupMapView has run.
 */
public class Super_trackerActivity extends BaseActivity implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener {
    /**
     * Index of the selected device in device_imei/device_lat/device_lng, or -1 when none is
     * selected; most writes also copy it into app_static_variables.select_device so other screens
     * see the same index.
     */
    private int select_device = -1;
    /**
     * Static so mHandler, which outlives view lookups, can reach them; mHandler checks both for
     * null before writing text.
     */
    private static TextView Broadcast_text;
    private static TextView record_text;

    /**
     * Parallel arrays rebuilt by AddPoint with one slot per device in the order
     * GetJsonData.parseImeiListData returns; a slot holding the string "null" marks a device
     * without usable coordinates, and later code tests for that string rather than for a Java
     * null.
     */
    private String[] device_imei, device_lat, device_lng, device_OnLine, device_Dir;
    private GoogleMap google_mapview;
    private new_Picture_operations LEO_picture_operations;
    /**
     * mappoint is the last device position the camera was aimed at; Lastpoint and Lastzoom are
     * saved before the history screen opens so the results for requests 5, 9 and 11 can put the
     * camera back.
     */
    private LatLng mappoint, Lastpoint;
    private float Lastzoom = 0;

    private ImageView currently_select, information_bg, map_path_planning, information_avatar, Direction_image, satellite_image, signal_icon, speed_icon, distance_icon, electricity_icon,
            select_device_button, Layers_switch_button, mylocal_button,
            tap_host_record_button, tap_host_map_button, tap_host_setting_button, tap_host_account2_button, record_title_bg, record_bg_image, record_scrollview_bg;
    private ScrollView record_scrollView;
    private TextView nikename_text, time_text, address_text, speed_text, distance_text, electricity_text, signal_text, speed_title, distance_title,
            signal_title, electricity_title, tap_host_record_text, tap_host_map_text, tap_host_setting_text, tap_host_account2_text, record_title_text, record_scrollview_title_text;
    private Button lift_button;
    private LinearLayout Broadcast_layout;
    private AbsoluteLayout record_layout, tap_host_Layout;
    private ImageView history_button;
    /**
     * Created when the activity is constructed, so each handler posts to the main thread's looper;
     * Broadcast_handler runs the broadcast chain, delete_handler the daily cleanup and handler the
     * periodic data reload.
     */
    private Handler Broadcast_handler = new Handler(), delete_handler = new Handler(), handler = new Handler();
    /**
     * True while the broadcast chain is running; Broadcast_start only posts a new chain when this
     * is false, and Broadcast_end clears it eight seconds after the chain reports it has finished.
     */
    private boolean Broadcast_start = false;
    /**
     * 0 for the normal map type and 1 for satellite; the layer button flips it and requests 9 and
     * 11 use it to restore the map type after returning.
     */
    private int Satellite = 0;
    /**
     * lift_taphost is true while the bottom bar is slid away; lift_lock is set when an animation
     * starts and cleared only in its onAnimationEnd, so taps on the lift button during the 500 ms
     * slide are ignored.
     */
    private boolean lift_taphost = false, lift_lock = false;
    private close_all_activity_BroadcastReceiver m_close_all_activity_BroadcastReceiver = new close_all_activity_BroadcastReceiver();
    /**
     * Re-entry guard for AddPoint; it is set while the arrays and markers are being rebuilt and
     * released before the selection is updated.
     */
    private boolean lock_addpoint = false;
    /**
     * Counts Broadcast_start calls since the chain last started; once it passes 50 a new chain is
     * started even if Broadcast_start is still true.
     */
    private int Broadcast_count = 0;

    /**
     * Details of the device currently shown in the header; reflash_information compares lat and
     * lng with the device's new coordinates before overwriting them, and the street view button
     * uses them as the device position.
     */
    private String IMEI = null, name = null, lat = null, lng = null;
    /**
     * Header values kept as the strings read from DeviceDetailObj; clear_information resets most
     * of them to empty.
     */
    private String TIME = "", DIR = "", Speed = "", Dist = "", Volt = "", CSQ = "", GPSStatus = "", Mode_Power = "", Online = "";
    /**
     * 1 when the last voltage read was under 3.4, in which case the electricity icon holds an
     * AnimationDrawable that clear_information must stop before replacing it.
     */
    private int low_power = 0;
    /**
     * Set to true by logout so onDestroy skips killing the process while the login screen is being
     * opened.
     */
    private boolean logout = false;

    private ImageView child_members_btn, clear_poly_line,
            map_zoom_in, map_zoom_out; // 子帳號清單按鈕, 清除路線按鈕, 地圖放大按鈕, 地圖縮小按鈕
    private TextView codr_text, refrashTimeTv; // 座標文字
    /**
     * Lets AddPoint move the camera to the selected device only on its first successful refresh;
     * later refreshes only follow the selection through moveCamera at the current zoom.
     */
    private boolean firstCameraMove = true;

    /**
     * Drives refrashTimeRunnable once per second, separately from handler so the two chains can be
     * removed independently.
     */
    private Handler refrashHandler = new Handler();
    /**
     * What the header and camera currently follow; its type is ME for the phone's own marker,
     * SHARE for a shared location and DEVICE for a tracker, and it is replaced rather than edited
     * in most selection paths.
     */
    private Obj_TopInfo nowSelectInfoObj = new Obj_TopInfo();
    public boolean isActivityOnPause = false;
    /**
     * True while the reload and counter chains are scheduled; startUpdateMapData returns without
     * posting when it is already true, so a second call cannot start a duplicate chain.
     */
    private boolean isStartUpdateMapData = false;

    private String TAG = getClass().getSimpleName();

    private DeviceParameters deviceParameters = DeviceParameters.getInstance();

    private FusedLocationProviderClient mFusedLocationClient;
    private LocationRequest mLocationRequest;
    private LocationCallback locationCallback;
    private Location mCurrentLocation;
    /**
     * Null until the first location fix arrives; its tag is an Obj_TopInfo of type ME, and the ME
     * paths read the marker's live position because that tag keeps the coordinates of the first
     * fix.
     */
    private Marker MyLocationMarker;
    /**
     * Each share marker carries an Obj_TopInfo tag of type SHARE, while device markers carry an
     * Integer index; onMarkerClick tells them apart by the tag's class.
     */
    private ArrayList<Marker> shareLocationMarkers;
    /**
     * Marker i belongs to the device at index i of device_imei; AddPoint reuses markers by index
     * and appends a marker whenever an index is missing.
     */
    private ArrayList<Marker> deviceMarkers;
    private ArrayList<Marker> landmMarkers;
    /**
     * One wrapper per landmark shown, each holding its Marker; landmarks are matched to server
     * entries by the string form of their position.
     */
    private ArrayList<MyLocationMarker> landmMarkerViews;
    public static final String ShareMarkerTag = "ShareMarkerTag";
    /**
     * Read once in onCreate; child accounts get the child list button and AddPoint draws no
     * polylines for them.
     */
    private boolean isChildAccount;
    /**
     * The latest reverse-geocode task; each header refresh replaces it with a new task whose
     * callback writes into address_text.
     */
    private GeoLatLngToAddressAsyncTask geoLatLngToAddressAsyncTask;

    /**
     * Kept in a field so the radio button handlers built inside select_device_dialog can dismiss
     * the dialog after a choice.
     */
    AlertDialog SelectDeviceDialog = null;

    /**
     * Opens the device detail screen only when a device is selected and the header shows a device;
     * the result comes back as request 18, which refreshes the header and re-centres the map on
     * that device.
     */
    private View.OnClickListener information_avatar_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (nowSelectInfoObj == null) {
                return;
            }
            if (select_device != -1 && nowSelectInfoObj.type == DEVICE) {
                app_static_variables.map_need_refresh = true;
                Intent intent = new Intent().setClass(Super_trackerActivity.this, info_avatar_activity.class);
                Bundle bundle = new Bundle();
                bundle.putString("Nickname", name);
                bundle.putString("IMEI", IMEI);
                bundle.putString("MODE", "normal");
                intent.putExtras(bundle);
                deviceParameters.setIMEI(IMEI);
                startActivityForResult(intent, 18);
            }
        }
    };

    /**
     * Saves the camera target and zoom before leaving so the history result can restore them;
     * without a selected device it only shows a toast.
     */
    private View.OnClickListener history_button_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (nowSelectInfoObj == null) {
                return;
            }
            if (select_device != -1 && nowSelectInfoObj.type == DEVICE) {
                Lastpoint = google_mapview.getCameraPosition().target;
                Lastzoom = google_mapview.getCameraPosition().zoom;
                Intent intent = new Intent().setClass(Super_trackerActivity.this, select_date_dailog.class);
                Bundle bundle = new Bundle();
                bundle.putString("Nickname", name);
                bundle.putString("IMEI", IMEI);
                bundle.putString("MODE", "normal");
                intent.putExtras(bundle);
                startActivityForResult(intent, 9);
            } else {
                Toast.makeText(Super_trackerActivity.this, getString(R.string.Please_select_the_device_first), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Opens the satellite screen for the selected device under request 10; as with the other
     * device buttons, a header showing ME or SHARE only gets the toast.
     */
    private View.OnClickListener satellite_image_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (nowSelectInfoObj == null) {
                return;
            }
            if (select_device != -1 && nowSelectInfoObj.type == DEVICE) {
                Intent intent = new Intent().setClass(Super_trackerActivity.this, satellite_dailog.class);
                Bundle bundle = new Bundle();
                bundle.putString("IMEI", IMEI);
                bundle.putString("MODE", "normal");
                intent.putExtras(bundle);
                startActivityForResult(intent, 10);
            } else {
                Toast.makeText(Super_trackerActivity.this, getString(R.string.Please_select_the_device_first), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Path planning needs both ends: the destination comes from nowSelectInfoObj, so a selected
     * shared location also works, and the start is the phone's last fix; selecting ME returns at
     * once.
     */
    private View.OnClickListener map_path_planning_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (nowSelectInfoObj.type == ME) {
                return;
            }
            // Requires that AddPoint has loaded at least one device, even when the destination is
            // a shared location.
            if (device_lat != null && device_lat.length != 0) {
                if (mCurrentLocation == null) {
                    Toast.makeText(getApplicationContext(), getString(R.string.No_current_location_Unable_to_get_direction), Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(Super_trackerActivity.this, path_planning_activity.class);
                // The IMEI extra is taken from select_device even when the selected marker is a
                // shared location, while the coordinates come from the selection object.
                intent.putExtra("IMEI", device_imei[select_device]);
                intent.putExtra("Nickname", "");
                intent.putExtra("device_lat", nowSelectInfoObj.latLng.latitude);
                intent.putExtra("device_lng", nowSelectInfoObj.latLng.longitude);
                intent.putExtra("loaction_lat", mCurrentLocation.getLatitude());
                intent.putExtra("loaction_lng", mCurrentLocation.getLongitude());
                startActivity(intent);
                return;
            }
            Toast.makeText(getApplicationContext(), getString(R.string.No_any_device_data), Toast.LENGTH_SHORT).show();
        }
    };

    private View.OnClickListener map_title_select_button_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            select_device_dialog();
        }
    };

    // 圖層切換: 一般 -> 衛星 -> 街景並回到一般地圖
    private View.OnClickListener Layers_switch_button_click = new View.OnClickListener() {
        // Each tap moves one step: from normal to satellite, or from satellite back to normal
        // while also trying to open street view at the relevant position.
        @Override
        public void onClick(View v) {
            if (Satellite == 0) {
                Toast.makeText(Super_trackerActivity.this, getString(R.string.Satellite), Toast.LENGTH_SHORT).show();
                google_mapview.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                Satellite = 1;
            } else if (Satellite == 1) {
                Satellite = 0;
                if (IMEI == null) {
                    if (mCurrentLocation != null) {
                        if (isGoogleMapsInstalled()) {
                            try {
                                Toast.makeText(Super_trackerActivity.this, getString(R.string.Street_View), Toast.LENGTH_SHORT).show();
                                Intent streetView = new Intent(Intent.ACTION_VIEW, Uri.parse("google.streetview:cbll=" + mCurrentLocation.getLatitude() + "," + mCurrentLocation.getLongitude()));
                                startActivity(streetView);
                            } catch (Exception e) {
                                Toast.makeText(Super_trackerActivity.this, getString(R.string.This_device_does_not_support_street_view), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            showNeedInstallGoogleMapDialog();
                        }
                    } else {
                        Toast.makeText(Super_trackerActivity.this, getString(R.string.No_position_fixed) + getString(R.string.Unable), Toast.LENGTH_SHORT).show();
                    }
                } else if (isGoogleMapsInstalled()) {
                    try {
                        Toast.makeText(Super_trackerActivity.this, getString(R.string.Street_View), Toast.LENGTH_SHORT).show();
                        Log.i("Tag", lat + "," + lng);
                        // lat and lng are the strings stored by reflash_information, so this
                        // points at the device last shown in the header.
                        Intent streetView = new Intent(Intent.ACTION_VIEW, Uri.parse("google.streetview:cbll=" + lat + "," + lng + "&cbp=1,99.56,,1,1.0&mz=10"));
                        // Restricting the intent to the maps app means a missing handler makes
                        // startActivity throw, which the catch below turns into the unsupported
                        // toast.
                        streetView.setPackage("com.google.android.apps.maps");
                        startActivity(streetView);
                    } catch (Exception e) {
                        Toast.makeText(Super_trackerActivity.this, getString(R.string.This_device_does_not_support_street_view), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    showNeedInstallGoogleMapDialog();
                }
                // The map type is reset to normal whether or not street view could be opened.
                google_mapview.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            }
        }
    };

    private View.OnClickListener map_title_mylocal_button_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (MyLocationMarker == null) {
                tipAndIntentToOpenGPS();
                return;
            }
            // Selects the Obj_TopInfo stored on the marker itself, so the header, the avatar and
            // the camera switch to the phone's position.
            nowSelectInfoObj = (Obj_TopInfo) MyLocationMarker.getTag();
            diffModDiffView();
            moveCamera();
        }
    };

    private View.OnClickListener lift_button_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // lift_lock stays set until the running slide animation finishes, so a second tap
            // during the slide does nothing.
            if (!lift_lock) {
                // Re-applies the current camera target and zoom before the bottom bar starts to
                // move.
                MapCommon.changeCamera(google_mapview, google_mapview.getCameraPosition().target.latitude, google_mapview.getCameraPosition().target.longitude, google_mapview.getCameraPosition().zoom, true);
                if (!lift_taphost) {
                    lift_lock = true;
                    lift_taphost = true;
                    lift_down_taphost();
                } else {
                    lift_lock = true;
                    lift_taphost = false;
                    lift_up_taphost();
                }
            }
        }
    };

    /**
     * Switching to the record tab only swaps the tab icons and shows the record overlay; no data
     * is reloaded here.
     */
    private View.OnClickListener tap_host_record_button_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            tap_host_map_button.setImageDrawable(getResources().getDrawable(R.drawable.btn_map));
            tap_host_record_button.setImageDrawable(getResources().getDrawable(R.drawable.btn_record_on));
            record_layout.setVisibility(View.VISIBLE);
        }
    };

    private View.OnClickListener tap_host_map_button_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            tap_host_map_button.setImageDrawable(getResources().getDrawable(R.drawable.btn_map_on));
            tap_host_record_button.setImageDrawable(getResources().getDrawable(R.drawable.btn_record));
            record_layout.setVisibility(View.GONE);
        }
    };

    /**
     * Hands the current selection to the NowSelectionDevice singleton before opening settings; the
     * result comes back as request 4, which redraws the bottom bar and removes share markers when
     * sharing has been turned off.
     */
    private View.OnClickListener tap_host_setting_button_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent().setClass(Super_trackerActivity.this, setting_activity.class);
            NowSelectionDevice nowSelectionDevice = NowSelectionDevice.getInstance();
            nowSelectionDevice.SetValue(nowSelectInfoObj);
            // The phone's own entry has no device id, so the IMEI is passed only for device or
            // shared selections.
            if (nowSelectInfoObj.type != ME) {
                nowSelectionDevice.setId(IMEI);
            }
            startActivityForResult(intent, 4);
            // Passing 0 and 0 turns off the transition animation between the two screens.
            overridePendingTransition(0, 0);
        }
    };

    /**
     * Request 7 makes onActivityResult redraw the bottom bar when the account screen returns.
     */
    private View.OnClickListener account2_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent().setClass(Super_trackerActivity.this, account_activity.class);
            startActivityForResult(intent, 7);
            overridePendingTransition(0, 0);
        }
    };

    /**
     * Reads the last known location again and then runs the full map setup, including the device
     * reload and the restart of both refresh chains.
     */
    Runnable setwebview_runnable = new Runnable() {
        @Override
        public void run() {
            getLocation();
            setupMapView();
        }
    };

    /**
     * Order matters here: views must be found before LocationViews positions them and
     * setListensers wires them, and getLocation and createLocationRequest must run before
     * onResume, whose startLocationUpdates uses the client, callback and request they create.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView, so the chosen language is applied before
        // any layout or string is loaded.
        change_language.language_check(this);
        super.onCreate(savedInstanceState);
        // The marker lists are created before the map is requested, so the marker code that later
        // runs from onMapReady finds them ready.
        shareLocationMarkers = new ArrayList<Marker>();
        deviceMarkers = new ArrayList<Marker>();
        setContentView(R.layout.activity_super_tracker);
        // Reads the stored account once; the result drives the child list button and whether
        // polylines are drawn.
        isChildAccount = isChildAccount();
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.main_MapView);
        // The map arrives later in onMapReady; until then google_mapview is null.
        mapFragment.getMapAsync(this);
        app_static_variables.set_app(this);
        // On Android 8.0 and later the receiver is registered through the overload that takes
        // flags, marking it as exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(m_close_all_activity_BroadcastReceiver, app_static_variables.initFilter(), Context.RECEIVER_EXPORTED);
        }else{
            registerReceiver(m_close_all_activity_BroadcastReceiver, app_static_variables.initFilter());
        }
        // The first cleanup runs 100 ms after start and delete_runnable then reschedules itself
        // every 24 hours.
        delete_handler.postDelayed(delete_runnable, 100);
        startService(new Intent(Super_trackerActivity.this, Prevent_recovery_Service.class));

        SQL_lite SQL = SQL_lite.Instance();
        // The keep-screen-on preference is applied here and again in every onResume, where it can
        // also be cleared.
        if (SQL.get_Screen_Sleep().equals("YES")) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        SQL.close();
        findViews();
        LocationViews();
        setListensers();
        getLocation();
        needShowChildAccountBtn();
        createLocationRequest();
    }

    /**
     * Only child accounts see the child member list button; for main accounts it is removed from
     * the layout.
     */
    private void needShowChildAccountBtn(){
        if(isChildAccount){
            child_members_btn.setVisibility(View.VISIBLE);
        }
        else {
            child_members_btn.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the first stored member row, where column 0 is the account; with no row the account
     * stays empty and the result is false.
     */
    private boolean isChildAccount(){
        String ACCOUNT = "";
        String PASSWORD = "";
        SQL_lite SQL = SQL_lite.Instance();
        Cursor cursor_member = SQL.get_member();
        cursor_member.moveToFirst();
        if (cursor_member != null && cursor_member.getCount() != 0) {
            ACCOUNT = cursor_member.getString(0);
            PASSWORD = cursor_member.getString(1);
        }
        cursor_member.close();
        SQL.close();

        // Only the two listed prefixes, all lower case or all upper case, count as a child
        // account.
        if(ACCOUNT.startsWith("yj") || ACCOUNT.startsWith("YJ")){ // 子帳號
            return true;
        }
        else { // 主帳號
            return false;
        }
    }

    /**
     * Updates are asked for about every 5000 ms but may arrive as often as every 2500 ms, at high
     * accuracy; the request is used by startLocationUpdates.
     */
    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(5000L);
        mLocationRequest.setFastestInterval(2500L);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Creates the phone's marker on the first fix and only moves it afterwards, so the ME tag
     * attached at creation keeps the coordinates of that first fix.
     */
    private void showMyLocationMarker(){
        if(mCurrentLocation == null){
            return;
        }

        // Later fixes only change the marker position; the tag is left as created.
        if(MyLocationMarker != null){
            MyLocationMarker.setPosition(new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude()));
        }
        else {
            // The marker image is a view built by MyLocationMarker and rendered to a bitmap,
            // labelled with the string for self.
            MyLocationMarker myLocationMarker = new MyLocationMarker(this, getString(R.string.self), R.drawable.owner, R.color.mylocationtextcolr);
            View markerView = myLocationMarker.start();
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(PhotoCommon.fromViewToBitmap(this, markerView)));
            markerOptions.position(new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude()));
            // The anchor of 0.5, 0.5 puts the centre of the image on the coordinate rather than
            // its bottom edge.
            markerOptions.anchor(0.5f, 0.5f);
            MyLocationMarker = google_mapview.addMarker(markerOptions);
            Obj_TopInfo obj_topInfo = new Obj_TopInfo();
            obj_topInfo.type = Obj_TopInfo.SelectMarkerTypeEnum.ME;
            obj_topInfo.latLng = new LatLng(MyLocationMarker.getPosition().latitude, MyLocationMarker.getPosition().longitude);
            MyLocationMarker.setTag(obj_topInfo);
        }
    }

    /**
     * Looks up every view in the layout; currently_select is the only one made in code rather than
     * taken from the layout.
     */
    private void findViews() {
        /********************************************************* 廣播視窗 *********************************************************/
        Broadcast_layout = findViewById(R.id.Broadcast_layout); //廣播視窗layout.
        Broadcast_text = findViewById(R.id.Broadcast_text); //廣播視窗文字內容.
        /********************************************************* 廣播紀錄 *********************************************************/
        record_layout = findViewById(R.id.record_layout); //廣播記錄layout.
        record_scrollView = findViewById(R.id.record_scrollView); // 廣播記錄。
        record_text = findViewById(R.id.record_text); //廣播記錄文字內容。
        record_bg_image = findViewById(R.id.bg_image);//廣播記錄頁面圖片背
        record_title_bg = findViewById(R.id.title_bg);//廣播記錄題目圖片
        record_scrollview_bg = findViewById(R.id.record_scrollview_bg);
        record_title_text = findViewById(R.id.title_text);//廣播記錄題目文字。
        record_scrollview_title_text = findViewById(R.id.record_scrollview_title_text);//廣播記錄scrollview題目文字。
        /********************************************************* 設備訊息 *********************************************************/
        currently_select = new ImageView(this); //當前設備。

        information_bg = findViewById(R.id.information_bg);//訊息圖片
        information_avatar = findViewById(R.id.information_avatar);//頭像圖片
        nikename_text = findViewById(R.id.nikename_text);//暱稱文字
        Direction_image = findViewById(R.id.Direction_image); // 角度圖片
        time_text = findViewById(R.id.time_text);//日期時間文字
        address_text = findViewById(R.id.address_text);//地址文字
        satellite_image = findViewById(R.id.satellite_image); // signal圖片
        speed_icon = findViewById(R.id.speed_icon);
        speed_text = findViewById(R.id.speed_text);
        speed_title = findViewById(R.id.speed_title);
        distance_icon = findViewById(R.id.distance_icon);
        distance_text = findViewById(R.id.distance_text);
        distance_title = findViewById(R.id.distance_title);
        electricity_icon = findViewById(R.id.electricity_icon);
        electricity_text = findViewById(R.id.electricity_text);
        electricity_title = findViewById(R.id.electricity_title);
        signal_icon = findViewById(R.id.signal_icon);
        signal_text = findViewById(R.id.signal_text);
        signal_title = findViewById(R.id.signal_title);
        /********************************************************** 頂部工具列 **********************************************************/
        select_device_button = findViewById(R.id.Select_device_button); //選單按鈕。
        Layers_switch_button = findViewById(R.id.layers_switch_button);//圖層按鈕。
        history_button = findViewById(R.id.history_button);//時間按鈕
        mylocal_button = findViewById(R.id.my_local_button);//當前位置按鈕
        map_path_planning = findViewById(R.id.path_planning_button); // 路徑規劃按鈕
        /********************************************************* host *********************************************************/
        tap_host_Layout = findViewById(R.id.tap_host_AbsoluteLayout);
        lift_button = findViewById(R.id.lift_button); //中間上下拉按鈕。
        tap_host_record_text = findViewById(R.id.tap_host_record_text); //紀錄文字。
        tap_host_record_button = findViewById(R.id.tap_host_record_button); //紀錄圖片。
        tap_host_map_text = findViewById(R.id.tap_host_map_text); //地圖文字。
        tap_host_map_button = findViewById(R.id.tap_host_map_button); //地圖圖片。
        tap_host_setting_text = findViewById(R.id.tap_host_setting_text); //設定文字。
        tap_host_setting_button = findViewById(R.id.tap_host_setting_button); //設定圖片。
        tap_host_account2_text = findViewById(R.id.tap_host_account2_text); //帳號2文字。
        tap_host_account2_button = findViewById(R.id.tap_host_account2_button); //帳號2圖片。
        refrashTimeTv = findViewById(R.id.refeash_time_tv);

        child_members_btn = findViewById(R.id.child_members_btn); // 子帳號清單按鈕
        clear_poly_line = findViewById(R.id.clear_poly_line); // 清除路線按鈕
        map_zoom_in = findViewById(R.id.map_zoom_in); // 地圖放大按鈕
        map_zoom_out = findViewById(R.id.map_zoom_out); // 地圖縮小按鈕
        codr_text = findViewById(R.id.codr_text); // 座標文字

        // Phone and non-phone equipment use different background images, and the record text is 10
        // sp on a phone but 16 sp otherwise.
        if (app_static_variables.get_Equipment().equals("phone")) {
            tap_host_Layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.tap_host_map_bg));
            information_bg.setBackgroundDrawable(getResources().getDrawable(R.drawable.information_bg));
            record_bg_image.setBackgroundDrawable(getResources().getDrawable(R.drawable.layout_bg));
            Broadcast_text.setSelected(true);
            Broadcast_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            record_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);

        } else {
            record_title_bg.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_bg_lend));
            tap_host_Layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.lend_tap_host_map_bg));
            information_bg.setBackgroundDrawable(getResources().getDrawable(R.drawable.information_bg_lend));
            record_bg_image.setBackgroundDrawable(getResources().getDrawable(R.drawable.lend_layout_bg));
            lift_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_right));
            Broadcast_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            record_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }
    }

    /**
     * Sizes and positions every view through new_Picture_operations; the y values used here for
     * the bottom bar and the lower buttons must match the ones the lift animations restore at
     * their end.
     */
    private void LocationViews() {
        // The phone branch locks portrait and builds the helper from the full width and the height
        // minus the status and title bars, with a last argument of 0.
        if (app_static_variables.get_Equipment().equals("phone")) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            LEO_picture_operations = new new_Picture_operations(app_static_variables.get_widthPixels(), (int) (app_static_variables.get_heightPixels() - (app_static_variables.get_statusBarHeight() + app_static_variables.get_titleBarHeight())), app_static_variables.get_density(), 0);
            /********************************************************* 設備訊息 *********************************************************/
            LEO_picture_operations.Restore_view(480, 127, 0, 0, information_bg); // 訊息圖片
            LEO_picture_operations.Restore_view(72, 72, 10, 5, information_avatar); // 頭像圖片
            LEO_picture_operations.Restore_view(30, 30, 98, 5, Direction_image); //角度圖片
            LEO_picture_operations.Restore_view(15, 255, 30, 132, 5, nikename_text); // 暱稱文字
            LEO_picture_operations.Restore_view(12, 288, 22, 98, 37, time_text); // 日期時間文字
            LEO_picture_operations.Restore_view(12, 288, 21, 98, 59, address_text); // 地址文字

            LEO_picture_operations.Restore_view(72, 72, 402, 5, satellite_image); // signal圖片

            LEO_picture_operations.Restore_view(25, 35, 5, 90, speed_icon); // speed圖片
            LEO_picture_operations.Restore_view(10, 65, 18, 35, 90, speed_text); // speed文字
            LEO_picture_operations.Restore_view(7, 65, 15, 35, 108, speed_title); // speed題目

            LEO_picture_operations.Restore_view(25, 35, 105, 90, distance_icon); // distance圖片
            LEO_picture_operations.Restore_view(10, 65, 18, 135, 90, distance_text); // distance文字
            LEO_picture_operations.Restore_view(7, 65, 15, 135, 108, distance_title); // distance題目

            LEO_picture_operations.Restore_view(25, 35, 205, 90, electricity_icon); // electricity圖片
            LEO_picture_operations.Restore_view(10, 55, 18, 235, 90, electricity_text); // electricity文字
            LEO_picture_operations.Restore_view(7, 55, 15, 235, 108, electricity_title); // electricity題目

            LEO_picture_operations.Restore_view(25, 35, 295, 90, signal_icon); // signal圖片
            LEO_picture_operations.Restore_view(10, 55, 18, 325, 90, signal_text); // signal文字
            LEO_picture_operations.Restore_view(7, 55, 15, 325, 108, signal_title); // signal題目
            /********************************************************* 廣播記錄 *********************************************************/
            LEO_picture_operations.Restore_layout(480, 800, 0, 0, record_layout); //本廣播記錄頁面的layout。
            LEO_picture_operations.Restore_view(480, 800, 0, 0, record_bg_image); //本廣播記錄頁面圖片
            LEO_picture_operations.Restore_view(480, 70, 0, 0, record_title_bg); //本廣播記錄頁面題目圖片
            LEO_picture_operations.Restore_view(20, 480, 70, 0, 0, record_title_text); //本廣播記錄頁面題目文字
            LEO_picture_operations.Restore_view(360, 430, 60, 190, record_scrollView); //本廣播記錄scroll layout
            LEO_picture_operations.Restore_view(450, 520, 15, 120, record_scrollview_bg); //本廣播記錄scroll bg圖片頁面圖片
            LEO_picture_operations.Restore_view(18, 400, 50, 40, 130, record_scrollview_title_text); //本廣播記錄scroll題目文字

            /********************************************************** 工具列 **********************************************************/
            LEO_picture_operations.Restore_layout(480, 30, 0, 123, Broadcast_layout); //廣播的layout。
            LEO_picture_operations.Restore_view(480, 30, 140, 128, codr_text);

            LEO_picture_operations.Restore_view(60, 60, 415, 155, select_device_button); //選單按鈕。
            LEO_picture_operations.Restore_view(60, 60, 415, 270, refrashTimeTv);
            LEO_picture_operations.Restore_view(60, 60, 5, 615, Layers_switch_button); // 圖層按鈕
            LEO_picture_operations.Restore_view(60, 60, 5, 535, clear_poly_line); // 清除路線按鈕
            LEO_picture_operations.Restore_view(60, 60, 5, 155, mylocal_button); //位置按鈕
            LEO_picture_operations.Restore_view(60, 60, 415, 615, history_button); //時間按鈕
            LEO_picture_operations.Restore_view(60, 60, 415, 535, child_members_btn); //子帳號清單按鈕
            LEO_picture_operations.Restore_view(60, 60, 415, 380, map_zoom_in); // 地圖放大按鈕
            LEO_picture_operations.Restore_view(60, 60, 415, 445, map_zoom_out); // 地圖縮小按鈕
            LEO_picture_operations.Restore_view(60, 60, 5, 270, map_path_planning); // 路徑規劃

            /********************************************************** host **********************************************************/
            LEO_picture_operations.Restore_layout(480, 123, 0, 680, tap_host_Layout); //底部上下拉的layout。
            LEO_picture_operations.Restore_view(12, 96, 24, 192, 0, lift_button); //中間上下拉按鈕。
            LEO_picture_operations.Restore_view(12, 96, 25, 12, 96, tap_host_record_text); //紀錄文字。
            LEO_picture_operations.Restore_view(96, 97, 12, 25, tap_host_record_button); //紀錄圖片。
            LEO_picture_operations.Restore_view(12, 96, 25, 12, 96, tap_host_map_text); //地圖文字。
            LEO_picture_operations.Restore_view(96, 97, 12, 25, tap_host_map_button); //地圖圖片。
            LEO_picture_operations.Restore_view(12, 96, 25, 192, 96, tap_host_setting_text); //設定文字。
            LEO_picture_operations.Restore_view(96, 97, 192, 25, tap_host_setting_button); //設定圖片。
            LEO_picture_operations.Restore_view(12, 96, 25, 372, 96, tap_host_account2_text); //帳號2文字。
            LEO_picture_operations.Restore_view(96, 97, 372, 25, tap_host_account2_button); //帳號2圖片。
            lift_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_down));
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            // The landscape branch subtracts the status and title bars from the width instead and
            // passes 1 as the last argument.
            LEO_picture_operations = new new_Picture_operations((int) (app_static_variables.get_widthPixels() - (app_static_variables.get_statusBarHeight() + app_static_variables.get_titleBarHeight())), app_static_variables.get_heightPixels(), app_static_variables.get_density(), 1);
            /********************************************************* 設備訊息 *********************************************************/

            LEO_picture_operations.Restore_view(800, 70, 0, 0, information_bg); // 訊息圖片
            LEO_picture_operations.Restore_view(50, 60, 15, 5, information_avatar); // 頭像圖片
            LEO_picture_operations.Restore_view(19, 288, 35, 95, 5, nikename_text); // 暱稱文字
            LEO_picture_operations.Restore_view(22, 22, 68, 40, Direction_image); //角度圖片
            LEO_picture_operations.Restore_view(13, 200, 20, 95, 30, time_text); // 日期時間文字
            LEO_picture_operations.Restore_view(12, 200, 20, 95, 50, address_text); // 地址文字

            LEO_picture_operations.Restore_view(50, 60, 300, 5, satellite_image); // signal圖片

            LEO_picture_operations.Restore_view(22, 34, 360, 20, speed_icon); // speed圖片
            LEO_picture_operations.Restore_view(13, 65, 23, 386, 18, speed_text); // speed文字
            LEO_picture_operations.Restore_view(12, 65, 18, 386, 36, speed_title); // speed題目

            LEO_picture_operations.Restore_view(22, 34, 430, 20, distance_icon); // distance圖片
            LEO_picture_operations.Restore_view(13, 65, 23, 456, 18, distance_text); // distance文字
            LEO_picture_operations.Restore_view(12, 65, 18, 456, 36, distance_title); // distance題目

            LEO_picture_operations.Restore_view(22, 34, 500, 20, electricity_icon); // electricity圖片
            LEO_picture_operations.Restore_view(13, 65, 23, 526, 18, electricity_text); // electricity文字
            LEO_picture_operations.Restore_view(12, 65, 18, 526, 36, electricity_title); // electricity題目

            LEO_picture_operations.Restore_view(22, 34, 570, 20, signal_icon); // signal圖片
            LEO_picture_operations.Restore_view(13, 65, 23, 596, 18, signal_text); // signal文字
            LEO_picture_operations.Restore_view(12, 65, 18, 596, 36, signal_title); // signal題目

            /********************************************************* 廣播記錄 *********************************************************/
            LEO_picture_operations.Restore_layout(800, 480, 0, 0, record_layout); //本廣播記錄頁面的layout。
            LEO_picture_operations.Restore_view(800, 480, 0, 0, record_bg_image); //本廣播記錄頁面圖片
            LEO_picture_operations.Restore_view(800, 60, 0, 0, record_title_bg); //本廣播記錄頁面題目圖片
            LEO_picture_operations.Restore_view(25, 719, 60, 0, 0, record_title_text); //本廣播記錄頁面題目文字
            LEO_picture_operations.Restore_view(440, 310, 150, 130, record_scrollView); //本廣播記錄scroll layout
            LEO_picture_operations.Restore_view(500, 400, 120, 70, record_scrollview_bg); //本廣播記錄scroll bg圖片頁面圖片
            LEO_picture_operations.Restore_view(18, 480, 40, 130, 75, record_scrollview_title_text); //本廣播記錄scroll題目文字
            /********************************************************** 工具列 **********************************************************/
            LEO_picture_operations.Restore_layout(800, 30, 0, 68, Broadcast_layout); //廣播的layout。
            LEO_picture_operations.Restore_view(40, 40, 675, 100, select_device_button); //選單按鈕。
            LEO_picture_operations.Restore_view(40, 40, 5, 440, Layers_switch_button); //圖層按鈕
            LEO_picture_operations.Restore_view(40, 40, 5, 100, mylocal_button); //位置按鈕
            LEO_picture_operations.Restore_view(40, 40, 675, 440, history_button); //時間按鈕
            LEO_picture_operations.Restore_view(40, 40, 5, 145, map_path_planning); // 路徑規劃

            /********************************************************** host **********************************************************/
            LEO_picture_operations.Restore_layout(82, 480, 719, 0, tap_host_Layout); //上下拉的layout。
            LEO_picture_operations.Restore_view(12, 21, 80, -1, 206, lift_button); //中間上下拉按鈕。
            LEO_picture_operations.Restore_view(14, 60, 20, 22, 172, tap_host_record_text); //紀錄文字。
            LEO_picture_operations.Restore_view(60, 67, 22, 125, tap_host_record_button); //紀錄圖片。
            LEO_picture_operations.Restore_view(14, 60, 20, 22, 257, tap_host_map_text); //地圖文字。
            LEO_picture_operations.Restore_view(60, 67, 22, 210, tap_host_map_button); //地圖圖片。
            LEO_picture_operations.Restore_view(14, 60, 20, 22, 427, tap_host_setting_text); //設定文字。
            LEO_picture_operations.Restore_view(60, 67, 22, 380, tap_host_setting_button); //設定圖片。
        }
    }

    /**
     * Wires every button; the child list, clear route and zoom buttons use inline listeners
     * because nothing else refers to them.
     */
    private void setListensers() {
        select_device_button.setOnClickListener(map_title_select_button_click);
        Layers_switch_button.setOnClickListener(Layers_switch_button_click);
        mylocal_button.setOnClickListener(map_title_mylocal_button_click);
        history_button.setOnClickListener(history_button_click);
        map_path_planning.setOnClickListener(map_path_planning_click);
        information_avatar.setOnClickListener(information_avatar_click);
        satellite_image.setOnClickListener(satellite_image_click);
        lift_button.setOnClickListener(lift_button_click);
        tap_host_record_button.setOnClickListener(tap_host_record_button_click);
        tap_host_map_button.setOnClickListener(tap_host_map_button_click);
        tap_host_setting_button.setOnClickListener(tap_host_setting_button_click);
        tap_host_account2_button.setOnClickListener(account2_click);
        child_members_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Super_trackerActivity.this, ManagerChildActivity.class);
                startActivity(intent);
            }
        });
        clear_poly_line.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DevicePolyLine.getInstance().clearDevicePolyLine();
            }
        });
        map_zoom_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MapCommon.zoomin(google_mapview);
            }
        });
        map_zoom_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MapCommon.zoomout(google_mapview);
            }
        });
        // The long-press toasts return false, leaving the press unconsumed.
        map_zoom_in.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Toast.makeText(getApplicationContext(), getString(R.string.zoom_in_map), Toast.LENGTH_SHORT).show();
                return false;
            }
        });
        map_zoom_out.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Toast.makeText(getApplicationContext(), getString(R.string.zoom_out_map), Toast.LENGTH_SHORT).show();
                return false;
            }
        });
    }

    /**
     * Runs from onMapReady: it starts a data load, draws markers, chooses a starting camera target
     * and restarts the reload and counter chains.
     */
    public void setupMapView() {
        currently_select.setVisibility(View.GONE);
        // Marks the chains as running, so a later startUpdateMapData does not post a second copy.
        isStartUpdateMapData = true;
        Intent intent = new Intent(Super_trackerActivity.this, load_data.class);
        // Starts the background load; AddPoint below draws from whatever data is already parsed at
        // this moment.
        load_data.runIntentInService(Super_trackerActivity.this, intent);
        app_static_variables.first_load = true;
        AddPoint();
        // The camera starts on the first device when it has real coordinates, on the phone's last
        // fix when it does not, and otherwise at 0,0.
        if (device_lat.length != 0 && device_lat[0] != null && device_lng[0] != null && !device_lat[0].equals("null") && !device_lng[0].equals("null")) {
            // Picking device 0 here also refreshes its header; reflash_information reads
            // nowSelectInfoObj.type, so with the default selection object it runs the device
            // branch.
            mappoint = new LatLng(Float.parseFloat(device_lat[0]), Float.parseFloat(device_lng[0]));
            select_device = 0;
            app_static_variables.select_device = 0;
            reflash_information(0);
            Adjustment_index();
        }
        else if(mCurrentLocation != null){
            mappoint = new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
        }
        else{
            mappoint = new LatLng(0, 0);
        }
        // Uses the zoom saved by MapCommon, so the map opens at the zoom level the user last had.
        MapCommon.changeCamera(google_mapview, mappoint.latitude, mappoint.longitude, MapCommon.readLastZoom(), true);
        // Both chains are removed before being posted again so a repeated setup does not leave two
        // copies running side by side.
        handler.removeCallbacks(addpoint_runnable);
        refrashHandler.removeCallbacks(refrashTimeRunnable);
        refrashHandler.post(refrashTimeRunnable);
        SQL_lite SQL = SQL_lite.Instance();
        // The period is stored in seconds: a value of 10 gives 10 × 1000 = 10000 ms between
        // reloads.
        handler.postDelayed(addpoint_runnable, SQL.get_reflash_time() * 1000);
        SQL.close();
    }

    /**
     * Stops both chains and clears the flag so startUpdateMapData can start them again.
     */
    public void stopUpdateMapData(){
        isStartUpdateMapData = false;
        handler.removeCallbacks(addpoint_runnable);
        refrashHandler.removeCallbacks(refrashTimeRunnable);
    }

    /**
     * postDelayed only delays the counter; the data reload is posted at once and the counter
     * restarts from 0.
     */
    public void startUpdateMapData(long postDelayed){
        if(isStartUpdateMapData){
            return;
        }
        isStartUpdateMapData = true;
        refrashInt = 0;
        handler.post(addpoint_runnable);
        refrashHandler.postDelayed(refrashTimeRunnable, postDelayed);
    }

    /**
     * The dialog cannot be dismissed by tapping outside it, and its only button opens the store
     * page for the maps app.
     */
    private void showNeedInstallGoogleMapDialog() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.plz_install_google_map));
        builder.setCancelable(false);
        builder.setPositiveButton("Install", getGoogleMapsListener());
        android.app.AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * The listener opens the store entry for the maps package through a market URI.
     */
    public DialogInterface.OnClickListener getGoogleMapsListener() {
        return new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent iGoogleMaps = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.apps.maps"));
                startActivity(iGoogleMaps);
            }
        };
    }

    /**
     * The app counts as installed when the package manager knows its package name; a
     * NameNotFoundException means it is not.
     */
    public boolean isGoogleMapsInstalled() {
        try {
            getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * With GPS on but no fix yet only a toast is shown; with GPS off the location settings screen
     * also opens under request code 0.
     */
    private void tipAndIntentToOpenGPS() {
        if (SystemCommon.isGPSEnabled(this)) {
            Toast.makeText(this, getString(R.string.No_position_fixed), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, getString(R.string.plz_open_gps_frist), Toast.LENGTH_LONG).show();
            startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
        }
    }

    /**
     * Removes every device marker and clears the list, so the next AddPoint creates all markers
     * again from index 0.
     */
    private void clearDeviceMarker() {
        if (google_mapview == null) {
            return;
        }
        if (deviceMarkers != null) {
            for (Marker marker : deviceMarkers) {
                marker.remove();
            }
            deviceMarkers.clear();
        }
        // Re-applies the current target and zoom after the markers are gone.
        CameraPosition position = google_mapview.getCameraPosition();
        MapCommon.changeCamera(google_mapview, position.target.latitude, position.target.longitude, position.zoom, true);
    }

    /**
     * Fetches the last known location once for a quick first marker, and builds the callback that
     * startLocationUpdates later registers for continuous fixes.
     */
    private void getLocation() {
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        // The listener is tied to this activity, so it is dropped if the activity stops before the
        // task completes.
        mFusedLocationClient.getLastLocation()
                .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        // Got last known location. In some rare situations this can be null.
                        if (location != null) {
                            mCurrentLocation = location;
                            showMyLocationMarker();
                        }
                    }
                });

        // Each result replaces mCurrentLocation with the newest fix and moves or creates the
        // phone's marker.
        locationCallback = new LocationCallback(){
            @Override
            public void onLocationResult(LocationResult locationResult) {
                mCurrentLocation = locationResult.getLastLocation();
                showMyLocationMarker();
            }
        };
    }

    /***************************************************************************************************************
     * 取得主頁面iMEI,NAME,LAT,lng等資料。
     ***************************************************************************************************************/
    public void External_addpoint() {
        // Only starts the background load; the markers are redrawn separately by AddPoint.
        Intent intent = new Intent(Super_trackerActivity.this, load_data.class);
        load_data.runIntentInService(Super_trackerActivity.this, intent);
    }

    /**
     * Rebuilds the device arrays from the parsed device list, moves or creates one marker per
     * device, then clamps select_device and refreshes the header and camera for it.
     */
    public void AddPoint() {
        // Nothing can be drawn before onMapReady has stored the map.
        if (google_mapview == null) {
            return;
        }

        if (lock_addpoint == false) {
            Log.e("supertracker","刷新頁面");
            lock_addpoint = true;
            // The order of this list defines every index used by the arrays, the markers and
            // select_device.
            ArrayList<Obj_ImeiList> deviceList = GetJsonData.parseImeiListData();
            final int deviceCount = deviceList.size();
            device_imei = null;
            device_lat = null;
            device_lng = null;

            device_imei = new String[deviceCount];
            device_lat = new String[deviceCount];
            device_lng = new String[deviceCount];

            device_OnLine = new String[deviceCount];
            device_Dir = new String[deviceCount];
            // With at least one device and nothing selected, the first device becomes the
            // selection.
            if (deviceCount != 0) {
                if(select_device == -1){
                    select_device = 0;
                }
                // The polyline helper gets the device markers before they are moved, while they
                // still show the previous positions.
                DevicePolyLine.getInstance().recordLastLocation(google_mapview, deviceMarkers);
                for (int deviceIndex = 0; deviceIndex < deviceCount; deviceIndex++) {
                    String gpsTime = "";
                    String nickName = "";
                    // Full details are parsed per IMEI; online state, GPS time and nickname feed
                    // the marker image.
                    DeviceDetailObj obj = GetJsonData.parseOnlineDeviceData(deviceList.get(deviceIndex).IMEI);
                    device_imei[deviceIndex] = deviceList.get(deviceIndex).IMEI; // 將imei存入陣列
                    device_OnLine[deviceIndex] = obj.getOnline(); // 將onLine存入陣列
                    gpsTime = obj.getGpsTime();
                    nickName = obj.getNickName();
                    DevicePreferencesCommon devicePreferencesCommon = new DevicePreferencesCommon(this);
                    String lat;
                    String lng;
                    // 開啟LBS且GPS未定位時使用LBS座標
                    if (devicePreferencesCommon.getLBS() && obj.getGpsState().equals("V")) {
                        lat = obj.getLBS_LAT();
                        lng = obj.getLBS_LNG();
                    } else {
                        lat = obj.getLat();
                        lng = obj.getLng();
                    }
                    // An IMEI of a single space gets no marker and is marked "null", so later
                    // selection code skips its coordinates.
                    if (!device_imei[deviceIndex].equals(" ")) {
                        device_lat[deviceIndex] = lat;
                        device_lng[deviceIndex] = lng;
                        if(!isChildAccount) { // 子帳號不需要Polyline
                            DevicePolyLine.getInstance().drawLine(google_mapview, deviceIndex, lat, lng);
                        }
                        Log.d("Marker", "Index: " + deviceIndex);
                        Log.d("Marker", "Device markers array size: " + deviceMarkers.size());
                        try {
                            // Markers are matched to devices by list index, not by IMEI. Index i
                            // reuses deviceMarkers.get(i), renamed when the nickname changed.
                            if(deviceMarkers.size() > 0) {
                                // A missing index throws and the catch below adds a new marker;
                                // since indices rise by one and each catch appends one marker, the
                                // new marker lands at that index. Example: with 2 markers and 3
                                // devices, index 2 throws and the appended marker becomes marker
                                // 2.
                                try {
                                    Marker deviceMarker = deviceMarkers.get(deviceIndex);

                                    deviceMarker.setTitle(nickName); // follows a renamed device
                                    deviceMarker.setPosition(new LatLng(Double.parseDouble(lat),  Double.parseDouble(lng)));
                                    deviceMarker.setIcon(BitmapDescriptorFactory.fromBitmap(getMarkerBitmap(device_imei[deviceIndex], device_OnLine[deviceIndex], gpsTime, nickName)));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Log.d("Marker", "Not exist marker. Add it.");
                                    MarkerOptions markerOptions = new MarkerOptions();
                                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(getMarkerBitmap(device_imei[deviceIndex], device_OnLine[deviceIndex], gpsTime, nickName)));
                                    markerOptions.position(new LatLng(Double.parseDouble(lat),  Double.parseDouble(lng)));
                                    markerOptions.anchor(0.5f,0.5f);
                                    markerOptions.title(nickName);
                                    Marker marker = google_mapview.addMarker(markerOptions);
                                    deviceMarkers.add(marker);
                                    marker.setTag(deviceIndex);
                                }
                            }
                            else {
                                Log.d("Marker", "No device marker in array, add marker.");
                                MarkerOptions markerOptions = new MarkerOptions();
                                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(getMarkerBitmap(device_imei[deviceIndex], device_OnLine[deviceIndex], gpsTime, nickName)));
                                markerOptions.position(new LatLng(Double.parseDouble(lat),  Double.parseDouble(lng)));
                                markerOptions.anchor(0.5f,0.5f);
                                // The title is the nickname parsed again from the same online
                                // data.
                                markerOptions.title(GetJsonData.parseOnlineDeviceData(device_imei[deviceIndex]).getNickName());
                                Marker marker = google_mapview.addMarker(markerOptions);
                                deviceMarkers.add(marker);
                                marker.setTag(deviceIndex);
                            }

                        } catch (Exception e) {
                            // Any failure for a device marks its coordinates "null", which keeps
                            // the header refresh and the camera from parsing them.
                            Log.d("Marker", "AddPoint Exception: " + e.toString());
                            e.printStackTrace();
                            device_lat[deviceIndex] = "null";
                            device_lng[deviceIndex] = "null";
                        }
                    } else {
                        device_lat[deviceIndex] = "null";
                        device_lng[deviceIndex] = "null";
                    }
                }
            }
            // Released before the selection step so the guard only covers the rebuild of arrays
            // and markers.
            lock_addpoint = false;

            // An empty device list clears the selection so no array index is used below.
            if (deviceList.size() == 0) {
                select_device = -1;
                app_static_variables.select_device = -1;
            }

            if (select_device != -1) {
                // Clamps a selection that points past the end: select_device 3 with 2 devices
                // becomes 1.
                if (select_device + 1 > deviceList.size()) {
                    select_device = deviceList.size() - 1;
                    app_static_variables.select_device = select_device;
                }

                // A selected device without coordinates leaves the header and the camera as they
                // were.
                if (!device_lat[select_device].equals("null")) {
                    reflash_information(select_device);
                    double lat = Double.parseDouble(device_lat[select_device]);
                    double lng = Double.parseDouble(device_lng[select_device]);
                    mappoint = new LatLng(lat, lng);
                    // The selection object is replaced only while a device is shown, so a selected
                    // ME or shared marker stays selected across refreshes.
                    if(nowSelectInfoObj.type == Obj_TopInfo.SelectMarkerTypeEnum.DEVICE) {
                        nowSelectInfoObj = new Obj_TopInfo();
                        nowSelectInfoObj.type = DEVICE;
                        nowSelectInfoObj.latLng = new LatLng(Double.parseDouble(device_lat[select_device]), Double.parseDouble(device_lng[select_device]));
                    }
                    if(firstCameraMove){ // 第一次移動地圖到裝置座標
                        MapCommon.changeCamera(google_mapview, mappoint.latitude, mappoint.longitude, MapCommon.readLastZoom(), false);
                        firstCameraMove = false;
                    }
                }
            }
            // moveCamera re-centres on whatever is selected on every refresh, keeping the user's
            // zoom.
            Adjustment_index();
            moveCamera();
            Log.e("supertracker", "刷新頁面完成");
        }
    }

    /**
     * Builds the marker view with the device photo, online state, GPS time and nickname, and
     * renders it to a bitmap.
     */
    private Bitmap getMarkerBitmap(String device_imei, String device_OnLine, String gpsTime, String nickName){
        MapMarkerWithDeviePhoto markerWithDeviePhoto = new MapMarkerWithDeviePhoto(this, device_imei, device_OnLine, gpsTime, nickName);
        View markerView = markerWithDeviePhoto.start();
        return PhotoCommon.fromViewToBitmap(this, markerView);
    }

    /**
     * Centres on the selection without changing the zoom; ME is only ever taken from
     * MyLocationMarker's tag, so the marker exists when that branch runs.
     */
    private void moveCamera(){
        if(nowSelectInfoObj == null){
            return;
        }

        // For ME the live marker position is used, because the tag's coordinates stay at the first
        // fix.
        if(nowSelectInfoObj.type == ME){
            MapCommon.changeCamera(google_mapview, MyLocationMarker.getPosition().latitude, MyLocationMarker.getPosition().longitude, google_mapview.getCameraPosition().zoom, true);
        }
        else if(nowSelectInfoObj.type == SHARE){
            MapCommon.changeCamera(google_mapview, nowSelectInfoObj.latLng.latitude, nowSelectInfoObj.latLng.longitude, google_mapview.getCameraPosition().zoom, true);
        }
        else if(nowSelectInfoObj.type == DEVICE){
            MapCommon.changeCamera(google_mapview, nowSelectInfoObj.latLng.latitude, nowSelectInfoObj.latLng.longitude, google_mapview.getCameraPosition().zoom, true);
        }
    }


    /**
     * Reports only whether the GPS provider is enabled, not whether a fix is available.
     */
    public static boolean isGPSEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Converts dp to pixels with the screen density, for example 10 dp at density 2 gives 20 px.
     */
    private float dpToPx(float value) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, value, dm);
    }

    /***************************************************************************************************************
     * 選單功能按鈕。
     ***************************************************************************************************************/
    private void select_device_dialog() {
        // Builds a list of radio buttons: the phone's own entry first, then one per device, then
        // one per shared location; choosing one updates the selection, the header and the camera
        // and closes the dialog.
        ArrayList<RadioButton> me_buttons = new ArrayList<>();
        ArrayList<RadioButton> share_buttons = new ArrayList<>();
        Obj_TopInfo obj_topInfo = new Obj_TopInfo();
        ArrayList<Obj_ImeiList> IMEIS = GetJsonData.parseImeiListData();
        int deviceCount = IMEIS.size();

        // Device names come from a fresh parse of the device list, not from the device_imei array
        // built by AddPoint.
        String[] name_strings = new String[deviceCount]; //建立暱稱size陣列。
        String[] online_strings = new String[deviceCount]; //建立狀態size陣列。
        // Every entry is set to ON here, so every device button takes the clickable branch below.
        if (deviceCount != 0) {
            for (int count = 0; count < name_strings.length; count++) {
                /******************* 將取到的資料填上空欄 ********************/
                name_strings[count] = IMEIS.get(count).NICKNAME;
                online_strings[count] = "ON";
            }
        } else {
            Toast.makeText(this, getString(R.string.No_any_device_data), Toast.LENGTH_SHORT).show();
        }

        // The dialog is only shown when AddPoint has loaded at least one device.
        if (device_imei.length > 0) {
            final View select_device_dialog = getLayoutInflater().inflate(R.layout.select_device_dialog, null);
            ScrollView device_name_view = select_device_dialog.findViewById(R.id.target_scroll);
            LinearLayout ok_btn = select_device_dialog.findViewById(R.id.ok_btn);
            // The arrays are kept final so the click handlers can clear every device button.
            final RadioButton[] devices_button = new RadioButton[deviceCount]; //建立設備size陣列。
            final View[] devices_view = new View[deviceCount];
            LinearLayout btngroup = new LinearLayout(this);
            btngroup.setOrientation(LinearLayout.VERTICAL);

            for (int count = 0; count < deviceCount; count++) {
                devices_view[count] = LayoutInflater.from(this).inflate(R.layout.radiobutton, null);
                devices_button[count] = devices_view[count].findViewById(R.id.radioButton);
                devices_button[count].setText(name_strings[count]);
                // The button id encodes the index as 10000 plus the position, so id 10002 selects
                // device 2.
                devices_button[count].setId(10000 + count); //設置id號碼。
                devices_button[count].setTag(R.id.BUTTON_TYPE, Obj_TopInfo.SelectMarkerTypeEnum.DEVICE);
                devices_button[count].setChecked(false); //設置為未填滿點點。
                if (online_strings[count].equals("ON")) {
                    devices_button[count].setTextColor(Color.WHITE);
                    devices_button[count].setText(name_strings[count]);
                    devices_button[count].setClickable(true);
                    devices_button[count].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Recovers the device index from the id set above.
                            select_device = v.getId() - 10000;
                            app_static_variables.select_device = select_device;
                            // Only one entry may look checked, so every device, self and share
                            // button is cleared before the tapped one is checked.
                            for (int count = 0; count < devices_button.length; count++)
                                devices_button[count].setChecked(false);

                            for (int index = 0; index < me_buttons.size(); index++) {
                                me_buttons.get(index).setChecked(false);
                            }

                            for (int index = 0; index < share_buttons.size(); index++) {
                                share_buttons.get(index).setChecked(false);
                            }

                            ((RadioButton) v).setChecked(true);

                            // A device without a position ("null") keeps the camera where it is.
                            LatLng lastLatLng = nowSelectInfoObj.latLng;
                            // A fresh selection object is built so the shared one stored on a
                            // marker tag is not changed.
                            nowSelectInfoObj = new Obj_TopInfo();
                            nowSelectInfoObj.latLng = device_lat[select_device].equals("null") ? lastLatLng : new LatLng(Double.parseDouble(device_lat[select_device]), Double.parseDouble(device_lng[select_device]));
                            nowSelectInfoObj.type = DEVICE;

                            // The avatar switches to device mode first, then whenSelectDevice
                            // refreshes the header, sets the ticker IMEI and moves the camera.
                            diffModDiffView();
                            if(select_device != -1){
                                whenSelectDevice();
                            }

                            // Dismissing only when shown avoids acting on a dialog that is already
                            // closed.
                            if(SelectDeviceDialog != null && SelectDeviceDialog.isShowing()) {
                                SelectDeviceDialog.dismiss();
                            }
                        }
                    });
                } else {
                    devices_button[count].setText(name_strings[count] + "\n" + getString(R.string.Invisible));
                    devices_button[count].setTextColor(0xFFDDDDDD);
                    devices_button[count].setClickable(false);
                    devices_view[count].setBackgroundColor(0xAAAAAAAA);
                }
                btngroup.addView(devices_view[count]);
            }

            // The phone's own entry carries two tags: the type under BUTTON_TYPE and the
            // MyLocationMarker reference as its default tag.
            View me_view = LayoutInflater.from(this).inflate(R.layout.radiobutton, null);
            me_buttons.add(me_view.findViewById(R.id.radioButton));
            me_buttons.get(0).setText(getString(R.string.self));
            me_buttons.get(0).setTag(R.id.BUTTON_TYPE, Obj_TopInfo.SelectMarkerTypeEnum.ME);
            me_buttons.get(0).setTag(MyLocationMarker);
            me_buttons.get(0).setTextColor(Color.parseColor("#1495E9"));
            me_buttons.get(0).setChecked(false); //設置為未填滿點點。
            me_buttons.get(0).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a button tagged ME reacts; the check keeps this handler specific to
                    // that entry.
                    if(v.getTag(R.id.BUTTON_TYPE) == Obj_TopInfo.SelectMarkerTypeEnum.ME) {
                        RadioButton selecBtn = (RadioButton)v;

                        // Without a fix there is no marker to select, so the button is unchecked
                        // again and the GPS tip is shown.
                        if(MyLocationMarker == null){
                            tipAndIntentToOpenGPS();
                            selecBtn.setChecked(false);
                            return;
                        }
                        nowSelectInfoObj = (Obj_TopInfo)MyLocationMarker.getTag();
                        if(nowSelectInfoObj == null){
                            return;
                        }
                        // The live marker position replaces the tag's first-fix coordinates before
                        // the camera moves.
                        nowSelectInfoObj.latLng = MyLocationMarker.getPosition();
                        showMyLocationMarkerText();


                        for (int count = 0; count < devices_button.length; count++)
                            devices_button[count].setChecked(false);

                        for (int index = 0; index < share_buttons.size(); index++) {
                            share_buttons.get(index).setChecked(false);
                        }

                        selecBtn.setChecked(true);
                        diffModDiffView();
                        moveCamera();
                        if(SelectDeviceDialog != null && SelectDeviceDialog.isShowing()) {
                            SelectDeviceDialog.dismiss();
                        }
                    }
                }
            });

            // Inserted at position 0 so the phone's own entry is listed first.
            btngroup.addView(me_view, 0);

            // One button per share marker currently on the map; its default tag is that marker's
            // Obj_TopInfo, which the click handler uses as the new selection.
            for(int i = 0; i < shareLocationMarkers.size(); i++){
                Marker curMarker = shareLocationMarkers.get(i);
                Obj_TopInfo curMarkerInfo = (Obj_TopInfo)curMarker.getTag();
                View share_view = LayoutInflater.from(this).inflate(R.layout.radiobutton, null);
                share_buttons.add(share_view.findViewById(R.id.radioButton));
                share_buttons.get(i).setText(curMarkerInfo.nickName);
                share_buttons.get(i).setTag(R.id.BUTTON_TYPE, Obj_TopInfo.SelectMarkerTypeEnum.SHARE);
                share_buttons.get(i).setTag(curMarkerInfo);
                share_buttons.get(i).setTextColor(Color.parseColor("#F1A5AE"));
                share_buttons.get(i).setChecked(false); //設置為未填滿點點。
                share_buttons.get(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Selecting a shared location uses the marker's own tag object as the
                        // selection.
                        nowSelectInfoObj = (Obj_TopInfo)v.getTag();
                        showShareMarkerText(nowSelectInfoObj);
                        for (int count = 0; count < devices_button.length; count++)
                            devices_button[count].setChecked(false);

                        for (int index = 0; index < me_buttons.size(); index++) {
                            me_buttons.get(index).setChecked(false);
                        }

                        for (int index = 0; index < share_buttons.size(); index++) {
                            share_buttons.get(index).setChecked(false);
                        }

                        ((RadioButton) v).setChecked(true);
                        diffModDiffView();
                        moveCamera();
                        if(SelectDeviceDialog != null && SelectDeviceDialog.isShowing()) {
                            SelectDeviceDialog.dismiss();
                        }
                    }
                });

                // Shared locations are appended after the devices.
                btngroup.addView(share_view, btngroup.getChildCount());
            }
            device_name_view.addView(btngroup);

            // Pre-checks the entry for the current selection; shared entries are matched by id.
            if(nowSelectInfoObj.type == ME){
                me_buttons.get(0).setChecked(true);
            }
            else if(nowSelectInfoObj.type == SHARE){
                for(int i = 0; i < share_buttons.size(); i++){
                    Obj_TopInfo curObjTopInfo = (Obj_TopInfo) share_buttons.get(i).getTag();
                    if(nowSelectInfoObj.id.equals(curObjTopInfo.id)){
                        share_buttons.get(i).setChecked(true);
                    }

                }
            }
            else if(nowSelectInfoObj.type == DEVICE){
                // Every entry is ON, so the else branch runs: an existing selection is checked and
                // the loop stops, while with no selection device 0 becomes selected at the first
                // step and is checked again at the second. Example: select_device -1 with three
                // devices ends with device 0 checked.
                for(int i = 0; i < device_imei.length; i++){
                    if (online_strings[i].equals("OFF")) {
                        boolean havePreviousOnDevice = false;
                        for (int f = 0; f < device_imei.length; f++) {
                            if (online_strings[f].equals("ON")) {
                                devices_button[f].setChecked(true);
                                select_device = f;
                                app_static_variables.select_device = select_device;
                                havePreviousOnDevice = true;
                                break;
                            }
                        }

                        if(!havePreviousOnDevice){
                            select_device = -1; // 沒有任何裝置為ON
                            app_static_variables.select_device = select_device;
                        }
                    } else {
                        if(select_device >= 0) {
                            if(online_strings[select_device].equals("ON")) {
                                devices_button[select_device].setChecked(true);
                                break;
                            }
                            select_device = i;
                            app_static_variables.select_device = select_device;
                            devices_button[select_device].setChecked(true);
                            break;
                        }

                        select_device = i;
                        app_static_variables.select_device = select_device;
                        devices_button[select_device].setChecked(true);
                    }
                }
            }

            // The dialog is built after its content and kept in SelectDeviceDialog so the handlers
            // above can close it.
            AlertDialog.Builder dialog_builder = new AlertDialog.Builder(this);
            dialog_builder.setView(select_device_dialog);
            SelectDeviceDialog = dialog_builder.create();
            SelectDeviceDialog.show();
            // The OK button only closes the dialog; the selection was already applied when a radio
            // button was tapped.
            ok_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SelectDeviceDialog.dismiss();
                }
            });
        }
    }

    /**
     * Appends an age to the header time: online devices show seconds or minutes since the last
     * connection, offline ones seconds, minutes, hours or days.
     */
    private void CHANGE_TIME(String date, String Online) {
        if (date != null) {
            Calendar mCal = Calendar.getInstance();
            // The date must match year/month/day hour:minute:second with slashes.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            Date connectionDate = null, nowDate = null;
            String age = "";
            try {
                connectionDate = dateFormat.parse(date);
                nowDate = mCal.getTime();
                Log.i("Tag", "date:" + connectionDate.toString());
                Log.i("Tag", "date2:" + nowDate.toString());
            } catch (ParseException ex) {
                ex.printStackTrace();
            }

            // The difference is in milliseconds and is divided down to whole seconds.
            long diff = nowDate.getTime() - connectionDate.getTime();
            long diffSeconds = diff / 1000;
            String timeString = time_text.getText().toString();
            // Online example: 125 s gives 125 / 60 = 2 minutes with the ago text; under 60 s the
            // seconds are shown.
            if (Online.equalsIgnoreCase("Y")) {
                if (diffSeconds < 60) {
                    age = "(" + (int) diffSeconds + getString(R.string.second) + getString(R.string.ago) + ")";
                } else {
                    age = "(" + (int) (diffSeconds / 60) + getString(R.string.min) + getString(R.string.ago) + ")";
                }
            } else {
                // Offline tiers: under 60 s shows seconds, under 3600 minutes, under 86400 hours,
                // otherwise days. Example: 7200 s gives 7200 / 3600 = 2 hours.
                if (diffSeconds < 60) {
                    age = "(" + getString(R.string.offline) + (int) diffSeconds + getString(R.string.second) + ")";
                } else if (diffSeconds > 59 && diffSeconds < 3600) {
                    age = "(" + getString(R.string.offline) + (int) (diffSeconds / 60) + getString(R.string.min) + ")";
                } else if (diffSeconds > 3599 && diffSeconds < 86400) {
                    age = "(" + getString(R.string.offline) + (int) (diffSeconds / 3600) + getString(R.string.hr2) + ")";
                } else {
                    age = "(" + getString(R.string.offline) + (int) (diffSeconds / 86400) + getString(R.string.day) + ")";
                }
            }

            // Splitting on the slash and joining the second and third parts drops the year, so
            // year/month/day time becomes month/day time.
            if (!TextUtils.isEmpty(timeString)) {
                String[] timeStringArr = timeString.split("/");
                if (timeStringArr.length >= 2) {
                    timeString = timeStringArr[1] + "/" + timeStringArr[2];
                }
            }

            // Both parts are wrapped in white font tags and rendered through Html.fromHtml.
            time_text.setText(Html.fromHtml("<font color=#ffffff>" + getString(R.string.last_connection) + timeString + "</font> <font color=#ffffff>" + age + "</font>"));
        }
    }

    /**
     * Returns the header to its no-device state: selection -1, cleared device fields, default
     * icons and zero readings.
     */
    private void clear_information() {
        currently_select.setVisibility(View.GONE);
        select_device = -1;
        app_static_variables.select_device = select_device;
        information_avatar.setImageDrawable(getResources().getDrawable(R.drawable.btn_start_location));
        Direction_image.setImageDrawable(null);
        // The low-power icon is an animation, so it is stopped before the static icon replaces it.
        if (low_power == 1) {
            AnimationDrawable Animation = (AnimationDrawable) electricity_icon.getDrawable();
            Animation.stop();
        }
        low_power = 0;
        electricity_icon.setImageDrawable(getResources().getDrawable(R.drawable.icon_electricity));
        satellite_image.setImageDrawable(getResources().getDrawable(R.drawable.btn_satellite));
        IMEI = null;
        name = null;
        lat = null;
        lng = null;
        TIME = "";
        DIR = "";
        Speed = "";
        Dist = "";
        Volt = "";
        CSQ = "";
        time_text.setText("");
        address_text.setText("");
        nikename_text.setText(getString(R.string.Current_Location));
        speed_text.setText("0 KM");
        distance_text.setText("0 M");
        electricity_text.setText("0 V");
        signal_text.setText("0");
        codr_text.setText("0,0");
    }

    /***************************************************************************************************************
     * 資訊更新。
     * position = 要更新的資訊位置。
     ***************************************************************************************************************/
    private void reflash_information(int position) {
        // ME and SHARE selections fill the header from the marker, so device data is read only for
        // a device selection.
        if(nowSelectInfoObj.type == ME){
            showMyLocationMarkerText();
            return;
        }
        else if(nowSelectInfoObj.type == SHARE){
            showShareMarkerText(nowSelectInfoObj);
            return;
        }
        final int positionChanged;
        // lat and lng still hold the values from the previous call because they are cleared just
        // below. positionChanged 0 means the device has not moved since then; no new address lookup
        // is started and the address text stays.
        if (device_lat[position].equals(lat) && device_lng[position].equals(lng)) {
            positionChanged = 0;
        } else {
            positionChanged = 1;
        }
        // The device's IMEI becomes the header IMEI, which the avatar button, the history button
        // and the icon lookup use.
        IMEI = device_imei[position];
        name = null;
        lat = null;
        lng = null;
        // The raw location data only decides whether there is anything to show; the values are
        // read from the parsed DeviceDetailObj.
        String locationData = DeviceOnlineData.getInstance().getLocationData(IMEI);
        GetJsonData jsonData = new GetJsonData();
        DeviceDetailObj obj = GetJsonData.parseOnlineDeviceData(IMEI);

        // With no location data the fields cleared above stay null and the header is left
        // unchanged.
        if(!TextUtils.isEmpty(locationData)) {
            name = obj.getNickName();
            lat = obj.getLat();
            lng = obj.getLng();
            TIME = obj.getLast_response_Time();
            DIR = obj.getDir();
            // Rounds the speed to one decimal: 12.345 × 10 = 123.45, rint gives 123, and 123 / 10
            // = 12.3.
            Speed = Double.toString(Math.rint(Double.parseDouble(obj.getSpeed()) * 10.0) / 10.0);
            // Parsing and printing again removes leading zeros, so "0042" becomes "42".
            Dist = Integer.toString(Integer.parseInt(obj.getDist()));
            Volt = obj.getVolt();
            CSQ = obj.getCSQ();
            // A voltage of 3.39 gives low_power 1 and the animated low-battery icon; 3.4 or more
            // gives 0.
            low_power = ((Double.parseDouble(Volt) < 3.4) ? 1 : 0);
            GPSStatus = obj.getGpsState();
            Online = obj.getOnline();
            Mode_Power = obj.SCNUM;
            Direction_image.setImageDrawable(getResources().getDrawable(R.drawable.direction_r_00));
            // The arrow is rotated by the direction in degrees only when the value is numeric.
            if (JavaCommon.isNumber(DIR)) {
                Direction_image.setRotation(Float.valueOf(DIR));
            }
            // A one-letter value names a built-in marker drawable; any longer value means a custom
            // photo saved as the IMEI followed by .png.
            String icon = getSharedPreferences(app_static_variables.Icon_Data_Preferences_Table, Context.MODE_PRIVATE).getString(IMEI, "A");
            if (icon.length() != 1) {
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // A sample size of 2 decodes the photo at half its width and height, a quarter
                    // of the pixels.
                    options.inSampleSize = 2;
                    information_avatar.setImageBitmap(BitmapFactory.decodeFile(BaseApplication.getDir() + IMEI + ".png", options));
                } catch (Exception e) {
                    information_avatar.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("big_a_dir_01", "drawable", getPackageName())));
                }
            } else {
                // The letter is lower-cased to form the drawable name, so "A" loads
                // map_default_marker_a.
                information_avatar.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("map_default_marker_" + icon.toLowerCase(), "drawable", getPackageName())));
            }


            if (low_power == 1) {
                electricity_icon.setImageDrawable(getResources().getDrawable(R.drawable.electricity_low_power));
                AnimationDrawable Animation = (AnimationDrawable) electricity_icon.getDrawable();
                Animation.start();
            } else {
                electricity_icon.setImageDrawable(getResources().getDrawable(R.drawable.icon_electricity));
            }

            // GPS state "A" shows the satellite icons; any other value shows the LBS icons.
            if (GPSStatus.equals("A")) {
                satellite_image.setImageDrawable(getResources().getDrawable(R.drawable.btn_satellite)); // 是否正在定位中(A=是，V=否) (GPS)
                currently_select.setImageDrawable(getResources().getDrawable(R.drawable.gps_select));
            } else {
                satellite_image.setImageDrawable(getResources().getDrawable(R.drawable.btn_lbs_satellite)); // 是否正在定位中(A=是，V=否) (GPS)
                currently_select.setImageDrawable(getResources().getDrawable(R.drawable.lbs_select));
            }

            // The plain time is set first because CHANGE_TIME reads the text back before adding
            // the age.
            time_text.setText(TIME);
            CHANGE_TIME(TIME, Online);
            String S_Mode = "";
            // An online device shows the online mode text; otherwise the SCNUM value picks a
            // group: 0 to 2, 3 to 4, or 9, and any other value adds no mode text.
            if (Online.equalsIgnoreCase("Y")) {
                S_Mode = getString(R.string.mode_y);
            } else if (Mode_Power.equals("0") || Mode_Power.equals("1") || Mode_Power.equals("2")) {
                S_Mode = getString(R.string.mode_0_1_2);
            } else if (Mode_Power.equals("3") || Mode_Power.equals("4")) {
                S_Mode = getString(R.string.mode_3_4);
            } else if (Mode_Power.equals("9")) {
                S_Mode = getString(R.string.mode_9);
            }
            nikename_text.setText(name + " " + S_Mode);
            speed_text.setText(Speed + " KM");
            distance_text.setText(Dist + " M");
            electricity_text.setText(Volt + " V");
            signal_text.setText(CSQ);
            // Shows the raw coordinate strings as received.
            codr_text.setText(lat + "," + lng);

            // Only when the position changed is the selection object updated and a reverse-geocode
            // started. The address shows the loading text until the lookup returns; a report without
            // a GPS fix (empty coordinates) has no address and shows none.
            if (positionChanged == 1) {
                nowSelectInfoObj.type = DEVICE;
                nowSelectInfoObj.nickName = name;
                nowSelectInfoObj.time = TIME;
                if (TextUtils.isEmpty(lat) || TextUtils.isEmpty(lng)) {
                    address_text.setText(null);
                    return;
                }
                address_text.setText(getString(R.string.Address_Loading));
                geoLatLngToAddressAsyncTask = new GeoLatLngToAddressAsyncTask(this, Double.parseDouble(lat),  Double.parseDouble(lng)) {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void getReturnAddress() {
                        // The activity is cleared from app_static_variables in onDestroy, so a
                        // late geocode result does not write into a destroyed screen.
                        if (app_static_variables.get_app() == null) {
                            return;
                        }

                        // The address is stored on the selection object as well as shown.
                        nowSelectInfoObj.address = returnAddress;
                        address_text.setText(null);
                        address_text.setText(returnAddress);
                    }
                };
                geoLatLngToAddressAsyncTask.execute();
            }
        }
    }

    /**
     * Starts the broadcast chain only when it is idle or after more than 50 calls. Example: with
     * the chain running, calls 2 to 51 only raise the count, and the 52nd call sees 51 > 50 and
     * starts a new chain.
     */
    public void Broadcast_start() {
        Log.e("SuperTracker","Broadcast_start狀態為");
        if (Broadcast_start == false || Broadcast_count > 50) {
            Broadcast_count = 0;
            Broadcast_start = true;
            Broadcast_handler.postDelayed(StartBroadcast_runnable, 0);
        }
        Broadcast_count++;
    }

    /**
     * Leaving the main screen needs confirmation; OK stops the broadcast, cleanup and counter
     * chains and finishes, and onDestroy then does the rest of the cleanup.
     */
    @Override
    public void onBackPressed() {
        // Cancel only closes the dialog.
        new android.app.AlertDialog.Builder(this).setTitle(getString(R.string.Warning))
                .setMessage(getString(R.string.Are_you_sure_to_quit_from_the_system))
                .setNeutralButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        logout = false;
                        Broadcast_handler.removeCallbacks(Broadcast_runnable);
                        delete_handler.removeCallbacks(delete_runnable);
                        refrashHandler.removeCallbacks(refrashTimeRunnable);
                        finish();
                    }
                }).setNegativeButton(getString(R.string.Cancel), null).create().show();
    }

    /**
     * Same shutdown as the back button's OK, without asking.
     */
    public void close_activity() {
        logout = false;
        Broadcast_handler.removeCallbacks(Broadcast_runnable);
        delete_handler.removeCallbacks(delete_runnable);
        refrashHandler.removeCallbacks(refrashTimeRunnable);
        finish();
    }

    /**
     * Fetches the full landmark list and stores it with its update time in the
     * CustomLocationMarkStruct singleton; a failed call leaves the stored list as it was.
     */
    private void getCustomLocationMarkList() {
        HttpRequest request = HttpRequest.getInstance();
        request.init(Super_trackerActivity.this);
        request.getGetLandmark();
        Call<JsonObject.HttpsRequestLandmarkResponse> call = request.getAPI().getLandmark(request.getGetLandmark());
        call.enqueue(new retrofit2.Callback<JsonObject.HttpsRequestLandmarkResponse>() {
            @Override
            public void onResponse(Call<JsonObject.HttpsRequestLandmarkResponse> call, Response<JsonObject.HttpsRequestLandmarkResponse> response) {
                // A response without a body changes nothing.
                if (response.body() != null) {
                    Log.v("Landmark", response.body().toString());
                    CustomLocationMarkStruct mstruct = CustomLocationMarkStruct.getInstance();
                    mstruct.setServerLandmarkList(response.body().getRESULT());
                    mstruct.setServerLASTUPDATE(response.body().getLASTUPDATE());
                }
            }

            @Override
            public void onFailure(Call<JsonObject.HttpsRequestLandmarkResponse> call, Throwable t) {

            }
        });
    }

    /**
     * Asks only for the server's landmark update time and fetches the full list when it differs
     * from the stored time, when no time is stored yet, or when the response has no body.
     */
    private void getCustomLocationUpdateTime() {
        HttpRequest request = HttpRequest.getInstance();
        request.init(Super_trackerActivity.this);
        request.getGetLandmark();
        Call<JsonObject.HttpsRequestLandmarkResponse> call = request.getAPI().getLandmarkUpdateTime(request.getGetLandmark());
        call.enqueue(new retrofit2.Callback<JsonObject.HttpsRequestLandmarkResponse>() {
            @Override
            public void onResponse(Call<JsonObject.HttpsRequestLandmarkResponse> call, Response<JsonObject.HttpsRequestLandmarkResponse> response) {
                if (response.body() != null) {
                    Log.v("Landmar Time", response.body().toString());
                    // If new update time != local server update time
                    CustomLocationMarkStruct mstruct = CustomLocationMarkStruct.getInstance();
                    try {
                        // The stored time is compared with equals, so any change of value triggers
                        // a new download.
                        if (!mstruct.getServerLASTUPDATE().equals(response.body().getLASTUPDATE())) {
                            getCustomLocationMarkList();
                        }
                    } catch (Exception e) {
                        // The local update time is not set yet
                        getCustomLocationMarkList();
                    }
                } else {
                    // A response without a body also leads to a full download.
                    getCustomLocationMarkList();
                }
            }

            @Override
            public void onFailure(Call<JsonObject.HttpsRequestLandmarkResponse> call, Throwable t) {

            }
        });
    }

    /**
     * Called from the broadcast worker thread and from onResume, so all marker work is posted to
     * the UI thread.
     */
    private void addLandmarkonMap() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A missing server list is replaced by an empty one so the loops below can run.
                if(CustomLocationMarkStruct.getInstance().getServerLandmarkList() == null){
                    CustomLocationMarkStruct.getInstance().setServerLandmarkList(new ArrayList<JsonObject.Landmark>());
                }

                if(landmMarkerViews == null){
                    landmMarkerViews = new ArrayList<MyLocationMarker>();
                }
                // Adds a marker for each landmark not yet shown, matched by the string form of its
                // position; a landmark at a known position whose name changed gets its marker
                // removed and added again with the new image.
                for (JsonObject.Landmark serverLandmark : CustomLocationMarkStruct.getInstance().getServerLandmarkList()) {
                    boolean isInView = false;
                    // The coordinate is a "lat,lng" string split at the comma.
                    String[] geoPoints = serverLandmark.getMARK_COORDINATE().split(",");
                    LatLng latlng = new LatLng(Double.parseDouble(geoPoints[0]), Double.parseDouble(geoPoints[1]));
                    Log.v("LANDMARK", "landmark.getMARK_NAME():" + serverLandmark.getMARK_NAME());
                    MyLocationMarker myLocationMarker = new MyLocationMarker(Super_trackerActivity.this, serverLandmark.getMARK_NAME(), R.drawable.landmark_color, R.color.landmarktextcolor);
                    View markerView = myLocationMarker.start();
                    MarkerOptions options = new MarkerOptions();
                    options.icon(BitmapDescriptorFactory.fromBitmap(PhotoCommon.fromViewToBitmap(Super_trackerActivity.this, markerView)));
                    options.position(latlng);
                    options.anchor(0.5f,0.5f);
                    for (MyLocationMarker mView : landmMarkerViews) {
                        if (String.valueOf(mView.getMarker().getPosition())
                                .equals(String.valueOf(options.getPosition()))) {
                            isInView = true;
                            // In view: check for updates
                            if (!myLocationMarker.getText().equals(mView.getText())) {
                                // track if text modified!
                                mView.setText(myLocationMarker.getText());
                                mView.getMarker().remove();
                                mView.setMarker(null);
                                mView.setMarker(google_mapview.addMarker(options));
                            }
                            break;
                        }
                    }

                    // A landmark at a new position gets a wrapper and marker of its own.
                    if (!isInView) {
                        // just add it!
                        myLocationMarker.setMarker(google_mapview.addMarker(options));
                        landmMarkerViews.add(myLocationMarker);
                    }

                }

                Log.v("LANDMARK", "landmMarkers.size():" + landmMarkerViews.size() + ",ServerLandmarkList:" + CustomLocationMarkStruct.getInstance().getServerLandmarkList().size());

                try {
                    // Stale markers are only searched for when the shown count differs from the
                    // server count.
                    if (landmMarkerViews.size() != CustomLocationMarkStruct.getInstance().getServerLandmarkList().size()) {
                        // Iterates over a copy so entries can be removed from landmMarkerViews
                        // during the loop.
                        for (MyLocationMarker myLocationMarker : new ArrayList<>(landmMarkerViews)) {
                            boolean inServerList = false;
                            for (JsonObject.Landmark serverLandmark : CustomLocationMarkStruct.getInstance().getServerLandmarkList()) {

                                String[] geoPoints = serverLandmark.getMARK_COORDINATE().split(",");
                                LatLng latlng = new LatLng(Double.parseDouble(geoPoints[0]), Double.parseDouble(geoPoints[1]));

                                if (String.valueOf(myLocationMarker.getMarker().getPosition()).equals(String.valueOf(latlng))) {
                                    // Already in list
                                    inServerList = true;
                                    break;
                                }
                            }
                            // remove it
                            if (!inServerList) {
                                myLocationMarker.getMarker().remove();
                                landmMarkerViews.remove(myLocationMarker);
                            }
                        }
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Runs on the UI thread and removes every landmark marker from the map.
     */
    private void deleALLmark() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (landmMarkerViews != null) {
                        for (MyLocationMarker mm : landmMarkerViews) {
                            mm.getMarker().remove();
                            landmMarkerViews.remove(null);
                        }
                    }
                    // Setting the list to null makes the next addLandmarkonMap build a new list
                    // and add every landmark again.
                    landmMarkerViews = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs eight seconds after the chain reports its end; only then can Broadcast_start begin a
     * new chain without the count limit.
     */
    private void Broadcast_end() {
        Log.e("SuperTracker","Broadcast結束刷新");
        Broadcast_start = false;
    }

    /**
     * Slides the bottom bar and some map buttons out with 500 ms translate animations and, when
     * each ends, moves the view to its new position, because a view animation only changes where
     * the view is drawn.
     */
    private void lift_down_taphost() {
        Animation lift_down_animation;
        if (app_static_variables.get_Equipment().equals("phone")) {
            // Phone moves down by 100 units scaled by Judge_Proportion_y, other equipment moves
            // right by 65 units scaled by Judge_Proportion_x.
            lift_down_animation = new TranslateAnimation(0, 0, 0, (float) LEO_picture_operations.Judge_Proportion_y() * 100);
        } else {
            lift_down_animation = new TranslateAnimation(0, (float) LEO_picture_operations.Judge_Proportion_x() * 65, 0, 0);
        }
        lift_down_animation.setDuration(500);
        lift_down_animation.setFillAfter(true);
        lift_down_animation.setRepeatCount(0);
        lift_down_animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                Log.i("Tag", "onAnimationStart");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The bar is re-laid out at its final spot: on a phone y 680 + 100 = 780,
                // otherwise x 719 + 65 = 784.
                tap_host_Layout.clearAnimation();
                if (app_static_variables.get_Equipment().equals("phone")) {
                    LEO_picture_operations.Restore_layout(480, 123, 0, 780, tap_host_Layout);
                    lift_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_up));
                } else {
                    LEO_picture_operations.Restore_layout(83, 480, 784, 0, tap_host_Layout);
                    lift_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_left));
                }
                lift_lock = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Layers button on a phone moves by 95 units to match the restore at y 615 + 95 = 710.
        tap_host_Layout.requestLayout();
        tap_host_Layout.setAnimation(lift_down_animation);
        if (app_static_variables.get_Equipment().equals("phone")) {
            Animation layers_animation = new TranslateAnimation(0, 0, 0, (float) LEO_picture_operations.Judge_Proportion_y() * 95);
            layers_animation.setDuration(500);
            layers_animation.setRepeatCount(0);
            layers_animation.setFillAfter(true);
            layers_animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    Log.i("Tag", "onAnimationStart");
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    Layers_switch_button.clearAnimation();
                    if (app_static_variables.get_Equipment().equals("phone"))
                        LEO_picture_operations.Restore_view(60, 60, 5, 710, Layers_switch_button);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            Layers_switch_button.requestLayout();
            Layers_switch_button.setAnimation(layers_animation);
        }
        // Only non-phone layouts move the device select button, from x 675 to 675 + 65 = 740.
        if (app_static_variables.get_Equipment().equals("pad")) {
            Animation select_animation = new TranslateAnimation(0, (float) LEO_picture_operations.Judge_Proportion_x() * 65, 0, 0);
            select_animation.setDuration(500);
            select_animation.setRepeatCount(0);
            select_animation.setFillAfter(true);
            select_animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    Log.i("Tag", "onAnimationStart");
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    select_device_button.clearAnimation();
                    if (app_static_variables.get_Equipment().equals("pad"))
                        LEO_picture_operations.Restore_view(40, 40, 740, 120, select_device_button);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            select_device_button.requestLayout();
            select_device_button.setAnimation(select_animation);
        }
        // History button: phone y 615 + 95 = 710, other x 675 + 65 = 740.
        Animation time_animation;
        if (app_static_variables.get_Equipment().equals("phone")) {
            time_animation = new TranslateAnimation(0, 0, 0, (float) LEO_picture_operations.Judge_Proportion_y() * 95);
        } else {
            time_animation = new TranslateAnimation(0, (float) LEO_picture_operations.Judge_Proportion_x() * 65, 0, 0);
        }
        time_animation.setDuration(500);
        time_animation.setRepeatCount(0);
        time_animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                history_button.clearAnimation();
                if (app_static_variables.get_Equipment().equals("phone")) {
                    LEO_picture_operations.Restore_view(60, 60, 415, 710, history_button);
                } else {
                    LEO_picture_operations.Restore_view(40, 40, 740, 440, history_button);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        history_button.requestLayout();
        history_button.setAnimation(time_animation);
        time_animation.startNow();
    }

    /**
     * Reverses lift_down_taphost with the same distances negated and restores each view to the
     * position LocationViews set, for example the phone bar from 780 back to 680.
     */
    private void lift_up_taphost() {
        Animation lift_up_animation;
        if (app_static_variables.get_Equipment().equals("phone")) {
            lift_up_animation = new TranslateAnimation(0, 0, 0, -(float) LEO_picture_operations.Judge_Proportion_y() * 100);
        } else {
            lift_up_animation = new TranslateAnimation(0, -(float) LEO_picture_operations.Judge_Proportion_x() * 65, 0, 0);
        }
        lift_up_animation.setDuration(500);
        lift_up_animation.setFillAfter(true);
        lift_up_animation.setRepeatCount(0);
        lift_up_animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                tap_host_Layout.clearAnimation();
                if (app_static_variables.get_Equipment().equals("phone")) {
                    // lift_lock is released only after the bar is back, matching the lift button
                    // handler.
                    LEO_picture_operations.Restore_layout(480, 123, 0, 680, tap_host_Layout);
                    lift_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_down));
                } else {
                    LEO_picture_operations.Restore_layout(83, 480, 719, 0, tap_host_Layout);
                    lift_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_right));
                }
                lift_lock = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        tap_host_Layout.requestLayout();
        tap_host_Layout.setAnimation(lift_up_animation);

        if (app_static_variables.get_Equipment().equals("phone")) {
            Animation layers_animation = new TranslateAnimation(0, 0, 0, -(float) LEO_picture_operations.Judge_Proportion_y() * 95);
            layers_animation.setDuration(500);
            layers_animation.setFillAfter(true);
            layers_animation.setRepeatCount(0);
            layers_animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    Layers_switch_button.clearAnimation();
                    if (app_static_variables.get_Equipment().equals("phone"))
                        LEO_picture_operations.Restore_view(60, 60, 5, 615, Layers_switch_button);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            Layers_switch_button.requestLayout();
            Layers_switch_button.setAnimation(layers_animation);
        }
        if (app_static_variables.get_Equipment().equals("pad")) {
            Animation select_animation = new TranslateAnimation(0, -(float) LEO_picture_operations.Judge_Proportion_x() * 65, 0, 0);
            select_animation.setDuration(500);
            select_animation.setRepeatCount(0);
            select_animation.setFillAfter(true);
            select_animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    select_device_button.clearAnimation();
                    if (app_static_variables.get_Equipment().equals("pad"))
                        LEO_picture_operations.Restore_view(40, 40, 675, 120, select_device_button);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            select_device_button.requestLayout();
            select_device_button.setAnimation(select_animation);
        }
        Animation time_animation;
        if (app_static_variables.get_Equipment().equals("phone")) {
            time_animation = new TranslateAnimation(0, 0, 0, -(float) LEO_picture_operations.Judge_Proportion_y() * 95);
        } else {
            time_animation = new TranslateAnimation(0, -(float) LEO_picture_operations.Judge_Proportion_x() * 65, 0, 0);
        }
        time_animation.setDuration(500);
        time_animation.setFillAfter(true);
        time_animation.setRepeatCount(0);
        time_animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                history_button.clearAnimation();
                if (app_static_variables.get_Equipment().equals("phone")) {
                    LEO_picture_operations.Restore_view(60, 60, 415, 615, history_button);
                } else {
                    LEO_picture_operations.Restore_view(40, 40, 675, 440, history_button);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        history_button.requestLayout();
        history_button.setAnimation(time_animation);
        time_animation.startNow();
    }

    /**
     * Only results that were not cancelled are handled, so backing out of a screen changes nothing
     * here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_CANCELED) {
            // Settings result: redraws the bottom bar and removes every share marker when sharing
            // is off in preferences.
            if(requestCode == 4){
                checkBottomUI();
                ShareLocationPreferencesCommon shareLocationPreferencesCommon = new ShareLocationPreferencesCommon(BaseApplication.getContext());
                // 如果設定中沒有打開分享資料, 取消原本地圖上顯示的分享資料
                if(shareLocationPreferencesCommon.getShareStatus() == false){
                    if(shareLocationMarkers != null) {
                        for (Marker marker : shareLocationMarkers) {
                            marker.remove();
                        }
                        shareLocationMarkers.clear();
                    }
                }
            }
            // Account result only redraws the bottom bar.
            if (requestCode == 7) {
                checkBottomUI();
            }
            // Request 5 restores the saved camera only when the result is not RESULT_OK.
            if (requestCode == 5 && resultCode != RESULT_OK) {
                MapCommon.changeCamera(google_mapview, Lastpoint.latitude, Lastpoint.longitude, Lastzoom, true);
            }
            // Request 6 follows the stored page: the map tab hides the record overlay, any other
            // page shows it.
            if (requestCode == 6) {
                if (app_static_variables.get_page().equals("map")) {
                    tap_host_map_button.setImageDrawable(getResources().getDrawable(R.drawable.btn_map_on));
                    tap_host_record_button.setImageDrawable(getResources().getDrawable(R.drawable.btn_record));
                    tap_host_account2_button.setImageDrawable(getResources().getDrawable(R.drawable.btn_account2));
                    record_layout.setVisibility(View.GONE);
                } else {
                    tap_host_map_button.setImageDrawable(getResources().getDrawable(R.drawable.btn_map));
                    tap_host_record_button.setImageDrawable(getResources().getDrawable(R.drawable.btn_record_on));
                    tap_host_account2_button.setImageDrawable(getResources().getDrawable(R.drawable.btn_account2));
                    record_layout.setVisibility(View.VISIBLE);
                }
            }
            // Request 1 re-reads the selected device's row from SQLite: column 14 of its add-point
            // row must be "ON" for the header to refresh; otherwise, or with no rows, the header
            // is cleared.
            if (requestCode == 1) {
                if (select_device == -1) {
                    clear_information();
                } else {
                    SQL_lite SQL = SQL_lite.Instance();
                    Cursor cursor = SQL.get_IMEI();
                    if (cursor.getCount() != 0) {
                        cursor.moveToPosition(select_device);
                        Cursor cursor2 = SQL.get_addpoint(cursor.getString(0));
                        cursor2.moveToFirst();
                        String online = cursor2.getString(14);
                        cursor2.close();
                        SQL.close();
                        if (online.equals("ON")) {
                            reflash_information(select_device);
                        } else {
                            clear_information();
                        }
                    } else {
                        clear_information();
                        SQL.close();
                    }
                }
                checkBottomUI();
            }
            // History result: refreshes the header, restores the saved camera and re-applies the
            // map type chosen before leaving.
            if (requestCode == 9) {
                reflash_information(select_device);
                MapCommon.changeCamera(google_mapview, Lastpoint.latitude, Lastpoint.longitude, Lastzoom, true);
                if (Satellite == 0) {
                    google_mapview.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                } else {
                    google_mapview.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                }
            }
            if (requestCode == 11) {
                MapCommon.changeCamera(google_mapview, Lastpoint.latitude, Lastpoint.longitude, Lastzoom, true);
                if (Satellite == 0) {
                    google_mapview.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                } else {
                    google_mapview.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                }
            }
            // Only RESULT_OK refreshes the header and re-centres on the device, keeping the
            // current zoom; a device without a position ("null") is left as it is.
            if (requestCode == 18 && resultCode == RESULT_OK && !device_lat[select_device].equals("null")) {
                reflash_information(select_device);
                mappoint = new LatLng(Double.parseDouble(device_lat[select_device]), Double.parseDouble(device_lng[select_device]));
                MapCommon.changeCamera(google_mapview, mappoint.latitude, mappoint.longitude, google_mapview.getCameraPosition().zoom, true);
            }
        }
    }

    /**
     * Sets the bottom tab icons and record overlay from the stored page: "map", "record", or
     * anything else for the account tab.
     */
    private void checkBottomUI() {
        if (app_static_variables.get_page().equals("map")) { // 設定地圖按鈕及位置
            tap_host_map_button.setImageDrawable(getResources().getDrawable(R.drawable.btn_map_on));
            tap_host_record_button.setImageDrawable(getResources().getDrawable(R.drawable.btn_record));
            tap_host_account2_button.setImageDrawable(getResources().getDrawable(R.drawable.btn_account2));
            record_layout.setVisibility(View.GONE);
        } else if (app_static_variables.get_page().equals("record")) { // 顯示紀錄內容
            tap_host_map_button.setImageDrawable(getResources().getDrawable(R.drawable.btn_map));
            tap_host_record_button.setImageDrawable(getResources().getDrawable(R.drawable.btn_record_on));
            tap_host_account2_button.setImageDrawable(getResources().getDrawable(R.drawable.btn_account2));
            record_layout.setVisibility(View.VISIBLE);
        } else { // 設定帳號按鈕及位置
            tap_host_map_button.setImageDrawable(getResources().getDrawable(R.drawable.btn_map));
            tap_host_record_button.setImageDrawable(getResources().getDrawable(R.drawable.btn_record));
            tap_host_account2_button.setImageDrawable(getResources().getDrawable(R.drawable.btn_account2_on));
            record_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the record page from every stored broadcast row, newest text first.
     */
    private void read_all_Broadcast() {
        SQL_lite SQL = SQL_lite.Instance();
        Cursor cursor = SQL.get_all_Broadcast();
        if (cursor != null) {
            cursor.moveToFirst();
            for (int count = 0; count < cursor.getCount(); count++) {
                String latitude, longitude;
                // Column 7 "A" means a GPS fix: columns 4 and 6 hold the values and columns 3 and
                // 5 the hemispheres, so "S" with "22.5" gives "-22.5"; otherwise the LBS
                // coordinates in columns 8 and 9 are used.
                if (cursor.getString(7).equals("A")) {
                    if (cursor.getString(3).equals("S")) {
                        latitude = "-" + cursor.getString(4);
                    } else {
                        latitude = cursor.getString(4);
                    }
                    if (cursor.getString(5).equals("W")) {
                        longitude = "-" + cursor.getString(6);
                    } else {
                        longitude = cursor.getString(6);
                    }
                } else {
                    latitude = cursor.getString(8);
                    longitude = cursor.getString(9);
                }
                // Phone layout puts the time on its own line, other layouts keep it on the same
                // line.
                String change_broadcast = null;
                if (app_static_variables.get_Equipment().equals("phone")) {
                    change_broadcast = "[" + cursor.getString(14) + "]\n" + cursor.getString(1) + "->" + cursor.getString(2) + " (" + latitude + "," + longitude + ")\n" + getString(R.string.Speed) + "=" + cursor.getString(10) + "KM " + getString(R.string.Distance) + "=" + Integer.parseInt((cursor.getString(11))) + "M " + getString(R.string.Voltage) + "=" + cursor.getString(12) + "V " + getString(R.string.Signal) + "=" + cursor.getString(13);
                } else {
                    change_broadcast = "[" + cursor.getString(14) + "] " + cursor.getString(1) + " -> " + cursor.getString(2) + " (" + latitude + "," + longitude + ")\n" + getString(R.string.Speed) + "=" + cursor.getString(10) + "KM " + getString(R.string.Distance) + "=" + Integer.parseInt((cursor.getString(11))) + "M " + getString(R.string.Voltage) + "=" + cursor.getString(12) + "V " + getString(R.string.Signal) + "=" + cursor.getString(13);
                }
                // Once the record text reaches 1800 characters it starts again from only the
                // newest entry; below that each entry is put in front of the existing text.
                if (record_text.getText().toString().length() >= 1800) {
                    record_text.setText(null);
                    record_text.setText(change_broadcast + "\n\n");
                } else {
                    record_text.setText(change_broadcast + "\n\n" + record_text.getText());
                }
                cursor.moveToNext();
            }
            cursor.close();
        }
        SQL.close();
    }

    /**
     * Deregisters the client over SOAP, then clears the stored account and password and opens the
     * login screen; a failed call only does this for an automatic logout.
     */
    public void logout(boolean isAutoLogout, String autoLogoutMsg) {
        // Set first so onDestroy, which follows finish, does not kill the process while the login
        // screen opens.
        logout = true;
        SoapApiProperty soapApiProperty = new SoapApiProperty(this);
        HashMap<String, Object> propertyMap = soapApiProperty.ClientDeregistration();
        new SoapAPI.Get(
                Super_trackerActivity.this,
                "ClientDeregistration",
                propertyMap,
                new SoapAPI.SoapApiAsyncResponse() {
                    @Override
                    public void onProcessSucceeded(String baseUrl, String name, String response, String result, String nameSpace) {
                        Log.d("SoapTest", "Function: " + name);
                        Log.d("SoapTest", "Response: " + response);
                        Log.d("SoapTest", "Result: " + result.toString());

                        SharedPreferences sp = getSharedPreferences(app_static_variables.LOGIN_INFO, Context.MODE_PRIVATE);
                        sp.edit().putString(app_static_variables.LOGIN_INFO_ACCOUNT, null).apply();
                        sp.edit().putString(app_static_variables.LOGIN_INFO_PASSWORD, null).apply();
                        Intent intent = new Intent().setClass(Super_trackerActivity.this,login_activity.class);
                        // Only an automatic logout passes its message to the login screen under
                        // "showAutoLogout".
                        if(isAutoLogout) {
                            intent.putExtras(getBundle(autoLogoutMsg));
                        }
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onProcessFailed(
                            String baseUrl, String name, String error, String response, String result, String nameSpace) {
                        Log.d("SoapTest", "Function: " + name);
                        Log.d("SoapTest", "Error: " + error);
                        Log.d("SoapTest", "Response: " + response);
                        Log.d("SoapTest", "Result: " + result.toString());
                        checkIsFromClick(isAutoLogout, autoLogoutMsg);
                    }

                    @Override
                    public void onProcessException(String baseUrl) {
                        checkIsFromClick(isAutoLogout, autoLogoutMsg);
                    }

                    // A manual logout that fails leaves the user on this screen and logged in.
                    private void checkIsFromClick(boolean isAutoLogout, String autoLogoutMsg){
                        if(isAutoLogout) {
                            SharedPreferences sp = getSharedPreferences(app_static_variables.LOGIN_INFO, Context.MODE_PRIVATE);
                            sp.edit().putString(app_static_variables.LOGIN_INFO_ACCOUNT, null).apply();
                            sp.edit().putString(app_static_variables.LOGIN_INFO_PASSWORD, null).apply();
                            Intent intent = new Intent().setClass(Super_trackerActivity.this,login_activity.class);
                            intent.putExtras(getBundle(autoLogoutMsg));
                            startActivity(intent);
                            finish();
                        }
                    }

                    private Bundle getBundle(String autoLogoutMsg){
                        Bundle bundle = new Bundle();
                        bundle.putString("showAutoLogout", autoLogoutMsg);
                        return bundle;
                    }
                }
        ).execute();
    }

    /**
     * Cleanup only runs while this activity is registered in app_static_variables; afterwards the
     * process is killed unless a language change or a logout is finishing this screen.
     */
    @Override
    protected void onDestroy() {
        if (app_static_variables.get_app() != null) {
            // The close-all broadcast is sent before this activity's own receiver is unregistered.
            app_static_variables.get_app().getApplicationContext().sendBroadcast(new Intent(app_static_variables.CLOSE_ALL_ACTIVTY_ACTION_FINISH));
            unregisterReceiver(m_close_all_activity_BroadcastReceiver);
            stopService(new Intent(Super_trackerActivity.this, Prevent_recovery_Service.class));

            // Clears stored broadcasts and passes the current time to del_all_device before the
            // chains are removed.
            SQL_lite SQL = SQL_lite.Instance();
            SQL.clear_Broadcast();
            SimpleDateFormat curDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss"); //獲取當前時間
            Calendar mCal = Calendar.getInstance();
            String curDate = curDateFormat.format(mCal.getTime());
            SQL.del_all_device(curDate);
            SQL.close();

            // All four chains are removed so no runnable posts work after the views are torn down.
            handler.removeCallbacks(addpoint_runnable);
            refrashHandler.removeCallbacks(refrashTimeRunnable);
            Broadcast_handler.removeCallbacks(Broadcast_runnable);
            delete_handler.removeCallbacks(delete_runnable);
            information_avatar.setImageDrawable(null);
            Direction_image.setImageDrawable(null);
            satellite_image.setImageDrawable(null);
            AbsoluteLayout main_layout = findViewById(R.id.main_layout);
            main_layout.removeAllViews();
            app_static_variables.first_load = false;
        }
        // The process kill happens after super.onDestroy, and only when neither a language change
        // nor a logout is in progress.
        super.onDestroy();
        if (app_static_variables.setting_language == false) {
            if (logout == false) {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
        // Clearing the app reference is what the runnables and callbacks check to stop their work.
        app_static_variables.set_app(null);
        app_static_variables.setting_language = false;
    }

    // 讀取一筆廣播資料並排程下一次讀取
    private class Broadcast_Thread extends Thread {
        /**
         * Runs on a worker thread: refreshes landmarks, reads one broadcast row, posts its text to
         * mHandler as message 1 and schedules the next run; with no row or on any exception it
         * posts message 2, which ends the chain.
         */
        @Override
        public void run() {
            Log.e("SuperTracker","Broadcast刷新中");
            // Checks the landmark update time on every tick, then shows or removes landmarks by
            // the display preference.
            getCustomLocationUpdateTime();
            DevicePreferencesCommon devicePreferencesCommon = new DevicePreferencesCommon(getApplicationContext());
            if(devicePreferencesCommon.getDISPLAYLANDMARK()) {
                addLandmarkonMap();
            }else{
                deleALLmark();
            }

            Cursor cursor = null;
            SQL_lite sql = null;
            // The app reference is null after onDestroy, and returning here ends the chain without
            // any message.
            try {
                if (app_static_variables.get_app() == null) {
                    return;
                }
                sql = SQL_lite.Instance();
                cursor = sql.getBroadcast();
                if (cursor != null) {
                    cursor.moveToFirst();
                    String latitude, longitude;
                    // Same coordinate rule as read_all_Broadcast: a GPS fix uses the hemisphere
                    // letters, otherwise the LBS columns.
                    if (cursor.getString(7).equals("A")) {
                        if (cursor.getString(3).equals("S")) {
                            latitude = "-" + cursor.getString(4);
                        } else {
                            latitude = cursor.getString(4);
                        }
                        if (cursor.getString(5).equals("W")) {
                            longitude = "-" + cursor.getString(6);
                        } else {
                            longitude = cursor.getString(6);
                        }
                    } else {
                        latitude = cursor.getString(8);
                        longitude = cursor.getString(9);
                    }
                    Date curDate = new Date(System.currentTimeMillis()); //獲取當前時間
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    // The message text has three parts joined by "||": the record entry, the
                    // coordinates for the ticker and the IMEI that mHandler compares with the
                    // selected one.
                    Message msg = Message.obtain(mHandler);
                    msg.what = 1;
                    if (app_static_variables.get_Equipment().equals("phone")) {
                        msg.obj = "[" + format.format(curDate) + "]\n" + cursor.getString(1) + "->" + cursor.getString(2) + " (" + latitude + "," + longitude + ")\n" + getString(R.string.Speed) + "=" + cursor.getString(10) + "KM " + getString(R.string.Distance) + "=" + Integer.parseInt((cursor.getString(11))) + "M " + getString(R.string.Voltage) + "=" + cursor.getString(12) + "V " + getString(R.string.Signal) + "=" + cursor.getString(13) + "||" + latitude + " , " + longitude + "||" + cursor.getString(cursor.getColumnIndex("IMEI"));
                    } else {
                        msg.obj = "[" + format.format(curDate) + "] " + cursor.getString(1) + " -> " + cursor.getString(2) + " (" + latitude + "," + longitude + ")\n" + getString(R.string.Speed) + "=" + cursor.getString(10) + "KM " + getString(R.string.Distance) + "=" + Integer.parseInt((cursor.getString(11))) + "M " + getString(R.string.Voltage) + "=" + cursor.getString(12) + "V " + getString(R.string.Signal) + "=" + cursor.getString(13) + "||" + latitude + " , " + longitude + "||" + cursor.getString(cursor.getColumnIndex("IMEI"));
                    }
                    mHandler.sendMessage(msg);
                    cursor.close();
                    cursor = null;
                    // The delay spreads about 15 s over all devices, kept between 800 and 3000 ms.
                    // Examples: 3 devices give 5000, capped to 3000; 10 give 1500; 30 give 500,
                    // raised to 800.
                    int count_down;
                    if (device_imei != null) {
                        if (device_imei.length == 0) {
                            count_down = 15000;
                        } else {
                            count_down = 15000 / device_imei.length;
                        }
                        if (count_down > 3000) {
                            count_down = 3000;
                        }
                        if (count_down < 800) {
                            count_down = 800;
                        }
                        // With device_imei still null, message 2 is sent instead and the chain
                        // ends.
                        Broadcast_handler.postDelayed(Broadcast_runnable, count_down);
                    } else {
                        Message endMsg = Message.obtain(mHandler);
                        endMsg.what = 2;
                        mHandler.sendMessage(endMsg);
                    }
                } else {
                    Message msg = Message.obtain(mHandler);
                    msg.what = 2;
                    mHandler.sendMessage(msg);
                }
                // The normal path closes its connection and returns, skipping the exception
                // fallback below.
                sql.close();
                return;
            } catch (Exception e) {
            }
            // Reached only after an exception: closes what is open and ends the chain with message
            // 2.
            if (cursor != null) {
                cursor.close();
            }
            if (sql != null) {
                sql.close();
            }

            Message msg = Message.obtain(mHandler);
            msg.what = 2;
            mHandler.sendMessage(msg);

        }
    }

    /**
     * Seconds since the counter started, shown in refrashTimeTv; it stops rising at 5 and
     * startUpdateMapData resets it to 0.
     */
    public int refrashInt = 0;
    /**
     * Reposts itself every 1000 ms until refrashHandler's callbacks are removed.
     */
    Runnable refrashTimeRunnable = new Runnable() {
        @Override
        public void run() {
            // Example: after 7 ticks the value shown is 5, because only the first five ticks
            // increment it.
            if(refrashInt < 5){
                refrashInt++;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refrashTimeTv.setText(String.valueOf(refrashInt));
                }
            });
            refrashHandler.postDelayed(refrashTimeRunnable, 1000);
        }
    };

    /*************************************************************************************************************
     * 這裡是Thread時間刷新功能。
     ***************************************************************************************************************/
    Runnable addpoint_runnable = new Runnable() //Google_mapview更新座標
    {
        // Each tick starts the background load and reposts itself after the stored refresh period;
        // once the activity is cleared from app_static_variables it stops reposting.
        public void run() {
            if (app_static_variables.get_app() == null) {
                return;
            }

            Intent intent = new Intent(Super_trackerActivity.this, load_data.class);
            load_data.runIntentInService(Super_trackerActivity.this, intent);
            // The period is read again every tick, so a changed refresh setting applies from the
            // next run.
            SQL_lite SQL = SQL_lite.Instance();
            handler.postDelayed(addpoint_runnable, SQL.get_reflash_time() * 1000); //設定遞迴時間。
            SQL.close();
        }
    };

    /**
     * Starts a cleanup thread and repeats every 86400000 ms, which is 24 hours.
     */
    Runnable delete_runnable = new Runnable() {
        public void run() {
            new delete_Thread().start();
            delete_handler.postDelayed(delete_runnable, 86400000); //設定遞迴時間。
        }
    };
    /**
     * The broadcast chain only starts once the map exists; the first worker thread starts 100 ms
     * later.
     */
    Runnable StartBroadcast_runnable = new Runnable() {
        public void run() {
            if (google_mapview != null) {
                Broadcast_handler.postDelayed(Broadcast_runnable, 100);  //設定遞迴時間。
            }
        }
    };


    /**
     * Each run starts a new worker thread, and that thread schedules the next run itself.
     */
    Runnable Broadcast_runnable = new Runnable() {
        public void run() {
            new Broadcast_Thread().start();
        }
    };

    /**
     * Sleeps on its own thread for 8000 ms, then clears the running flag on the UI thread; during
     * that time Broadcast_start does not start a new chain unless the count limit is passed.
     */
    Runnable Broadcast_end_Runnable = new Runnable() {
        public void run() {
            SystemClock.sleep(8000);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Broadcast_end();
                }
            });
        }
    };

    // 處理廣播顯示及廣播結束的訊息
    private final Handler mHandler = new Handler() {
        // what 1 shows one broadcast entry, and 2 ends the broadcast chain after a delay (the
        // route planning messages are handled in path_planning_activity).
        public void handleMessage(Message msg) {
            // Message 1 carries the three-part text built by Broadcast_Thread.
            switch (msg.what) {
                case 1:
                    if(app_static_variables.get_app() == null || Broadcast_text == null || record_text == null){
                        break;
                    }

                    // The separator is escaped because split takes a regular expression; the
                    // result is record entry, coordinates and IMEI.
                    String[] fields = msg.obj.toString().split("\\|\\|");
                    Log.i("Tag", app_static_variables.nowSelectImei + ",,,," + fields[2]);
                    // The ticker only shows coordinates of the device currently selected through
                    // whenSelectDevice.
                    if (app_static_variables.nowSelectImei.equals(fields[2])) {
                        Broadcast_text.setText(null);
                        Broadcast_text.setText(fields[1]);
                    }
                    // At 40 lines the record text restarts from the newest entry; otherwise each
                    // entry goes in front of the older ones.
                    if (record_text.getLineCount() >= 40) { //未大於40筆就直接增加上去。
                        record_text.setText(null);
                        record_text.setText(fields[0] + "\n\n");
                    } else {
                        record_text.setText(fields[0] + "\n\n" + record_text.getText());
                    }
                    msg.obj = null;
                    fields[0] = null;
                    fields[1] = null;
                    fields = null;
                    break;
                case 2:
                    if (app_static_variables.get_app() != null) {
                        new Thread(Broadcast_end_Runnable).start();
                    }
                    break;
            }
            // Clears everything queued on mHandler after each message, including the delayed
            // runnable posted by initSelectDevice if it has not run yet.
            mHandler.removeCallbacksAndMessages(null);
        }
    };

    /**
     * Deletes stored data older than three months, passing the cutoff date as year, month and day
     * digits with no separators.
     */
    private class delete_Thread extends Thread {
        @Override
        public void run() {
            //Initialize date format
            Calendar mCal = Calendar.getInstance();
            // Calendar months run from 0, so one is added before formatting.
            mCal.add(Calendar.MONTH, -3);
            String mMonth;
            String mDay;
            // Month and day get a leading zero below 10: a month index of 2 becomes "03" and day 7
            // becomes "07".
            if (mCal.get(Calendar.MONTH) + 1 >= 10) {
                mMonth = Integer.toString(mCal.get(Calendar.MONTH) + 1);
            } else {
                mMonth = "0" + Integer.toString(mCal.get(Calendar.MONTH) + 1);
            }
            if (mCal.get(Calendar.DAY_OF_MONTH) >= 10) {
                mDay = Integer.toString(mCal.get(Calendar.DAY_OF_MONTH));
            } else {
                mDay = "0" + Integer.toString(mCal.get(Calendar.DAY_OF_MONTH));
            }
            //Send time to sql
            SQL_lite SQL = SQL_lite.Instance();
            SQL.delete_old_date(mCal.get(Calendar.YEAR) + mMonth + mDay);
            SQL.close();
        }
    }

    private void Adjustment_index() {
    }

    /**
     * On return, stored broadcasts are loaded into the record page and then cleared, the screen
     * flag is re-applied, location updates restart and landmarks are shown or removed.
     */
    protected void onResume() {
        super.onResume();
        isActivityOnPause = false;
        /******************************************************* 讀取廣播記錄 *******************************************************/
        read_all_Broadcast();
        // Clearing after reading means each stored broadcast is added to the record page once.
        SQL_lite SQL = SQL_lite.Instance();
        SQL.clear_Broadcast();
        if (SQL.get_Screen_Sleep().equals("YES")) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        SQL.close();
        // Broadcast_open is false while this screen is visible and set back to true in onPause.
        app_static_variables.Broadcast_open = false;
        // Uses the client and callback from getLocation and the request from
        // createLocationRequest, all created in onCreate.
        startLocationUpdates();
        // Polylines are cleared on both resume and pause, so they are rebuilt from positions
        // recorded after the return.
        DevicePolyLine.getInstance().clearDevicePolyLine();
        DevicePreferencesCommon devicePreferencesCommon = new DevicePreferencesCommon(getApplicationContext());
        Log.v("SuperTracker","Dis:"+ devicePreferencesCommon.getDISPLAYLANDMARK());
        try{
            if(devicePreferencesCommon.getDISPLAYLANDMARK()){
                addLandmarkonMap();
            }
            else{
                deleALLmark();
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Mirrors onResume: stops location updates and clears the polylines before the screen goes to
     * the background.
     */
    @Override
    protected void onPause() {
        isActivityOnPause = true;
        app_static_variables.Broadcast_open = true;
        stopLocationUpdates();
        DevicePolyLine.getInstance().clearDevicePolyLine();
        super.onPause();
    }

    /**
     * With a null looper the callbacks arrive on the calling thread's looper, here the main
     * thread.
     */
    private void startLocationUpdates() {
        mFusedLocationClient.requestLocationUpdates(mLocationRequest, locationCallback, null);
    }

    /**
     * Removing the same callback instance that was registered stops the updates.
     */
    private void stopLocationUpdates() {
        mFusedLocationClient.removeLocationUpdates(locationCallback);
    }

    /**
     * Stores the map, then runs the first setupMapView; the marker listeners are attached last.
     */
    public void onMapReady(GoogleMap googleMap) {
        google_mapview = googleMap;
        // Opens at the saved position without animation, keeping the map's default zoom until
        // setupMapView applies the saved zoom.
        double[] lastLatLng = MapCommon.readLastLatLng();
        MapCommon.changeCamera(google_mapview, lastLatLng[0], lastLatLng[1], google_mapview.getCameraPosition().zoom, false);
        // The built-in my-location layer is off because the phone's position is drawn as its own
        // marker.
        google_mapview.setMyLocationEnabled(false);
        setupMapView();
        initSelectDevice();
        google_mapview.setOnMarkerClickListener(this);
        google_mapview.setOnInfoWindowClickListener(this);
    }

    /**
     * Returning false lets the map do its default action of centring on the marker and opening its
     * info window; returning true stops that.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        // Landmark markers have no tag, so they only get the default action.
        if(marker.getTag() == null){
            return false;
        }
        // ME and SHARE markers carry an Obj_TopInfo; ME returns true and the camera is not moved,
        // SHARE returns false and gets the default action.
        if(marker.getTag() instanceof Obj_TopInfo){
            boolean needSetCamera = false;
            nowSelectInfoObj = (Obj_TopInfo)marker.getTag();
            nowSelectInfoObj.latLng = marker.getPosition();
            if(nowSelectInfoObj.type == ME){
                showMyLocationMarkerText();
            }
            else if(nowSelectInfoObj.type == SHARE){
                showShareMarkerText(nowSelectInfoObj);
                needSetCamera = true;
            }
            diffModDiffView();
            return needSetCamera ? false : true;
        }
        else {
            // Device markers carry their index, which becomes select_device before the header and
            // camera update.
            nowSelectInfoObj = new Obj_TopInfo();
            nowSelectInfoObj.latLng = marker.getPosition();
            nowSelectInfoObj.type = DEVICE;
            select_device = (int) marker.getTag();
            whenSelectDevice();
        }

        diffModDiffView();
        return false;
    }

    /**
     * Clears the ticker, points the ticker filter at the selected IMEI, refreshes the header and
     * centres the camera; a device without coordinates keeps the previous mappoint.
     */
    public void whenSelectDevice(){
        Broadcast_text.setText(null);
        app_static_variables.nowSelectImei = device_imei[select_device];
        reflash_information(select_device);
        if (!device_lat[select_device].equals("null"))
            mappoint = new LatLng(Double.parseDouble(device_lat[select_device]), Double.parseDouble(device_lng[select_device]));
        Lastpoint = mappoint;
        moveCamera();
        Adjustment_index();
    }

    /**
     * One second after the map is ready, selects device 0 when devices are loaded and nothing is
     * selected yet.
     */
    private void initSelectDevice(){
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if(device_imei != null && device_imei.length > 0){
                    if(select_device == -1){
                        select_device = 0;
                        whenSelectDevice();
                    }
                }
            }
        };

        // Posted on mHandler, whose message handling clears its queue, so a broadcast message
        // handled within that second drops this runnable.
        mHandler.postDelayed(runnable, 1000);
    }

    /**
     * Switches the header's avatar and direction arrow to the selection type: owner image for ME,
     * partner image for SHARE, and the direction arrow for a device.
     */
    private void diffModDiffView(){
        if(nowSelectInfoObj == null){
            return;
        }

        if(nowSelectInfoObj.type == ME){
            Direction_image.setVisibility(View.INVISIBLE);
            information_avatar.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.owner));
        }
        else if(nowSelectInfoObj.type == SHARE){
            Direction_image.setVisibility(View.INVISIBLE);
            information_avatar.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.partner));
        }
        else if(nowSelectInfoObj.type == DEVICE){
            Direction_image.setVisibility(View.VISIBLE);
            // A device with a custom photo keeps the avatar set by reflash_information; only
            // one-letter icons are replaced here.
            String icon = getSharedPreferences(app_static_variables.Icon_Data_Preferences_Table, Context.MODE_PRIVATE).getString(IMEI, "A");
            if (icon.length() == 1) {
                information_avatar.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("map_default_marker_" + icon.toLowerCase(), "drawable", getPackageName())));
            }
        }
    }

    /**
     * Listens for finished share location loads while visible and starts the share services.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Registered through LocalBroadcastManager, so only broadcasts sent inside this app reach
        // it.
        LocalBroadcastManager.getInstance(this).registerReceiver(loadDataFinishReceiver, new IntentFilter(LoadShareLocationService.BroacastLoadDataFinish));
        ShareLocationService.start(this);
        LoadShareLocationWhileService.start(this);
    }

    /**
     * Stops the receiver and the repeating share loader; ShareLocationService is not stopped here.
     */
    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(loadDataFinishReceiver);
        LoadShareLocationWhileService.stop(this);
    }

    /**
     * Replaces every share marker with the phones listed in the finished load, skipping this
     * phone's own id.
     */
    private BroadcastReceiver loadDataFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("Tag", "loadDataFinishReceiver");
            String jsoinData = intent.getStringExtra(LoadShareLocationService.Data1);
            Log.i("Tag", jsoinData);
            // All old share markers are removed first, so a failed parse leaves no share markers
            // on the map.
            if(shareLocationMarkers != null){
                for (Marker marker : shareLocationMarkers){
                    marker.remove();
                }
                shareLocationMarkers.clear();
            }

            try {
                JSONObject jsonObject = new JSONObject(jsoinData);
                JSONArray listPhoneArr = jsonObject.getJSONArray("ListPhone");
                // A new list replaces the old one, and each marker is added to it only after its
                // entry parsed.
                shareLocationMarkers = new ArrayList<Marker>();
                for (int i = 0; i < listPhoneArr.length(); i++) {
                    JSONObject LPJson = listPhoneArr.getJSONObject(i);
                    // The phone's own id is compared with each entry's CID so it is not drawn
                    // twice.
                    if(!LPJson.optString("CID").equals(GetLocalDeviceId.getInstance(Super_trackerActivity.this).start())) { // 如果是自已的裝置id不需要畫在地圖上
                        MarkerOptions markerOption = new MarkerOptions();
                        markerOption.title(LPJson.optString("CName"));
                        String LatPos = LPJson.optString("LatPos");
                        String LngPos = LPJson.optString("LngPos");
                        String GPSDateTime = LPJson.optString("GPSDateTime");
                        String Lat = LPJson.optString("Lat");
                        String Lng = LPJson.optString("Lng");
                        // Coordinates are converted with their hemisphere values before parsing;
                        // spaces are trimmed.
                        Lat = ShareLocation.convertLat(LatPos, Lat);
                        Lng = ShareLocation.convertLng(LngPos, Lng);
                        markerOption.position(new LatLng(Double.parseDouble(Lat.trim()), Double.parseDouble(Lng.trim())));
                        markerOption.anchor(0.5f,0.5f);
                        ShareDeviceMarker shareDeviceMarker = new ShareDeviceMarker(Super_trackerActivity.this, LPJson.optString("CName"));
                        View markerView = shareDeviceMarker.start();
                        markerOption.icon(BitmapDescriptorFactory.fromBitmap(PhotoCommon.fromViewToBitmap(Super_trackerActivity.this, markerView)));
                        Obj_TopInfo markerInfo = new Obj_TopInfo();
                        markerInfo.id = LPJson.optString("CID");
                        markerInfo.type = SHARE;
                        markerInfo.nickName = markerOption.getTitle();
                        markerInfo.latLng = markerOption.getPosition();
                        String timeFormat = "yyyy-MM-dd HH:mm:ss";
                        // The "T" between date and time is replaced by a space to match the
                        // pattern, and the time is shifted by the system time zone's hour offset
                        // before being printed in the same pattern.
                        String time = GPSDateTime.replace("T", " ");
                        DateTimeFormatter df = DateTimeFormat.forPattern(timeFormat);
                        markerInfo.time = df.print(df.parseDateTime(time).plusHours(SystemCommon.getSystemTimeZoom()));
                        // Added only now, so an entry that throws above leaves no untracked marker.
                        Marker marker = google_mapview.addMarker(markerOption);
                        marker.setTag(markerInfo);
                        shareLocationMarkers.add(marker);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Fills the header for the phone itself: the self label, a reverse-geocoded address of the
     * marker's position, and the current time rather than the time of the fix.
     */
    private void showMyLocationMarkerText(){
        nikename_text.setText(getString(R.string.self));
        if(MyLocationMarker != null) {
            geoLatLngToAddressAsyncTask = new GeoLatLngToAddressAsyncTask(BaseApplication.getContext(), MyLocationMarker.getPosition().latitude, MyLocationMarker.getPosition().longitude) {
                @SuppressLint("SetTextI18n")
                @Override
                public void getReturnAddress() {
                    address_text.setText(returnAddress);
                }
            };
            geoLatLngToAddressAsyncTask.execute();
        }

        // The time shown is when the header was filled.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis()); //獲取當前時間
        time_text.setText(sDateFormat.format(curDate));
    }

    /**
     * Fills the header from a share marker's tag: nickname, a fresh reverse-geocoded address and
     * the converted GPS time.
     */
    private void showShareMarkerText(Obj_TopInfo obj_topInfo){
        nikename_text.setText(obj_topInfo.nickName);
        geoLatLngToAddressAsyncTask = new GeoLatLngToAddressAsyncTask(BaseApplication.getContext(), obj_topInfo.latLng.latitude, obj_topInfo.latLng.longitude) {
            @SuppressLint("SetTextI18n")
            @Override
            public void getReturnAddress() {
                address_text.setText(returnAddress);
            }
        };
        geoLatLngToAddressAsyncTask.execute();
        // The time is set now, while the address is written later by the geocode callback.
        time_text.setText(obj_topInfo.time);
    }

    /**
     * Returns true without adding items, so the options menu has no entries.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    /**
     * Dialog opened from a marker's info window, offering navigation to the marker or street view
     * at its position.
     */
    public static class MDialog extends DialogFragment {

        private Marker marker;

        /**
         * The marker is held for the item handler, which reads its position when an item is
         * chosen.
         */
        public MDialog(Marker marker) {
            this.marker = marker;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the Builder class for convenient dialog construction
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
            //輸出選單
            builder.setItems(new CharSequence[]{getString(R.string.navigation), getString(R.string.Street_View)}, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Item 0 is navigation and item 1 street view, matching the order of the
                    // labels.
                    switch (which) {
                        case 0:
                            // Builds a directions URI with the marker's latitude and longitude as
                            // the destination and opens it with ACTION_VIEW.
                            Uri uri = Uri.parse("http://maps.google.com/maps?daddr=" + marker.getPosition().latitude + "%20" + marker.getPosition().longitude + "&hl=en");
                            Intent it = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(it);
                            break;
                        case 1:
                            // Street view is opened for the marker's coordinates through the
                            // streetview URI scheme.
                            String uri_streetView = "google.streetview:cbll=" + marker.getPosition().latitude + "," + marker.getPosition().longitude;
                            Uri streetView = Uri.parse(uri_streetView);
                            Intent mapCall = new Intent(Intent.ACTION_VIEW, streetView);
                            startActivity(mapCall);
                            break;
                    }

                }
            });
            // Create the AlertDialog object and return it
            return builder.create();
        }

    }

    /**
     * Info windows only open for markers with a title, which here are the device and share
     * markers; each tap shows a new MDialog for that marker.
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
        new MDialog(marker).show(getSupportFragmentManager(), "MDialog");
    }
}
