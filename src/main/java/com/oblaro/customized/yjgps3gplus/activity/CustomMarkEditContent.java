/*
 * Lets the user create a named landmark on a map or rename an existing one, and keeps the shared
 * landmark list in CustomLocationMarkStruct in step with the server. The int extra "MARK_KEY" is
 * stored in INDEX and picks the mode: -1 means create, and any other value is a position in
 * getServerLandmarkList() to edit. In create mode, a long press or an address search places one
 * pending marker; save then turns the point into an address and posts createLandmark. In edit
 * mode, onMapReady fills the fields from the chosen entry; save posts updateLandmark with the new
 * name and closes on success. Both server replies overwrite the shared list, and initSetMarker
 * redraws every landmark from it.
 */
package com.oblaro.customized.yjgps3gplus.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.oblaro.customized.yjgps3gplus.R;
import com.oblaro.customized.yjgps3gplus.common.CustomLocationMarkStruct;
import com.oblaro.customized.yjgps3gplus.common.CustomLocationMarkTitleBar;
import com.oblaro.customized.yjgps3gplus.common.MapCommon;
import com.oblaro.customized.yjgps3gplus.common.MyLocationMarker;
import com.oblaro.customized.yjgps3gplus.common.NowSelectionDevice;
import com.oblaro.customized.yjgps3gplus.common.PhotoCommon;
import com.oblaro.customized.yjgps3gplus.common.app_static_variables;
import com.oblaro.customized.yjgps3gplus.common.close_all_activity_BroadcastReceiver;
import com.oblaro.customized.yjgps3gplus.network.AddressToGeoLatLngAsyncTask;
import com.oblaro.customized.yjgps3gplus.network.GeoLatLngToAddressAsyncTask;
import com.oblaro.customized.yjgps3gplus.network.HttpRequest;
import com.oblaro.customized.yjgps3gplus.network.JsonObject;

import java.util.ArrayList;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity registers itself as both the map-ready callback and the long-press listener, so map
 * setup and marker placement all run through this class.
 */
public class CustomMarkEditContent extends AppCompatActivity implements OnMapReadyCallback, GoogleMap.OnMapLongClickListener {
    private final String TAG = CustomMarkEditContent.class.getSimpleName();
    /**
     * Same object as this, assigned in onCreate and used by onBackPressed and the intent read.
     */
    private Activity activity;

    // 自訂圖集
    private CustomLocationMarkStruct customLocationMarkStruct = CustomLocationMarkStruct.getInstance();
    /**
     * Read once in onCreate and never changed; each branch below tests INDEX > -1 (edit) or INDEX
     * == -1 (create), and in edit mode it is used directly as a list position.
     */
    private int INDEX; //自訂圖集的選取點

    // mapView ---------------------------------------------------
    private GoogleMap google_mapview;
    /**
     * The point a save will use: set by onMapLongClick in create mode or parsed from the stored
     * coordinate in edit mode; the save panel is only made visible after it is assigned.
     */
    private LatLng mCurrentLocation = null;
    /**
     * The single pending marker of create mode; it is removed before a new one is added and
     * whenever initSetMarker resets the screen.
     */
    private Marker mCurrentMarker;

    private CustomLocationMarkTitleBar customLocationMarkTitleBar;
    /**
     * Hidden at start, shown by setMark or in edit mode, and hidden again by initSetMarker.
     */
    private LinearLayout savemark_view;
    private LinearLayout searchbar_linearlayout;
    private EditText mark_name_editText, address_editText;
    private ImageView clear_text_imageView, search_imageView;
    private TextView cancel_textView, save_textView;
    /**
     * One listener serves all four clickable views and dispatches on the view id.
     */
    private View.OnClickListener onClickListener;

    // Screen close BroadcastReceiver ----------------------------------------------
    private close_all_activity_BroadcastReceiver m_close_all_activity_BroadcastReceiver = new close_all_activity_BroadcastReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_mark_edit_content);
        activity = this;
        // Builds the title bar with an empty title and the value 2.
        customLocationMarkTitleBar = new CustomLocationMarkTitleBar(this, "", 2);// 顯示標題功能表的按鈕
        // 添加廣播接收器，用來接收App關閉
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(m_close_all_activity_BroadcastReceiver, app_static_variables.initFilter(), RECEIVER_EXPORTED);
        } else {
            registerReceiver(m_close_all_activity_BroadcastReceiver, app_static_variables.initFilter());
        }
        // 自訂圖集 ------------------------------------------------------
        INDEX = activity.getIntent().getIntExtra("MARK_KEY", -1);

        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.main_MapView)).getMapAsync(this);

        initView();
        initCV();
    }

    private void initView() {
        save_textView = (TextView) findViewById(R.id.save_textView);
        cancel_textView = (TextView) findViewById(R.id.cancel_textView);
        savemark_view = (LinearLayout) findViewById(R.id.savemark_view);
        searchbar_linearlayout = (LinearLayout) findViewById(R.id.searchbar_linearlayout);
        mark_name_editText = (EditText) findViewById(R.id.mark_name_editText);
        address_editText = (EditText) findViewById(R.id.address_editText);
        clear_text_imageView = (ImageView) findViewById(R.id.clear_text_imageView);
        search_imageView = (ImageView) findViewById(R.id.search_imageView);

        // No point is chosen yet, so save and cancel stay hidden.
        savemark_view.setVisibility(View.INVISIBLE);
    }

    private void initCV() {
        onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.cancel_textView:
                        // In edit mode cancel leaves the screen; in create mode it only discards
                        // the pending marker and clears the fields, passing false so the landmarks
                        // already drawn stay on the map.
                        if (INDEX > -1) {
                            onBackPressed();
                        } else {
                            initSetMarker(false);
                        }
                        break;

                    case R.id.save_textView: {
                        // An empty name sends nothing and gives no message.
                        if (mark_name_editText.getText().length() <= 0) {
                            return;
                        }

                        if (INDEX > -1) {
                            HttpRequest mHttpRequest = HttpRequest.getInstance();
                            mHttpRequest.init(CustomMarkEditContent.this);
                            HttpRequest.MyAPIService apiService = mHttpRequest.getAPI(); //取得api
                            Gson gson = new Gson();
                            // The update carries only the selected entry's MARK_KEY and the new
                            // name, so the stored address and coordinate are left as they were.
                            String jsonData = gson.toJson(
                                    new JsonObject.UpdateLandmark(
                                            customLocationMarkStruct.getServerLandmarkList().get(INDEX).getMARK_KEY(),
                                            mark_name_editText.getText().toString()
                                    )
                            );
                            Call<JsonObject.HttpsRequestLandmarkResponse> call = apiService.updateLandmark(mHttpRequest.getupdateLandmark(jsonData));
                            call.enqueue(new Callback<JsonObject.HttpsRequestLandmarkResponse>() {
                                @Override
                                public void onResponse(Call<JsonObject.HttpsRequestLandmarkResponse> call, Response<JsonObject.HttpsRequestLandmarkResponse> response) {
                                    // A null body, a refused call (STATUS other than "00") or a
                                    // failure shows the error and keeps this screen open.
                                    if (response.body() != null && "00".equals(response.body().getSTATUS())) {
                                        Log.v("Landmark", response.body().toString());
                                        Toast.makeText(getApplicationContext(), getString(R.string.setting_success), Toast.LENGTH_SHORT).show();
                                        //更新自訂圖集的結構
                                        customLocationMarkStruct.setServerLandmarkList(new ArrayList<>());
                                        customLocationMarkStruct.setServerLandmarkList(response.body().getRESULT());
                                        customLocationMarkStruct.setServerLASTUPDATE(response.body().getLASTUPDATE());
                                        // Closes the screen only after the shared list holds the
                                        // server's new data.
                                        onBackPressed(); //返回
                                    } else {
                                        Toast.makeText(getApplicationContext(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onFailure(Call<JsonObject.HttpsRequestLandmarkResponse> call, Throwable t) {
                                    Toast.makeText(getApplicationContext(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            //呼叫GeoLatLngToAddressAsyncTask，取得精確位址
                            double lat = mCurrentLocation.latitude, lng = mCurrentLocation.longitude;
                            new GeoLatLngToAddressAsyncTask(CustomMarkEditContent.this, lat, lng) {
                                @Override
                                public void getReturnAddress() {

                                    String address = returnAddress;

                                    HttpRequest mHttpRequest = HttpRequest.getInstance();
                                    mHttpRequest.init(CustomMarkEditContent.this);
                                    HttpRequest.MyAPIService apiService = mHttpRequest.getAPI(); //取得api
                                    Gson gson = new Gson();
                                    // The new landmark is sent with key 0 and the coordinate as
                                    // "lat,lng" with six decimals; for example 25.033 and 121.5654
                                    // become "25.033000,121.565400". Locale.US keeps "." as the
                                    // decimal mark, so the split(",") and parseDouble in
                                    // initSetMarker can read it back; a locale with a decimal
                                    // comma would give "25,033000,...".
                                    String jsonData = gson.toJson(
                                            new JsonObject.Landmark(
                                                    0,
                                                    mark_name_editText.getText().toString(),
                                                    address,
                                                    String.format(Locale.US, "%.6f,%.6f", mCurrentLocation.latitude, mCurrentLocation.longitude)
                                            )
                                    );
                                    Call<JsonObject.HttpsRequestLandmarkResponse> call = apiService.createLandmark(mHttpRequest.getCreateLandmark(jsonData));
                                    // Logs a second copy of the same payload, built the same way.
                                    Log.i("Tag", new Gson().toJson(
                                            new JsonObject.Landmark(
                                                    0,
                                                    mark_name_editText.getText().toString(),
                                                    address,
                                                    String.format(Locale.US, "%.6f,%.6f", mCurrentLocation.latitude, mCurrentLocation.longitude)
                                            )
                                    ));
                                    call.enqueue(new Callback<JsonObject.HttpsRequestLandmarkResponse>() {
                                        @Override
                                        public void onResponse(Call<JsonObject.HttpsRequestLandmarkResponse> call, Response<JsonObject.HttpsRequestLandmarkResponse> response) {
                                            if (response.body() != null && "00".equals(response.body().getSTATUS())) {
                                                Log.v("Landmark", response.body().toString());
                                                Toast.makeText(getApplicationContext(), getString(R.string.setting_success), Toast.LENGTH_SHORT).show();
                                                // On success the shared list is replaced by the
                                                // server's RESULT, and initSetMarker(true) redraws
                                                // every landmark, including the new one. That call
                                                // also drops the pending marker and clears the
                                                // panel, so the screen stays open for another
                                                // landmark.
                                                customLocationMarkStruct.setServerLandmarkList(response.body().getRESULT());
                                                customLocationMarkStruct.setServerLASTUPDATE(response.body().getLASTUPDATE());
                                                // 放置圖標
                                                initSetMarker(true);
                                            } else {
                                                Toast.makeText(getApplicationContext(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<JsonObject.HttpsRequestLandmarkResponse> call, Throwable t) {
                                            Toast.makeText(getApplicationContext(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }.execute();
                        }
                    }
                    break;

                    case R.id.clear_text_imageView:
                        // Clears only the address field; the pending marker and name are
                        // untouched.
                        address_editText.setText("");
                        break;

                    case R.id.search_imageView: {
                        // Search turns the typed address into a point off the main thread.
                        String address = address_editText.getText().toString();
                        new AddressToGeoLatLngAsyncTask(CustomMarkEditContent.this, address) {
                            @Override
                            public void getReturnLatLng() {
                                // returnLatLng = null (沒有返回結果)
                                Log.i("Tag", "" + returnLatLng);
                                // A null result means the address was not found; otherwise the
                                // point goes through onMapLongClick, which places it only in
                                // create mode.
                                if (returnLatLng == null) {
                                    // 沒搜尋到
                                    Toast.makeText(getApplicationContext(), "no result", Toast.LENGTH_SHORT).show();
                                } else {
                                    // 有搜尋到 加上標記，
                                    onMapLongClick(returnLatLng);
                                }
                            }
                        }.execute();
                    }
                    break;
                }
            }
        };

        cancel_textView.setOnClickListener(onClickListener);
        save_textView.setOnClickListener(onClickListener);
        clear_text_imageView.setOnClickListener(onClickListener);
        search_imageView.setOnClickListener(onClickListener);
    }

    /**
     * With isSet true, it clears the whole map and draws one marker for each entry in the shared
     * list; with false, the map is left alone. In both cases it removes the pending marker, hides
     * the save panel and empties both text fields.
     */
    private void initSetMarker(boolean isSet) {
        if (isSet) {
            google_mapview.clear();
            for (JsonObject.Landmark landmark : customLocationMarkStruct.getServerLandmarkList()) {
                // MARK_COORDINATE is read as "lat,lng", e.g. "25.033000,121.565400" gives 25.033
                // and 121.5654.
                String[] geoPoints = landmark.getMARK_COORDINATE().split(",");
                LatLng latLng = new LatLng(Double.parseDouble(geoPoints[0]), Double.parseDouble(geoPoints[1])); //String 轉換 double
                // In edit mode the entry whose MARK_KEY matches the selected one gets the coloured
                // icon and all others are grey; in create mode every landmark is grey.
                boolean nowSelect = (INDEX > -1) && //等於-1是沒有進來編輯，進來編輯就不會拿到index=-1
                        (landmark.getMARK_KEY() == customLocationMarkStruct.getServerLandmarkList().get(INDEX).getMARK_KEY()); //判斷是否為編輯的那個自訂位置

                int nowSelectMarkRes = nowSelect ? R.drawable.landmark_color : R.drawable.landmark_gray,
                        nowSelectMarkTextColor = R.color.landmarktextblackcolor; //預設的文字
                // The marker image is a view showing the landmark name, turned into a bitmap so it
                // can be used as the icon.
                View view = new MyLocationMarker(this, landmark.getMARK_NAME(), nowSelectMarkRes, nowSelectMarkTextColor).start();  //創造 MyLocationMarker類別
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(PhotoCommon.fromViewToBitmap(this, view))); //set圖示
                markerOptions.position(latLng); //set位置
                markerOptions.anchor(0.5f, 0.5f); //設定 mark 用哪個地方作為對準點 這邊設定為中心
                // Same z-index as the pending marker set in setMark.
                markerOptions.zIndex(2.0f);
                google_mapview.addMarker(markerOptions);
            }

        }
        // 移除當前標記
        if (mCurrentMarker != null) mCurrentMarker.remove();

        savemark_view.setVisibility(View.INVISIBLE);
        address_editText.setText("");
        mark_name_editText.setText("");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 解除廣播接收器的註冊
        unregisterReceiver(m_close_all_activity_BroadcastReceiver);
    }

    @Override
    public void onBackPressed() {
        // After the default back handling it finishes the activity and applies the anim_no
        // transition.
        super.onBackPressed();
        activity.finish();
        //關閉時的動畫
        activity.overridePendingTransition(R.anim.anim_no,
                R.anim.anim_no);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // All map work is skipped if no map is delivered, leaving google_mapview null.
        if (googleMap != null) {
            google_mapview = googleMap;
            google_mapview.setOnMapLongClickListener(this); //長按地圖功能
            // 將地圖縮放到顯示車子的縮放大小
            boolean isCameraMoveAnimation = false;
            // First centers on the current device's position at the default zoom, with no
            // animation.
            MapCommon.changeCamera(google_mapview, NowSelectionDevice.getInstance().getLatLng().latitude, NowSelectionDevice.getInstance().getLatLng().longitude, MapCommon.DEFAULT_ZOOM, isCameraMoveAnimation);

            // 設置加上標記
            if (customLocationMarkStruct.getServerLandmarkList().size() > 0) {
                initSetMarker(true);
            }

            // Edit mode: the fields are filled from the stored entry, its coordinate becomes the
            // current point, and the save panel is shown while the search bar is hidden. The
            // camera then animates from the device view to the landmark and keeps the current
            // zoom.
            if (INDEX > -1) { // INDEX == -1 是沒有參數 INDEX，所以是新增
                address_editText.setText(customLocationMarkStruct.getServerLandmarkList().get(INDEX).getMARK_ADDRESS());
                mark_name_editText.setText(customLocationMarkStruct.getServerLandmarkList().get(INDEX).getMARK_NAME());
                Log.i(TAG, "address:" + customLocationMarkStruct.getServerLandmarkList().get(INDEX).getMARK_ADDRESS() + ",mark_name:" + customLocationMarkStruct.getServerLandmarkList().get(INDEX).getMARK_NAME());
                String[] geoPoints = customLocationMarkStruct.getServerLandmarkList().get(INDEX).getMARK_COORDINATE().split(",");
                mCurrentLocation = new LatLng(Double.parseDouble(geoPoints[0]), Double.parseDouble(geoPoints[1]));
                savemark_view.setVisibility(View.VISIBLE);
                searchbar_linearlayout.setVisibility(View.INVISIBLE);
                isCameraMoveAnimation = true;
                MapCommon.changeCamera(google_mapview, mCurrentLocation.latitude, mCurrentLocation.longitude, google_mapview.getCameraPosition().zoom, isCameraMoveAnimation);
            }

        }
    }

    @Override       //長按地圖加上標記
    public void onMapLongClick(LatLng latLng) {
        // Edit mode ignores long presses, so the edited landmark cannot be moved; a null point
        // from search is ignored too.
        if (INDEX == -1 && latLng != null) {   //編輯不能再加上自訂圖示
            mCurrentLocation = latLng;
            setMark();
        }
    }

    /**
     * Replaces the pending marker with one at mCurrentLocation, animates the camera there at the
     * current zoom and shows the save panel; callers must set mCurrentLocation first.
     */
    private void setMark() {
        // 移除當前標記
        if (mCurrentMarker != null) mCurrentMarker.remove();
        // 加上一個標記
        int mapIcon = R.drawable.landmark_color;
        mCurrentMarker = google_mapview.addMarker(new MarkerOptions().position(mCurrentLocation)
                .draggable(false)
                .icon(BitmapDescriptorFactory.fromResource(mapIcon))
                .zIndex(2.0f)
        ); //將長按地點設定為當前座標點
        // 鏡頭轉換
        boolean isCameraMoveAnimation = true;
        MapCommon.changeCamera(google_mapview, mCurrentLocation.latitude, mCurrentLocation.longitude, google_mapview.getCameraPosition().zoom, isCameraMoveAnimation);
        savemark_view.setVisibility(View.VISIBLE);
    }
}
