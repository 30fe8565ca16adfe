/*
 * Shows one device's recorded track for one day on a Google map. Records for the intent's IMEI and
 * DATE come from FindLogLocationList and are drawn as a green polyline with start, end and
 * direction-dot markers, and they are also listed in a ListView that is tied to a SeekBar. When
 * the snap-to-roads preference is on, positions first go through RoadAPI, and the snapped records
 * in mSnappedTLGInfoList become the active list; otherwise detailObj_AddMarkerValues is used.
 * nowSelectItem is the shared cursor: list taps, the seek bar, marker clicks and playback set it,
 * then refrashUI_Info syncs the list, seek bar, text panel and info window. Drawing starts only
 * once onMapReady supplies the map.
 */
package com.oblaro.customized.yjgps3gplus.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.SphericalUtil;
import com.oblaro.customized.yjgps3gplus.R;
import com.oblaro.customized.yjgps3gplus.common.DevicePreferencesCommon;
import com.oblaro.customized.yjgps3gplus.common.FindLogLocationList;
import com.oblaro.customized.yjgps3gplus.common.Fix_History_Dialog;
import com.oblaro.customized.yjgps3gplus.common.HistoryDotMarker;
import com.oblaro.customized.yjgps3gplus.common.LatLngInterpolator;
import com.oblaro.customized.yjgps3gplus.common.MapCalculation;
import com.oblaro.customized.yjgps3gplus.common.MarkerAnimation;
import com.oblaro.customized.yjgps3gplus.common.PhotoCommon;
import com.oblaro.customized.yjgps3gplus.common.app_static_variables;
import com.oblaro.customized.yjgps3gplus.common.close_all_activity_BroadcastReceiver;
import com.oblaro.customized.yjgps3gplus.network.GeoLatLngToAddressAsyncTask;
import com.oblaro.customized.yjgps3gplus.network.RoadAPI;
import com.oblaro.customized.yjgps3gplus.network.SnappedPoint;
import com.oblaro.customized.yjgps3gplus.obj.DeviceDetailObj_AddMarkerValues;
import com.oblaro.customized.yjgps3gplus.obj.Obj_MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own marker-click, map-click, info-window-click and map-ready listener; setUpMap and
 * onCreate register it with the map and the map fragment.
 */
public class History_mode2 extends AppCompatActivity implements
		GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener, GoogleMap.OnInfoWindowClickListener,
		OnMapReadyCallback {

	/**
	 * Minimum gap in uptime milliseconds between two reverse-geocode lookups while playback runs;
	 * showUpText ignores it when playback is off.
	 */
	public static final int DELEAY_ADDRESS_MILLIS = 3000;

	/**
	 * Controls if this app uses snapToRoad API to generate route map.
	 */
	private static boolean ROAD_API_ENABLE;

	/**
	 * Index into whichever list is active, mSnappedTLGInfoList when ROAD_API_ENABLE is set and
	 * detailObj_AddMarkerValues otherwise. Every redraw resets it to 0, and it must stay below the
	 * active list's size wherever it is used with get().
	 */
	private int nowSelectItem = 0;
	/**
	 * Distance threshold compared with MapCalculation.toRadiusMeters results in
	 * showFixPolyLineAndMarker; with 0, every point that moved at all from the last kept one is
	 * kept.
	 */
	private int fixRangeNumber = 0;
	
	private GoogleMap mMap;
	private ProgressDialog mProgressDialog;
	/**
	 * Records as loaded for IMEI and DATE; on the snap path they are also the source that each
	 * SnappedPoint's original index points into.
	 */
	private List<DeviceDetailObj_AddMarkerValues> detailObj_AddMarkerValues = new ArrayList<>();
	/**
	 * Records in snapped-point order. Its elements are the same objects held in
	 * detailObj_AddMarkerValues, so the setLat and setLng calls that write snapped coordinates
	 * change those records too.
	 */
	private List<DeviceDetailObj_AddMarkerValues> mSnappedTLGInfoList = new ArrayList<>();
	/**
	 * The full, unthinned record list that showFixPolyLineAndMarker thins into
	 * detailObj_AddMarkerValues.
	 */
	private List<DeviceDetailObj_AddMarkerValues> fixSource = new ArrayList<>();
	private TextView up_address_tv, speed_text, distance_text,
			electricity_text, signal_text;
	private ListView listView;
	private ImageButton fixPolyLineButton;
	private Button playButton;
	private SeekBar logSeekBar;
	private Polyline polyline;
	private ListviewBaseAdapter listviewBaseAdapter;
	/**
	 * The most recent marker-building task; it is kept so onDestroy can cancel it while it runs.
	 */
	private AsyncTask<String, Obj_MarkerOptions, String> showMarkerAsyncTask;
	private LinearLayout mapButtomDeviceLayout;
	private String IMEI, DATE, mode, Nickname;
	/**
	 * Created lazily by playStart and reused across pause and resume, so playback continues from
	 * where the marker stopped; each redraw removes it and sets it to null.
	 */
	private Marker movingMarker;
	/**
	 * True while playback runs. The seek bar listener returns early while it is set, because the
	 * runnable moves the progress itself through refrashUI_Info.
	 */
	private boolean isPlayingLog = false;
	/**
	 * Built during activity construction, so its runnables run on the main thread, where map and
	 * view calls belong.
	 */
	private Handler handler = new Handler();
	/**
	 * Uptime of the last address lookup started by showUpText; it is compared with
	 * DELEAY_ADDRESS_MILLIS.
	 */
	private long controlGetAddressTime = SystemClock.uptimeMillis();
	/**
	 * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
	 */
	private close_all_activity_BroadcastReceiver m_close_all_activity_BroadcastReceiver = new close_all_activity_BroadcastReceiver();

	public int getFixRangeNumber() {
		return fixRangeNumber;
	}

	/**
	 * Read only by the thinning loop in showFixPolyLineAndMarker, so it must be set before that
	 * method runs.
	 */
	public void setFixRangeNumber(int fixRangeNumber) {
		this.fixRangeNumber = fixRangeNumber;
	}

	/**
	 * Only moves the cursor; the list, seek bar and text follow once refrashUI_Info runs.
	 */
	public void setNowSelectItem(int nowSelectItem) {
		this.nowSelectItem = nowSelectItem;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_mode2);
		// The overload that takes flags exists from API 26; there the receiver is registered as
		// exported.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			registerReceiver(m_close_all_activity_BroadcastReceiver,
					app_static_variables.initFilter(),
					Context.RECEIVER_EXPORTED);

		} else {
			registerReceiver(m_close_all_activity_BroadcastReceiver,
					app_static_variables.initFilter());
		}
		// Views must be looked up before the listeners below are attached to them.
		findviews();
		// Reads IMEI and DATE, which every later FindLogLocationList call needs.
		getBundle();

		// Read once here into a static field, so the choice of active list holds for all code in
		// this class until the next onCreate.
		ROAD_API_ENABLE = new DevicePreferencesCommon(this).getSnapToRoads();

		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map);
		// Loading is asynchronous; mMap stays null until onMapReady, which also draws the first
		// track.
		mapFragment.getMapAsync(this);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// A tapped row's position is the record index, because the adapter reads the same
				// active list.
				nowSelectItem = position;

				// On the snap path every record has coordinates; on the other path a record
				// without a position leaves the camera where it is.
				if (ROAD_API_ENABLE) {
					changeCamera(
							Double.parseDouble(mSnappedTLGInfoList.get(
									nowSelectItem).getLat()),
							Double.parseDouble(mSnappedTLGInfoList.get(
									nowSelectItem).getLng()),
							mMap.getCameraPosition().zoom, true);
				} else if (hasPosition(detailObj_AddMarkerValues.get(nowSelectItem))) {
					changeCamera(
							Double.parseDouble(detailObj_AddMarkerValues.get(
									nowSelectItem).getLat()),
							Double.parseDouble(detailObj_AddMarkerValues.get(
									nowSelectItem).getLng()),
							mMap.getCameraPosition().zoom, true);
				}
				// Unlike the seek bar, a list tap also opens the selected marker's info window
				// (last flag true).
				refrashUI_Info(true, true, true, true);
			}
		});

		fixPolyLineButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				playStop();
				Fix_History_Dialog fix_History_Dialog = new Fix_History_Dialog();
				fix_History_Dialog.show(getSupportFragmentManager(),
						"Fix_History_Dialog");
			}
		});

		logSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// During playback the runnable sets the progress through refrashUI_Info, and
				// reacting here would move the camera a second time.
				if (isPlayingLog) {
					return;
				}

				if (ROAD_API_ENABLE) {
					if (0 < mSnappedTLGInfoList.size()) {
						// Progress equals the record index because setMax is size - 1 on every
						// draw; with 10 records the range is 0 to 9.
						nowSelectItem = progress;
						// The camera jumps without animation because a drag fires many progress
						// events in a row.
						changeCamera(
								Double.parseDouble(mSnappedTLGInfoList.get(nowSelectItem).getLat()),
								Double.parseDouble(mSnappedTLGInfoList.get(nowSelectItem).getLng()),
								mMap.getCameraPosition().zoom, false);

						refrashUI_Info(true, true, true, true);
					}
				} else {
					if (0 < detailObj_AddMarkerValues.size()) {
						nowSelectItem = progress;
						if (hasPosition(detailObj_AddMarkerValues.get(nowSelectItem)))
							changeCamera(
									Double.parseDouble(detailObj_AddMarkerValues
											.get(nowSelectItem).getLat()),
									Double.parseDouble(detailObj_AddMarkerValues
											.get(nowSelectItem).getLng()),
									mMap.getCameraPosition().zoom, false);

						refrashUI_Info(true, true, true, true);
					}
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar sb) {
				// The address is fetched once, when the drag ends, and not for every step of the
				// drag.
				if ((ROAD_API_ENABLE ? mSnappedTLGInfoList : detailObj_AddMarkerValues).isEmpty()) return;
				// A record without a position has no address to look up.
				if (!ROAD_API_ENABLE && !hasPosition(detailObj_AddMarkerValues.get(nowSelectItem))) return;
				if (ROAD_API_ENABLE) {
					double lat = Double
							.parseDouble(mSnappedTLGInfoList.get(nowSelectItem)
									.getLat());
					double lng = Double
							.parseDouble(mSnappedTLGInfoList.get(nowSelectItem)
									.getLng());
					// The anonymous subclass writes returnAddress into the address line when
					// getReturnAddress is called.
					new GeoLatLngToAddressAsyncTask(History_mode2.this,
							lat, lng) {

						@Override
						public void getReturnAddress() {
							Log.i("Tag", returnAddress);
							up_address_tv.setText(returnAddress);
						}
					}.execute();
				} else {
					double lat = Double
							.parseDouble(detailObj_AddMarkerValues.get(
									nowSelectItem).getLat());
					double lng = Double
							.parseDouble(detailObj_AddMarkerValues.get(
									nowSelectItem).getLng());
					new GeoLatLngToAddressAsyncTask(History_mode2.this,
							lat, lng) {

						@Override
						public void getReturnAddress() {
							Log.i("Tag", returnAddress);
							up_address_tv.setText(returnAddress);
						}
					}.execute();
				}
			}
		});

		playButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button toggles the flag first, so playStart and playStop each see the new
				// state.
				isPlayingLog = !isPlayingLog;
				if (isPlayingLog) {
					playStart();
				} else {
					playStop();
				}
			}
		});
	}

	private void showProgress() {
		// Any dialog still showing is dismissed first, so at most one dialog stays on screen; it
		// cannot be cancelled by the user.
		dismissProgress();
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(getString(R.string.please_wait));
		mProgressDialog.setCancelable(false);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.show();
	}

	private void dismissProgress() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	private void playStart() {
		// An empty active list (no track drawn) has no record to start the moving marker from.
		if ((ROAD_API_ENABLE ? mSnappedTLGInfoList : detailObj_AddMarkerValues).isEmpty()) {
			// Resets the flag and button label that the play button's click already flipped.
			playStop();
			return;
		}
		isPlayingLog = true;

		// The marker is created only on the first start after a redraw; later starts reuse it at
		// its current position.
		if (movingMarker == null) {
			if (ROAD_API_ENABLE) {
				MarkerOptions newMarkerOption = new MarkerOptions()
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.direction_icon))
						.position(
								new LatLng(Double
										.parseDouble(mSnappedTLGInfoList
												.get(nowSelectItem).getLat()),
										Double.parseDouble(mSnappedTLGInfoList
												.get(nowSelectItem).getLng())));
				movingMarker = mMap.addMarker(newMarkerOption);
			} else {
				// The marker starts at the first record from the selection on that has a position.
				while (nowSelectItem < detailObj_AddMarkerValues.size() - 1 && !hasPosition(detailObj_AddMarkerValues.get(nowSelectItem)))
					nowSelectItem++;
				// The scan can stop on the last record; if that one also lacks a position, there
				// is nothing to place the marker on.
				if (!hasPosition(detailObj_AddMarkerValues.get(nowSelectItem))) {
					playStop();
					return;
				}
				MarkerOptions newMarkerOption = new MarkerOptions()
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.direction_icon))
						.position(
								new LatLng(Double
										.parseDouble(detailObj_AddMarkerValues
												.get(nowSelectItem).getLat()),
										Double.parseDouble(detailObj_AddMarkerValues
												.get(nowSelectItem).getLng())));
				movingMarker = mMap.addMarker(newMarkerOption);
			}
		}

		// Hide all info windows and show the bottom bar
		hideAllInfoWindow();
		showDeviceBottomLayoutWithAnimation();

		playButton.setText(getString(R.string.stop));
		// Removing before posting keeps a second start from queuing a second chain of steps.
		handler.removeCallbacks(playLogLocationRunnable);
		handler.post(playLogLocationRunnable);
	}

	/**
	 * Each run advances one record: it animates the marker to record nowSelectItem + 1, turns it
	 * to the heading, increments the cursor, refreshes the list, seek bar and text, and reposts
	 * itself. At the last record it clears isPlayingLog and posts nothing more.
	 */
	private Runnable playLogLocationRunnable = new Runnable() {
		public void run() {
			int logLength = 0;
			if (ROAD_API_ENABLE) {
				logLength = mSnappedTLGInfoList.size();
			} else {
				logLength = detailObj_AddMarkerValues.size();
			}
			// A next record exists only while the cursor is below size - 1; with 5 records, steps
			// run from cursor 0 to 3 and stop at 4.
			if (nowSelectItem < logLength - 1) {
				DeviceDetailObj_AddMarkerValues info;
				if (ROAD_API_ENABLE) {
					info = mSnappedTLGInfoList.get(nowSelectItem + 1);
				} else {
					info = detailObj_AddMarkerValues.get(nowSelectItem + 1);
					// A record without a position is passed over at once; the marker stays put.
					if (!hasPosition(info)) {
						// The cursor moves past a record without a position, and the runnable is
						// posted again at once, with no delay.
						nowSelectItem++;
						refrashUI_Info(true, true, true, false);
						handler.post(this);
						return;
					}
				}

				LatLng newLocationLatLng = new LatLng(
						Double.parseDouble(info.getLat()),
						Double.parseDouble(info.getLng()));

				if (ROAD_API_ENABLE) {
					// The distance is passed only to computeAnimationSpeed, which does not use it.
					double distance = MapCalculation.toRadiusMeters(new LatLng(
							movingMarker.getPosition().latitude, movingMarker
									.getPosition().longitude),
							newLocationLatLng);

					double speed = computeAnimationSpeed(distance);

					MarkerAnimation.animateMarkerToGB(movingMarker,
							newLocationLatLng, new LatLngInterpolator.LinearFixed(),
							(float) speed, mMap);

					// The heading from the marker's position to the target is in degrees clockwise
					// from north, and that is the rotation the marker gets.
					double angle = SphericalUtil.computeHeading(new LatLng(
							movingMarker.getPosition().latitude, movingMarker
									.getPosition().longitude),
							newLocationLatLng);
					movingMarker.setRotation((float) angle);

					nowSelectItem++;

					refrashUI_Info(true, true, true, false);

					// The next step waits for the animation time plus 200 ms; with the fixed 800
					// that is 1000 ms per record.
					handler.postDelayed(this, (long) speed + 200);
				} else {
					double distance = MapCalculation.toRadiusMeters(new LatLng(
							movingMarker.getPosition().latitude, movingMarker
							.getPosition().longitude),
							newLocationLatLng);

					double speed = computeAnimationSpeed(distance);

					MarkerAnimation.animateMarkerToGB(movingMarker,
							newLocationLatLng, new LatLngInterpolator.LinearFixed(),
							(float) speed, mMap);

					double angle = SphericalUtil.computeHeading(new LatLng(
									movingMarker.getPosition().latitude, movingMarker
									.getPosition().longitude),
							newLocationLatLng);
					movingMarker.setRotation((float) angle);

					nowSelectItem++;

					refrashUI_Info(true, true, true, false);

					handler.postDelayed(this, (long)speed + 200);

				}
			} else {
				isPlayingLog = false;
			}
		}
	};

	private void playStop() {
		isPlayingLog = false;
		playButton.setText(getString(R.string.play));
		// Removing the pending runnable ends the chain; the moving marker stays where it is.
		handler.removeCallbacks(playLogLocationRunnable);
	}

	/**
	 * Hides InfoWindows of all markers.
	 */
	private void hideAllInfoWindow() {
		// On the snap path every record gets a marker in onProgressUpdate, so the markers are not
		// checked for null here.
		if (ROAD_API_ENABLE) {
			if (mSnappedTLGInfoList.isEmpty()) {
				return;
			}

			for (int i = 0; i < mSnappedTLGInfoList.size(); i++) {
				mSnappedTLGInfoList.get(i).getMarker().hideInfoWindow();
			}
		} else {
			// On this path, records skipped for empty fields never get a marker, hence the null
			// check.
			for (int i = 0; i < detailObj_AddMarkerValues.size(); i++) {
				if (detailObj_AddMarkerValues.get(i).getMarker() != null)
					detailObj_AddMarkerValues.get(i).getMarker().hideInfoWindow();
			}
		}
	}

	private void showDeviceBottomLayoutWithAnimation() {

		// Animates only when the bar is not already visible, so repeated calls do not replay the
		// slide-in.
		if (mapButtomDeviceLayout.getVisibility() != View.VISIBLE) {
			Animation animation = AnimationUtils.loadAnimation(this,
					R.anim.translate_bottom_in);
			animation.setDuration(700);
			mapButtomDeviceLayout.setAnimation(animation);
			mapButtomDeviceLayout.setVisibility(View.VISIBLE);

			// Need to manually convert dp to pixel when setting padding
			setMapPadding(0, 65, 0, 195);
		}
	}

	private void hidewDeviceBottomLayoutWithAnimation() {

		if (mapButtomDeviceLayout.getVisibility() != View.GONE) {
			Animation animation = AnimationUtils.loadAnimation(this,
					R.anim.translate_bottom_out);
			animation.setDuration(700);
			mapButtomDeviceLayout.setAnimation(animation);
			mapButtomDeviceLayout.setVisibility(View.GONE);

			// Need to manually convert dp to pixel when setting padding
			setMapPadding(0, 65, 0, 0);
		}
	}

	private void setMapPadding(float leftDps, float topDps, float rightDps,
			float bottomDps) {
		// The map takes padding in pixels, so each dp value goes through dpToPx.
		mMap.setPadding((int) dpToPx(leftDps), (int) dpToPx(topDps),
				(int) dpToPx(rightDps), (int) dpToPx(bottomDps));
	}
	
	/**
	 * Each playback step lasts 800 ms, whatever the distance; playLogLocationRunnable adds 200 ms
	 * before the next step.
	 */
	private double computeAnimationSpeed(double distance) {
		// Fixed duration regardless of distance
		return 800;
	}

	/** A record stored without a position (empty lat or lng) is listed but has no place on the map. */
	private static boolean hasPosition(DeviceDetailObj_AddMarkerValues info) {
		// Only emptiness is checked; callers still run Double.parseDouble on values that pass.
		return !info.getLat().isEmpty() && !info.getLng().isEmpty();
	}

	private static void dropRecordsWithoutPosition(List<DeviceDetailObj_AddMarkerValues> records) {
		// Walking backwards keeps the indexes not yet visited valid after a removal; removing
		// index 3 of 5 leaves 0 to 2 as they were.
		for (int i = records.size() - 1; i >= 0; i--)
			if (!hasPosition(records.get(i)))
				records.remove(i);
	}

	/**
	 * Fills the bottom panel from the record at position in the active list; position must be a
	 * valid index there.
	 */
	private void showUpText(int position) {
		DeviceDetailObj_AddMarkerValues info;
		if (ROAD_API_ENABLE) {
			info = mSnappedTLGInfoList.get(position);
		} else {
			info = detailObj_AddMarkerValues.get(position);
		}
		speed_text.setText(info.getSpeed() + " KM");
		// The distance passes through Integer.parseInt, so it must be an integer string; "0120" is
		// shown as "120 M".
		distance_text.setText(Integer.toString(Integer.parseInt(info
				.getDist()))
				+ " M");
		electricity_text.setText(info.getVolt() + " V");

		signal_text.setText(info.getCSQ());

		// Only update address if not playing log, or for every 3 seconds
		if (SystemClock.uptimeMillis() - controlGetAddressTime >= DELEAY_ADDRESS_MILLIS
				|| !isPlayingLog) {
			// The timestamp is updated before the position check, so a record without a position
			// also restarts the 3000 ms wait.
			controlGetAddressTime = SystemClock.uptimeMillis();
			// A record without a position has no address to look up.
			if (!hasPosition(info)) {
				up_address_tv.setText(null);
				return;
			}
			new GeoLatLngToAddressAsyncTask(History_mode2.this, Double.parseDouble(info.getLat()),
					Double.parseDouble(info.getLng())) {

				@Override
				public void getReturnAddress() {
					up_address_tv.setText(returnAddress);
				}
			}.execute();
		}
	}

	private void findviews() {

		// Each id here must exist in activity_history_mode2, or the matching field stays null.
		listView = (ListView) findViewById(R.id.history_bottom_listview);

		up_address_tv = (TextView) findViewById(R.id.up_address_tv);
		speed_text = (TextView) findViewById(R.id.speed_text);
		distance_text = (TextView) findViewById(R.id.distance_text);
		electricity_text = (TextView) findViewById(R.id.electricity_text);
		signal_text = (TextView) findViewById(R.id.signal_text);
		fixPolyLineButton = (ImageButton) findViewById(R.id.fix_polyLine_img);
		mapButtomDeviceLayout = (LinearLayout) findViewById(R.id.map_buttom_layout);
		playButton = (Button) findViewById(R.id.play_log_button);
		logSeekBar = (SeekBar) findViewById(R.id.log_seekBar);
	}

	private void getBundle() {
		// The intent must carry these extras; IMEI and DATE select the records, and Nickname is
		// passed on to satellite_dailog.
		Bundle bundle = this.getIntent().getExtras();
		IMEI = bundle.getString("IMEI");
		DATE = bundle.getString("DATE");
		Log.v("getBundle", DATE);
		Nickname = bundle.getString("Nickname");
		mode = bundle.getString("MODE");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void setUpMapIfNeeded() {
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map);
		mapFragment.getMapAsync(this);
	}

	private void setUpMap() {
		// Initial padding before the bottom bar is shown: 65 dp at the top and 120 dp at the
		// bottom.
		setMapPadding(0, 65, 0, 120);

		mMap.setOnMarkerClickListener(this);
		mMap.setOnMapClickListener(this);
		mMap.setOnInfoWindowClickListener(this);

		// setMyLocationEnabled throws a SecurityException without a location permission, so the
		// layer is enabled only if fine or coarse location is granted.
		if (ActivityCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				|| ActivityCompat
						.checkSelfPermission(this,
								Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			mMap.setMyLocationEnabled(true);
		}
	}

	// Need to convert dps to pixels
	private float dpToPx(float dp) {
		// Converts with the display density; at density 2.0, 65 dp becomes 130 px.
		Resources r = getResources();
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				r.getDisplayMetrics());
	}

	public void showPolyLineAndMarker() {
		// Every redraw starts the cursor at the first record again.
		nowSelectItem = 0;

		// The marker is set to null so playStart builds a new one on the new track; mMap.clear
		// below would remove it from the map anyway.
		if (movingMarker != null) {
			movingMarker.remove();
			movingMarker = null;
		}

		// Removes every marker and the polyline before the new track is drawn.
		mMap.clear();
		mSnappedTLGInfoList.clear();

		// A fresh list replaces the old one, so markers stored on earlier records are no longer
		// referenced here.
		detailObj_AddMarkerValues = new FindLogLocationList(IMEI, DATE)
				.startFind();

		if (ROAD_API_ENABLE) {
			// Only records with a position can be snapped; the others are left out of the source.
			dropRecordsWithoutPosition(detailObj_AddMarkerValues);
			// The dialog stays up until onPostExecute, or until a null RoadAPI result dismisses
			// it.
			showProgress();
			final PolylineOptions polylineOptions = new PolylineOptions();
			List<LatLng> latLngList = new ArrayList<>();

			// latLngList.get(i) comes from record i, so a snapped point's original index leads
			// straight back to its record.
			for (int i = 0; i < detailObj_AddMarkerValues.size(); i++) {

				double lat = Double
						.parseDouble(detailObj_AddMarkerValues.get(i).getLat());
				double lng = Double
						.parseDouble(detailObj_AddMarkerValues.get(i).getLng());
				latLngList.add(new LatLng(lat, lng));
			}

			new RoadAPI.GetSnappedPoints(this, latLngList, new RoadAPI.RoadApiAsyncResponse() {
				@Override
				public void onTaskCompleted(final List<?> snappedPoints) {
					// A null result means the snapping gave nothing back; the map stays empty and
					// only the dialog is dismissed.
					if (snappedPoints != null) {
						// doInBackground builds marker options off the main thread;
						// publishProgress passes each one to onProgressUpdate, which adds it to
						// the map on the main thread.
						showMarkerAsyncTask = new AsyncTask<String, Obj_MarkerOptions, String>() {

							@Override
							protected String doInBackground(String... params) {
								if (0 < snappedPoints.size()) {
									// The first pass collects the matching records in snapped
									// order; the second pass below writes snapped coordinates and
									// builds markers.
									for (SnappedPoint snappedPoint : (List<SnappedPoint>) snappedPoints) {
										int originalIndex = snappedPoint
												.getOriginalIndex();
										
										DeviceDetailObj_AddMarkerValues deviceDetailObj = detailObj_AddMarkerValues
												.get(originalIndex);
										mSnappedTLGInfoList.add(deviceDetailObj);
									}
								}

								Log.d("test",
										"History List size: "
												+ mSnappedTLGInfoList.size());

								// Position index in snappedPoints matches position index in
								// mSnappedTLGInfoList only because the loop above appends exactly
								// one entry per snapped point, in the same order. Both loops must
								// keep that pairing.
								for (int index = 0; index < snappedPoints.size(); index++) {

									SnappedPoint snappedPoint = (SnappedPoint) snappedPoints
											.get(index);

									double mLatitude = snappedPoint
											.getLocation().getLatitude();
									double mLongitude = snappedPoint
											.getLocation().getLongitude();

									mSnappedTLGInfoList.get(index).setLat(
											String.valueOf(mLatitude));
									mSnappedTLGInfoList.get(index).setLng(
											String.valueOf(mLongitude));

									if (mSnappedTLGInfoList.size() > 0) {
										addMarkers(mSnappedTLGInfoList,
												mLatitude, mLongitude, index);
									}
								}
								return "";
							}

							// Builds the options for one snapped point and appends it to the
							// shared polylineOptions. The first index gets anchor_start, the last
							// gets anchor_end, and every other index gets a rendered direction
							// dot.
							private void addMarkers(
									List<DeviceDetailObj_AddMarkerValues> list,
									double mLatitude, double mLongitude,
									int index) {

								// An empty dir (no heading) leaves the dot unturned; any other dir
								// must parse as a float.
								float angle = list.get(index).getDir().isEmpty() ? 0 : Float.parseFloat(list.get(index)
										.getDir());

								// Points are appended in snapped order, so the polyline follows
								// the road path.
								polylineOptions.add(new LatLng(mLatitude,
										mLongitude));

								String language = getResources()
										.getConfiguration().locale.getLanguage();

								boolean isLanguageZH = language.contains("zh");

								// The title counts from 1: index 4 of 10 snapped records is filled
								// in as "5" and "10".
								String record = getResources().getString(
										R.string.record_xx_to_xx,
										String.valueOf(index + 1),
										String.valueOf(mSnappedTLGInfoList
												.size()));
								MarkerOptions markerOptions = null;
								View mDotMarker = null;
								Drawable mMapDotIcon = null;

								if (index == 0) {

									if (isLanguageZH) {
										markerOptions = new MarkerOptions()
												.position(
														new LatLng(mLatitude,
																mLongitude))
												.title(record)
												.icon(BitmapDescriptorFactory
														.fromResource(R.drawable.anchor_start));
									} else {
										markerOptions = new MarkerOptions()
												.position(
														new LatLng(mLatitude,
																mLongitude))
												.title(record)
												.icon(BitmapDescriptorFactory
														.fromResource(R.drawable.anchor_start));
									}

								} else if (index == (mSnappedTLGInfoList.size() - 1)) {

									if (isLanguageZH) {
										markerOptions = new MarkerOptions()
												.position(
														new LatLng(mLatitude,
																mLongitude))
												.title(record)
												.icon(BitmapDescriptorFactory
														.fromResource(R.drawable.anchor_end));
									} else {
										markerOptions = new MarkerOptions()
												.position(
														new LatLng(mLatitude,
																mLongitude))
												.title(record)
												.icon(BitmapDescriptorFactory
														.fromResource(R.drawable.anchor_end));
									}
								} else {
									// The dot is blue by default and red when the speed parses
									// below 5; "3.5" gives red, while an empty or null speed stays
									// blue.
									mMapDotIcon = getResources().getDrawable(
											R.drawable.direction_b_00);

									if (mSnappedTLGInfoList.get(index)
											.getSpeed() != null
											&& !mSnappedTLGInfoList.get(index)
													.getSpeed().equals("")
											&& Double.parseDouble(mSnappedTLGInfoList
													.get(index).getSpeed()) < 5) {
										mMapDotIcon = getResources()
												.getDrawable(
														R.drawable.direction_r_00);
									}

									// Reading index + 1 is safe: the last index takes the
									// anchor_end branch above, so a middle index always has a next
									// record.
									mDotMarker = new HistoryDotMarker(
											History_mode2.this)
											.start(mMapDotIcon,
													angle,
													mSnappedTLGInfoList
															.get(index)
															.getBTN_Park(),
													mSnappedTLGInfoList
															.get(index)
															.getGpsFixTime(),
													mSnappedTLGInfoList
															.get(index + 1)
															.getGpsFixTime());

									markerOptions = new MarkerOptions()
											.position(
													new LatLng(mLatitude,
															mLongitude))
											.title(record)
											.icon(BitmapDescriptorFactory
													.fromBitmap(PhotoCommon
															.fromViewToBitmap(
																	History_mode2.this,
																	mDotMarker)));
								}

								Obj_MarkerOptions mObj_MarkerOptions = new Obj_MarkerOptions();
								mObj_MarkerOptions.markerOptions = markerOptions;
								mObj_MarkerOptions.index = index;
								mObj_MarkerOptions.view = mDotMarker;

								// Hands the options, index and dot view to onProgressUpdate on the
								// main thread.
								publishProgress(mObj_MarkerOptions);
							}

							@Override
							protected void onPostExecute(String s) {
								super.onPostExecute(s);

								// Runs after doInBackground returns, when polylineOptions holds
								// every snapped point.
								polyline = mMap.addPolyline(polylineOptions);
								polyline.setColor(Color.GREEN);
								polyline.setWidth(3);

								// A new adapter is created on each draw; it reads the active list
								// on every call.
								listviewBaseAdapter = new ListviewBaseAdapter();
								listView.setAdapter(listviewBaseAdapter);

								if (0 < mSnappedTLGInfoList.size()) {
									// The camera jumps to the first snapped point at zoom 18, and
									// the panel shows that record.
									changeCamera(
											Double.parseDouble(mSnappedTLGInfoList
													.get(0).getLat()),
											Double.parseDouble(mSnappedTLGInfoList
													.get(0).getLng()), 18,
											false);

									showUpText(0);
								}

								// With size - 1 as the maximum, seek bar progress and record index
								// match one to one.
								logSeekBar.setMax(mSnappedTLGInfoList.size() - 1);

								dismissProgress();

							}

							@Override
							protected void onProgressUpdate(
									Obj_MarkerOptions... values) {
								super.onProgressUpdate(values);

								// The guard skips updates that carry no marker options.
								if (values == null
										|| values[0].markerOptions == null) {
									return;
								}

								Marker mMarker = mMap
										.addMarker(values[0].markerOptions);
								// When the dot view's HITORY_POPUP_SHOW tag is false, the marker
								// is anchored at its centre instead of the default bottom centre,
								// so the dot sits on the point.
								if ((values[0].view != null)) {
									if ((values[0].view.getTag(R.id.HITORY_POPUP_SHOW) != null)) {
										if (!(boolean) values[0].view
												.getTag(R.id.HITORY_POPUP_SHOW)) {
											mMarker.setAnchor(0.5f, 0.5f);
										}
									}
								}
								// The marker is stored on its record, so clicks, info windows and
								// hideAllInfoWindow can reach it by index.
								mSnappedTLGInfoList.get(values[0].index)
										.setMarker(mMarker);
							}
						};
						showMarkerAsyncTask.execute();
					} else {
						dismissProgress();
					}
				}
			}) {
			}.execute();
		} else {
			showMarkerAsyncTask = new AsyncTask<String, Obj_MarkerOptions, String>() {
				// Each task builds its own polyline; it is added to the map only in onPostExecute.
				private PolylineOptions polylineOptions = new PolylineOptions();

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					// The dialog opens on the main thread before the background loop starts.
					showProgress();
				}

				@Override
				protected String doInBackground(String... params) {
					for (int index = 0; index < detailObj_AddMarkerValues
							.size(); index++) {

						String lat = detailObj_AddMarkerValues.get(index)
								.getLat();
						String lng = detailObj_AddMarkerValues.get(index)
								.getLng();
						String dir = detailObj_AddMarkerValues.get(index)
								.getDir();

						// Records missing lat, lng or dir get no polyline point and no marker, so
						// their getMarker() stays null. Numbering still counts them: with record 3
						// of 10 skipped, record 4 is still titled "4 of 10".
						if (lat.isEmpty() || lng.isEmpty() || dir.isEmpty()) {
							continue;
						}

						double latitude = Double.parseDouble(lat);
						double longitude = Double.parseDouble(lng);
						float angle = Float.parseFloat(dir);

						polylineOptions.add(new LatLng(latitude, longitude));

						String language = getResources()
								.getConfiguration().locale.getLanguage();

						boolean isLanguageZH = language.contains("zh");

						String record = getResources().getString(
								R.string.record_xx_to_xx,
								String.valueOf(index + 1),
								String.valueOf(detailObj_AddMarkerValues.size()));

						MarkerOptions markerOptions = null;
						View mDotMarker  = null;
						Drawable mMapDotIcon  = null;
						if (index == 0) {
							if (isLanguageZH) {
								markerOptions = new MarkerOptions()
										.position(
												new LatLng(latitude, longitude))
										.title(record)
										.icon(BitmapDescriptorFactory
												.fromResource(R.drawable.anchor_start));
							} else {
								markerOptions = new MarkerOptions()
										.position(
												new LatLng(latitude, longitude))
										.title(record)
										.icon(BitmapDescriptorFactory
												.fromResource(R.drawable.anchor_start));
							}
						} else if (index == (detailObj_AddMarkerValues.size() - 1)) {
							if (isLanguageZH) {
								markerOptions = new MarkerOptions()
										.position(
												new LatLng(latitude, longitude))
										.title(record)
										.icon(BitmapDescriptorFactory
												.fromResource(R.drawable.anchor_end));
							} else {
								markerOptions = new MarkerOptions()
										.position(
												new LatLng(latitude, longitude))
										.title(record)
										.icon(BitmapDescriptorFactory
												.fromResource(R.drawable.anchor_end));
							}
						} else {

							mMapDotIcon = getResources().getDrawable(
									R.drawable.direction_b_00);

							if (detailObj_AddMarkerValues.get(index)
									.getSpeed() != null
									&& !detailObj_AddMarkerValues.get(index)
											.getSpeed().equals("")
									&& Double.parseDouble(detailObj_AddMarkerValues
											.get(index).getSpeed()) < 5) {
								mMapDotIcon = getResources().getDrawable(
										R.drawable.direction_r_00);
							}

							// As on the snap path, a middle index always has a next record to read
							// a fix time from.
							mDotMarker = new HistoryDotMarker(
									History_mode2.this)
									.start(mMapDotIcon,
											angle,
											detailObj_AddMarkerValues.get(
													index).getBTN_Park(),
											detailObj_AddMarkerValues.get(
													index).getGpsFixTime(),
											detailObj_AddMarkerValues.get(
													index + 1).getGpsFixTime());

							markerOptions = new MarkerOptions()
									.position(
											new LatLng(latitude, longitude))
									.title(record)
									.icon(BitmapDescriptorFactory
											.fromBitmap(PhotoCommon
													.fromViewToBitmap(
															History_mode2.this,
															mDotMarker)));

						}

						Obj_MarkerOptions mObj_MarkerOptions = new Obj_MarkerOptions();
						mObj_MarkerOptions.markerOptions = markerOptions;
						mObj_MarkerOptions.index = index;
						mObj_MarkerOptions.view = mDotMarker;

						// Skipped records publish nothing, so onProgressUpdate never gets their
						// index.
						publishProgress(mObj_MarkerOptions);

					}
					return "";
				}

				@Override
				protected void onPostExecute(String s) {
					super.onPostExecute(s);

					// Add polyline to map
					polyline = mMap.addPolyline(polylineOptions);
					polyline.setColor(Color.GREEN);
					polyline.setWidth(3);

					listviewBaseAdapter = new ListviewBaseAdapter();
					listView.setAdapter(listviewBaseAdapter);

					if (0 < detailObj_AddMarkerValues.size()) {
						// A first record without a position leaves the camera where it is, but the
						// panel still shows that record.
						if (hasPosition(detailObj_AddMarkerValues.get(0)))
							changeCamera(
									Double.parseDouble(detailObj_AddMarkerValues
											.get(0).getLat()),
									Double.parseDouble(detailObj_AddMarkerValues
											.get(0).getLng()), 18, false);
						showUpText(0);
					}

					// The seek bar range covers every loaded record, skipped ones included, to
					// match the list.
					logSeekBar.setMax(detailObj_AddMarkerValues.size() - 1);

					dismissProgress();

				}

				@Override
				protected void onProgressUpdate(Obj_MarkerOptions... values) {
					super.onProgressUpdate(values);

					if (values == null || values[0].markerOptions == null) {
						return;
					}
					
					Marker mMarker = mMap.addMarker(values[0].markerOptions);
					if ((values[0].view != null)) {
						if ((values[0].view.getTag(R.id.HITORY_POPUP_SHOW) != null)) {
							if (!(boolean) values[0].view
									.getTag(R.id.HITORY_POPUP_SHOW)) {
								mMarker.setAnchor(0.5f, 0.5f);
							}
						}
					}
					detailObj_AddMarkerValues.get(values[0].index).setMarker(mMarker);
				}
			};
			showMarkerAsyncTask.execute();
		}
	}

	public void showFixPolyLineAndMarker() {
		// The thinned track starts with the cursor on its first kept record.
		nowSelectItem = 0;
		if (movingMarker != null) {
			movingMarker.remove();
			movingMarker = null;
		}

		mMap.clear();
		// Both lists are cleared before the thinned records are appended: on the snap-to-roads
		// path detailObj_AddMarkerValues is the list sent for snapping.
		if (ROAD_API_ENABLE) {
			if (mSnappedTLGInfoList.size() > 0)
				mSnappedTLGInfoList.clear();
		}
		if (detailObj_AddMarkerValues.size() > 0)
			detailObj_AddMarkerValues.clear();
			

		// The full list is reloaded each time, so thinning always starts from the raw records and
		// never from an earlier thinned result.
		fixSource = new FindLogLocationList(IMEI, DATE).startFind();
		// A record without a position has no distance to thin by; it is left out of the track.
		dropRecordsWithoutPosition(fixSource);
		// The first record is always kept and seeds lastLoc. With no record there is nothing to
		// thin or draw, and the list is told that its records are gone.
		if (fixSource.isEmpty()) {
			if (listviewBaseAdapter != null)
				listviewBaseAdapter.notifyDataSetChanged();
			return;
		}
		double lat = Double.parseDouble(fixSource.get(0).getLat());
		double lng = Double.parseDouble(fixSource.get(0).getLng());
		LatLng lastLoc = new LatLng(lat, lng);
		String lastLocTime = fixSource.get(0).getGpsFixTime();
		detailObj_AddMarkerValues.add(fixSource.get(0));
		// Keep only points farther than fixRangeNumber from the last kept point,
		// continuing the scan from the point just kept
		int now;
		// The outer index jumps to now, the last kept point. When the inner loop finds no farther
		// point, now equals the size and both loops end. With fixRangeNumber 50 and points 0, 30,
		// 60, 70 and 140 m along a line, indexes 0, 2 and 4 are kept.
		for (int i = 0; i < fixSource.size(); i = now) {

			for (now = (i + 1); now < fixSource.size(); now++) {

				double lat_ = Double.parseDouble(fixSource.get(now).getLat());
				double lng_ = Double.parseDouble(fixSource.get(now).getLng());
				LatLng nowLoc = new LatLng(lat_, lng_);
				String nowLocTime = fixSource.get(now).getGpsFixTime();
				// Distance is measured from lastLoc, which always holds the position of record i.
				double distance = MapCalculation
						.toRadiusMeters(nowLoc, lastLoc);

				if (distance > fixRangeNumber) {
					lat = Double.parseDouble(fixSource.get(now).getLat());
					lng = Double.parseDouble(fixSource.get(now).getLng());
					lastLoc = new LatLng(lat, lng);
					lastLocTime = fixSource.get(now).getGpsFixTime();
					// When points were skipped between i and now, record i, already kept, gets a
					// label from its own time to that of record now - 1. Both fix times must
					// contain a space, because the text after the first space is used, e.g.
					// "08:00:05 to 08:03:10".
					if (now - 1 != i) {
						fixSource.get(i).setGpsTime(fixSource.get(i).getGpsFixTime()
								.split(" ")[1]
								+ " "
								+ getString(R.string.to)
								+ " "
								+ fixSource.get(now - 1).getGpsFixTime()
										.split(" ")[1]);
					}
					// Appending and breaking makes now the next starting point of the scan.
					detailObj_AddMarkerValues.add(fixSource.get(now));
					break;
				} else {
					continue;
				}
			}
		}
		
		if (ROAD_API_ENABLE) {
			// From here on the snap path matches showPolyLineAndMarker, but it works on the
			// thinned list.
			showProgress();
			final PolylineOptions polylineOptions = new PolylineOptions();
			List<LatLng> latLngList = new ArrayList<>();

			for (int i = 0; i < detailObj_AddMarkerValues.size(); i++) {

				double latitude = Double
						.parseDouble(detailObj_AddMarkerValues.get(i).getLat());
				double longitude = Double
						.parseDouble(detailObj_AddMarkerValues.get(i).getLng());
				latLngList.add(new LatLng(latitude, longitude));
			}

			new RoadAPI.GetSnappedPoints(this, latLngList, new RoadAPI.RoadApiAsyncResponse() {
				@Override
				public void onTaskCompleted(final List<?> snappedPoints) {
					if (snappedPoints != null) {
						showMarkerAsyncTask = new AsyncTask<String, Obj_MarkerOptions, String>() {

							@Override
							protected String doInBackground(String... params) {
								if (0 < snappedPoints.size()) {
									for (SnappedPoint snappedPoint : (List<SnappedPoint>) snappedPoints) {
										int originalIndex = snappedPoint
												.getOriginalIndex();
		
										// Original indexes refer to positions in the thinned list,
										// which latLngList was built from.
										DeviceDetailObj_AddMarkerValues deviceDetailObj = detailObj_AddMarkerValues
												.get(originalIndex);
										mSnappedTLGInfoList.add(deviceDetailObj);
									}
								}
		
								Log.d("test",
										"History List size: "
												+ mSnappedTLGInfoList.size());
		
								for (int index = 0; index < snappedPoints.size(); index++) {
		
									SnappedPoint snappedPoint = (SnappedPoint) snappedPoints
											.get(index);
		
									double mLatitude = snappedPoint.getLocation()
											.getLatitude();
									double mLongitude = snappedPoint.getLocation()
											.getLongitude();
		
									mSnappedTLGInfoList.get(index).setLat(
											String.valueOf(mLatitude));
									mSnappedTLGInfoList.get(index).setLng(
											String.valueOf(mLongitude));
		
									if (mSnappedTLGInfoList.size() > 0) {
										addMarkers(mSnappedTLGInfoList, mLatitude,
												mLongitude, index);
									}
								}
								return "";
							}

							private void addMarkers(
									List<DeviceDetailObj_AddMarkerValues> list,
									double mLatitude, double mLongitude, int index) {
		
								// An empty dir leaves the dot unturned at angle 0; any other dir
								// must parse as a float.
								float angle = list.get(index).getDir().isEmpty() ? 0 : Float.parseFloat(list.get(index)
										.getDir());
		
								polylineOptions.add(new LatLng(mLatitude,
										mLongitude));
		
								String language = getResources().getConfiguration().locale
										.getLanguage();
		
								boolean isLanguageZH = language.contains("zh");

								// The count is the number of snapped records, not the number of
								// raw records.
								String record = getResources().getString(
										R.string.record_xx_to_xx,
										String.valueOf(index + 1),
										String.valueOf(mSnappedTLGInfoList.size()));
								MarkerOptions markerOptions = null;
								View mDotMarker = null;
								Drawable mMapDotIcon = null;

								if (index == 0) {

									if (isLanguageZH) {
										markerOptions = new MarkerOptions()
												.position(
														new LatLng(mLatitude,
																mLongitude))
												.title(record)
												.icon(BitmapDescriptorFactory
														.fromResource(R.drawable.anchor_start));
									} else {
										markerOptions = new MarkerOptions()
												.position(
														new LatLng(mLatitude,
																mLongitude))
												.title(record)
												.icon(BitmapDescriptorFactory
														.fromResource(R.drawable.anchor_start));
									}

								} else if (index == (mSnappedTLGInfoList.size() - 1)) {

									if (isLanguageZH) {
										markerOptions = new MarkerOptions()
												.position(
														new LatLng(mLatitude,
																mLongitude))
												.title(record)
												.icon(BitmapDescriptorFactory
														.fromResource(R.drawable.anchor_end));
									} else {
										markerOptions = new MarkerOptions()
												.position(
														new LatLng(mLatitude,
																mLongitude))
												.title(record)
												.icon(BitmapDescriptorFactory
														.fromResource(R.drawable.anchor_end));
									}
								} else {
									mMapDotIcon = getResources().getDrawable(
											R.drawable.direction_b_00);

									if (mSnappedTLGInfoList.get(index)
											.getSpeed() != null
											&& !mSnappedTLGInfoList.get(index)
													.getSpeed().equals("")
											&& Double.parseDouble(mSnappedTLGInfoList
													.get(index).getSpeed()) < 5) {
										mMapDotIcon = getResources()
												.getDrawable(
														R.drawable.direction_r_00);
									}

									// A middle index always has a next snapped record, since the
									// last index takes the anchor_end branch.
									mDotMarker = new HistoryDotMarker(
											History_mode2.this)
											.start(mMapDotIcon,
													angle,
													mSnappedTLGInfoList
															.get(index)
															.getBTN_Park(),
													mSnappedTLGInfoList
															.get(index)
															.getGpsFixTime(),
													mSnappedTLGInfoList
															.get(index + 1)
															.getGpsFixTime());

									markerOptions = new MarkerOptions()
											.position(
													new LatLng(mLatitude,
															mLongitude))
											.title(record)
											.icon(BitmapDescriptorFactory
													.fromBitmap(PhotoCommon
															.fromViewToBitmap(
																	History_mode2.this,
																	mDotMarker)));
								}

								Obj_MarkerOptions mObj_MarkerOptions = new Obj_MarkerOptions();
								mObj_MarkerOptions.markerOptions = markerOptions;
								mObj_MarkerOptions.index = index;
								mObj_MarkerOptions.view = mDotMarker;

								publishProgress(mObj_MarkerOptions);
							}

							@Override
							protected void onPostExecute(String s) {
								super.onPostExecute(s);

								polyline = mMap.addPolyline(polylineOptions);
								polyline.setColor(Color.GREEN);
								polyline.setWidth(3);

								listviewBaseAdapter = new ListviewBaseAdapter();
								listView.setAdapter(listviewBaseAdapter);

								if (0 < mSnappedTLGInfoList.size()) {
									changeCamera(
											Double.parseDouble(mSnappedTLGInfoList
													.get(0).getLat()),
											Double.parseDouble(mSnappedTLGInfoList
													.get(0).getLng()), 18, false);

									showUpText(0);
								}

								logSeekBar.setMax(mSnappedTLGInfoList.size() - 1);

								dismissProgress();

							}

							@Override
							protected void onProgressUpdate(
									Obj_MarkerOptions... values) {
								super.onProgressUpdate(values);

								if (values == null
										|| values[0].markerOptions == null) {
									return;
								}

								Marker mMarker = mMap
										.addMarker(values[0].markerOptions);
								if ((values[0].view != null)) {
									if ((values[0].view.getTag(R.id.HITORY_POPUP_SHOW) != null)) {
										if (!(boolean) values[0].view
												.getTag(R.id.HITORY_POPUP_SHOW)) {
											mMarker.setAnchor(0.5f, 0.5f);
										}
									}
								}
								mSnappedTLGInfoList.get(values[0].index)
										.setMarker(mMarker);
							}
						};
						// Building the markers starts only after RoadAPI has answered with a
						// non-null result.
						showMarkerAsyncTask.execute();
					} else {
						dismissProgress();
					}
				}
			}) {
			}.execute();
		} else {
		
			showMarkerAsyncTask = new AsyncTask<String, Obj_MarkerOptions, String>() {
				private PolylineOptions polylineOptions = new PolylineOptions();
	
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					showProgress();
				}
	
				@Override
				protected String doInBackground(String... params) {
	
					for (int index = 0; index < detailObj_AddMarkerValues.size(); index++) {
	
						// Every record here passed dropRecordsWithoutPosition, so both values
						// parse.
						double mLatitude = Double
								.parseDouble(detailObj_AddMarkerValues.get(index)
										.getLat());
						double mLongitude = Double
								.parseDouble(detailObj_AddMarkerValues.get(index)
										.getLng());
						// As in showPolyLineAndMarker, a record with an empty dir gets no
						// polyline point and no marker.
						if (detailObj_AddMarkerValues.get(index).getDir().isEmpty()) {
							continue;
						}
						float angle = Float.parseFloat(detailObj_AddMarkerValues
								.get(index).getDir());
	
						polylineOptions.add(new LatLng(mLatitude, mLongitude));
					
						// As in the other branches, records are numbered index + 1 out of size.
						String record = getResources().getString(
								R.string.record_xx_to_xx, String.valueOf(index + 1),
								String.valueOf(detailObj_AddMarkerValues.size()));
						MarkerOptions markerOptions = null;
						View mDotMarker = null;
						Drawable mMapDotIcon = null;
						// On this path the start and end use the default map pin instead of the
						// anchor drawables.
						if (index == 0) {
									markerOptions = new MarkerOptions()
											.position(new LatLng(mLatitude,
													mLongitude))
											.title(record)
											.icon(BitmapDescriptorFactory.defaultMarker());
						} else if (index == (detailObj_AddMarkerValues.size() - 1)) {
									markerOptions = new MarkerOptions()
											.position(new LatLng(mLatitude,
													mLongitude))
											.title(record)
											.icon(BitmapDescriptorFactory.defaultMarker());
						} else {
	
									mMapDotIcon = getResources().getDrawable(
											R.drawable.direction_b_00);
	
									if (detailObj_AddMarkerValues.get(index)
											.getSpeed() != null
											&& !detailObj_AddMarkerValues.get(index)
													.getSpeed().equals("")
											&& Double.parseDouble(detailObj_AddMarkerValues
													.get(index).getSpeed()) < 5) {
										mMapDotIcon = getResources().getDrawable(
												R.drawable.direction_r_00);
									}
	
									// Reading index + 1 is safe for the same reason as in the
									// other branches: the last index is handled above.
									mDotMarker = new HistoryDotMarker(
											History_mode2.this).start(mMapDotIcon,
											angle,
											detailObj_AddMarkerValues.get(index)
													.getBTN_Park(),
													detailObj_AddMarkerValues.get(index)
													.getGpsFixTime(),
											detailObj_AddMarkerValues.get(index + 1)
													.getGpsFixTime());
	
									markerOptions = new MarkerOptions()
											.position(new LatLng(mLatitude,
													mLongitude))
											.title(record)
											.icon(BitmapDescriptorFactory
													.fromBitmap(PhotoCommon
															.fromViewToBitmap(
																	History_mode2.this,
																	mDotMarker)));
								}
	
						Obj_MarkerOptions mObj_MarkerOptions = new Obj_MarkerOptions();
						mObj_MarkerOptions.markerOptions = markerOptions;
						mObj_MarkerOptions.index = index;
						mObj_MarkerOptions.view = mDotMarker;
	
						publishProgress(mObj_MarkerOptions);
	
					}
					return "";
				}
	
				@Override
				protected void onPostExecute(String s) {
					super.onPostExecute(s);
	
					polyline = mMap.addPolyline(polylineOptions);
					polyline.setColor(Color.GREEN);
					polyline.setWidth(3);
	
					listviewBaseAdapter = new ListviewBaseAdapter();
					listView.setAdapter(listviewBaseAdapter);
	
					// The early return for an empty fixSource means record 0 exists. The camera
					// animates to it at zoom 15, and showUpText is not called here.
					changeCamera(
							Double.parseDouble(detailObj_AddMarkerValues.get(0)
									.getLat()),
							Double.parseDouble(detailObj_AddMarkerValues.get(0)
									.getLng()), 15, true);
	
					// The range matches the thinned list, whose records all have positions.
					logSeekBar.setMax(detailObj_AddMarkerValues.size() - 1);
	
					dismissProgress();
	
				}
	
				@Override
				protected void onProgressUpdate(Obj_MarkerOptions... values) {
					super.onProgressUpdate(values);
	
					if (values == null || values[0].markerOptions == null) {
						return;
					}
	
					Marker mMarker = mMap.addMarker(values[0].markerOptions);
					if ((values[0].view != null)) {
						if ((values[0].view.getTag(R.id.HITORY_POPUP_SHOW) != null)) {
							if (!(boolean) values[0].view
									.getTag(R.id.HITORY_POPUP_SHOW)) {
								mMarker.setAnchor(0.5f, 0.5f);
							}
						}
					}
					detailObj_AddMarkerValues.get(values[0].index).setMarker(
							mMarker);
				}
			};
			showMarkerAsyncTask.execute();
		}
	}

	private void changeCamera(double lat, double lng, float zoom,
			boolean animate) {
		// Bearing and tilt are copied from the current camera, so a rotated or tilted map keeps
		// its view and only target and zoom change.
		CameraPosition oldPos = mMap.getCameraPosition();

		CameraPosition pos = CameraPosition.builder().target(new LatLng(lat, lng))
				.zoom(zoom).bearing(oldPos.bearing).tilt(oldPos.tilt).build();

		// animate parameter determines if move smoothly or instantaniously
		if (animate) {
			// animateCamera with a null callback moves smoothly and reports nothing when done.
			mMap.animateCamera(CameraUpdateFactory.newCameraPosition(pos), null);
		} else {
			mMap.moveCamera(CameraUpdateFactory.newCameraPosition(pos));
		}
	}

	public void refrashUI_Info(boolean list, boolean seekBar, boolean text,
			boolean showInfo) {
		// With no record in the active list (no track drawn) there is no selection to show.
		if ((ROAD_API_ENABLE ? mSnappedTLGInfoList : detailObj_AddMarkerValues).isEmpty()) return;

		if (list) {
			// Rebinding redraws the rows, so the green highlight moves to the new nowSelectItem.
			listviewBaseAdapter.notifyDataSetChanged();
			listView.setSelection(nowSelectItem);
			// Scrolls the selected row to the middle of the list, after setSelection.
			listviewBaseAdapter.moveSelectToTop(listView, nowSelectItem);
		}

		if (seekBar) {
			// setProgress calls onProgressChanged only when the value changes. Outside playback
			// that listener moves the camera and refreshes again, and there the repeated
			// setProgress, with no change, ends the chain.
			logSeekBar.setProgress(nowSelectItem);
		}

		if (text) {
			showUpText(nowSelectItem);
		}

		// This needs a marker already stored on the selected record; a record skipped for empty
		// fields has none, and no info window opens.
		if (showInfo) {
			if (ROAD_API_ENABLE) {
				// On the snap path every record is assumed to hold a marker by this point.
				mSnappedTLGInfoList.get(nowSelectItem).getMarker()
						.showInfoWindow();
			} else if (detailObj_AddMarkerValues.get(nowSelectItem).getMarker() != null) {
				detailObj_AddMarkerValues.get(nowSelectItem).getMarker()
						.showInfoWindow();
			}
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {

		// A marker click always brings up the bottom bar.
		showDeviceBottomLayoutWithAnimation();

		if (ROAD_API_ENABLE) {
			for (int i = 0; i < mSnappedTLGInfoList.size(); i++) {
				// Markers are matched by equality; a click on a marker that matches no record,
				// such as the moving marker, leaves the cursor unchanged.
				if (mSnappedTLGInfoList.get(i).getMarker().equals(marker)) {
					nowSelectItem = i;
					break;
				}
			}
		} else {
			for (int i = 0; i < detailObj_AddMarkerValues.size(); i++) {
				if (detailObj_AddMarkerValues.get(i).getMarker() != null && detailObj_AddMarkerValues.get(i).getMarker()
						.equals(marker)) {
					nowSelectItem = i;
					break;
				}
			}
		}

		refrashUI_Info(true, true, true, false);

		// Returning false keeps the map's default handling, which centres the marker and opens its
		// info window.
		return false;
	}

	@Override
	public void onMapClick(LatLng latLng) {
		// Map taps show or hide the bottom bar.
		if (mapButtomDeviceLayout.getVisibility() == View.VISIBLE) {
			hidewDeviceBottomLayoutWithAnimation();
		} else {
			showDeviceBottomLayoutWithAnimation();
		}
	}

	@Override
	public void onInfoWindowClick(Marker mMarker) {
		// Opens a choice between navigation and Street View for the clicked marker's position.
		MDialog dialog_MDialog = new MDialog(mMarker);
		dialog_MDialog.show(getSupportFragmentManager(), "MDialog");
	}

	@SuppressLint("ValidFragment")
	public static class MDialog extends DialogFragment {

		private LatLng position;

		// The fragment manager re-creates the dialog through this constructor after a
		// configuration change; the marker's position comes back from the arguments.
		public MDialog() {
		}

		public MDialog(Marker mMarker) {
			// The position goes into the arguments because a Marker cannot be kept across
			// re-creation.
			Bundle arguments = new Bundle();
			arguments.putDouble("lat", mMarker.getPosition().latitude);
			arguments.putDouble("lng", mMarker.getPosition().longitude);
			setArguments(arguments);
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Reads the position back each time the dialog is built, whichever constructor created
			// it.
			position = new LatLng(getArguments().getDouble("lat"), getArguments().getDouble("lng"));
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setItems(
					new String[] { getString(R.string.navigation), getString(R.string.Street_View)},
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Item 0 opens a maps URL with this position as the destination, and
							// item 1 opens a Street View intent at it; both use ACTION_VIEW.
							switch (which) {
							case 0:
								Uri uri = Uri
										.parse("http://maps.google.com/maps?daddr="
												+ String.valueOf(position.latitude)
												+ "%20"
												+ String.valueOf(position.longitude)
												+ "&hl=en");
								Intent intent1 = new Intent(Intent.ACTION_VIEW,
										uri);
								startActivity(intent1);
								break;
							case 1:
								String uriString = "google.streetview:cbll="
										+ String.valueOf(position.latitude)
										+ ","
										+ String.valueOf(position.longitude);
								Intent intent2 = new Intent(Intent.ACTION_VIEW,
										Uri.parse(uriString));
								startActivity(intent2);
								break;
							default:
								break;
							}
						}
					});
			return builder.create();
		}

	}

	@Override
	public void onMapReady(GoogleMap mMap) {
		// The map must be stored before setUpMap and the first draw, since both use mMap.
		this.mMap = mMap;
		setUpMap();
		// Draws the full track first; a thinned track replaces it only when
		// showFixPolyLineAndMarker runs.
		showPolyLineAndMarker();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// A task is cancelled only while it is still running; a finished or pending task is left
		// alone.
		if (showMarkerAsyncTask != null) {
			if (showMarkerAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
				showMarkerAsyncTask.cancel(true);
			}
		}
		
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(m_close_all_activity_BroadcastReceiver);
	}

	/**
	 * Every method reads the active list on each call, so the list follows whichever list
	 * ROAD_API_ENABLE picks.
	 */
	private class ListviewBaseAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if (ROAD_API_ENABLE) {
				return mSnappedTLGInfoList.size();
			} else {
				return detailObj_AddMarkerValues.size();
			}
		}

		@Override
		public Object getItem(int position) {
			if (ROAD_API_ENABLE) {
				return mSnappedTLGInfoList.get(position);
			} else {
				return detailObj_AddMarkerValues.get(position);
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			// A new row is inflated only when there is no recycled view; its child views are
			// cached in a ViewHolder on the row's tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(History_mode2.this).inflate(
						R.layout.history_listview_item, null);
				holder = new ViewHolder();

				holder.time_tv = (TextView) convertView
						.findViewById(R.id.time_tv);
				holder.gps_state_tv = (TextView) convertView
						.findViewById(R.id.gps_state_tv);

				holder.lac_tv = (TextView) convertView
						.findViewById(R.id.lac_tv);
				holder.cid_tv = (TextView) convertView
						.findViewById(R.id.cid_tv);

				holder.speed_tv = (TextView) convertView
						.findViewById(R.id.speed_tv);

				holder.root_layout = (LinearLayout) convertView
						.findViewById(R.id.root_layout);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			DeviceDetailObj_AddMarkerValues info = null;
			if (ROAD_API_ENABLE) {
				info = mSnappedTLGInfoList.get(position);
			} else {
				info = detailObj_AddMarkerValues.get(position);
			}
			holder.speed_tv.setText(info.getSpeed() + " KM");

			// Only the row at nowSelectItem is green; a recycled row is reset to white.
			if (position == nowSelectItem) {
				holder.root_layout.setBackgroundColor(Color.GREEN);
			} else {
				holder.root_layout.setBackgroundColor(Color.WHITE);
			}

			// The fix time must contain a space; the text after it is the time shown in the row.
			String[] timeParsing = info.getGpsFixTime().split(" ");
			holder.time_tv.setText(timeParsing[1]);

			// GPS is matched without regard to case; any other state is shown as LBS.
			if (info.getGpsState().toUpperCase().equals("GPS")) {
				holder.gps_state_tv.setText("GPS");
				holder.gps_state_tv.setBackgroundColor(Color
						.parseColor("#0066FF"));
			} else {
				holder.gps_state_tv.setText("LBS");
				holder.gps_state_tv.setBackgroundColor(Color
						.parseColor("#E63F00"));
			}
			// As in the marker code, an empty speed keeps the colour. A speed below 5 overrides the
			// GPS/LBS colour with red.
			if (!info.getSpeed().isEmpty() && Float.parseFloat(info.getSpeed()) < 5) {
				holder.gps_state_tv.setBackgroundColor(Color.RED);
			}
			holder.lac_tv.setText(info.getLac());
			holder.cid_tv.setText(info.getCid());

			holder.gps_state_tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping the GPS label selects the row's record and moves the camera there if
					// it has a position.
					nowSelectItem = position;

					DeviceDetailObj_AddMarkerValues myInformation = null;

					if (ROAD_API_ENABLE) {
						myInformation = mSnappedTLGInfoList.get(nowSelectItem);
					} else {
						myInformation = detailObj_AddMarkerValues
								.get(nowSelectItem);
					}

					if (hasPosition(myInformation))
						changeCamera(Double.parseDouble(myInformation.getLat()),
								Double.parseDouble(myInformation.getLng()), mMap
										.getCameraPosition().zoom, true);

					// Reuses the marker-click handling for the bar and refresh. A null marker
					// matches no record, so the cursor stays on this row.
					onMarkerClick(myInformation.getMarker());
					if (myInformation.getMarker() != null)
						myInformation.getMarker().showInfoWindow();

					// Then opens satellite_dailog for this record, passing the history extras plus
					// the row's index, CID and tbKey.
					Intent intent = new Intent();
					intent.setClass(History_mode2.this,
							satellite_dailog.class);

					Bundle extras = new Bundle();
					extras.putString("Nickname", Nickname);
					extras.putString("IMEI", IMEI);
					extras.putString("MODE", "History");
					extras.putString("DATE", DATE);
					extras.putInt("INDEX", position);
					extras.putString("CID", myInformation.getCid());
					extras.putString("tbKey", myInformation.getTbKey());

					intent.putExtras(extras);
					startActivity(intent);
				}
			});
			return convertView;
		}

		private class ViewHolder {
			TextView time_tv, gps_state_tv, speed_tv, lac_tv, cid_tv;
			LinearLayout root_layout;
		}

		/**
		 * Builds a throwaway row through getView to measure its height, then places the selected
		 * row in the middle of the list: a 600 px list and an 80 px row give an offset of 260 px
		 * from the top.
		 */
		public void moveSelectToTop(ListView list, int selection) {
			int rowHeight = 0;
			int listHeight = list.getHeight();
			View rowView = getView(selection, null, list);
			rowView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			rowHeight = rowView.getMeasuredHeight();
			list.setSelectionFromTop(selection, (listHeight / 2) - (rowHeight / 2));
		}
	}

}
