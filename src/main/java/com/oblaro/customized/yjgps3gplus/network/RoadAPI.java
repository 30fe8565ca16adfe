/*
 * Wraps the speedLimits and snapToRoads endpoints of the Google Roads API as AsyncTasks. Each task
 * POSTs a form-encoded request through one shared OkHttpClient and passes the parsed result to a
 * RoadApiAsyncResponse. The network call runs in doInBackground, then onPostExecute calls the
 * callback on the UI thread with a list, or with null when the result is missing or unreadable.
 * speedLimits turns speed-limit replies into JSONObject lists. parseSnappedPoints turns snap
 * replies into SnappedPoint objects, with long point lists sent in chunks of PARTITION_SIZE.
 */
package com.oblaro.customized.yjgps3gplus.network;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.oblaro.customized.yjgps3gplus.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoadAPI {
	public interface RoadApiAsyncResponse {
		/**
		 * Called once per task on the UI thread, and the element type depends on the task:
		 * JSONObject, a list of JSONObject, or SnappedPoint. Every task can pass null here.
		 */
		public void onTaskCompleted(List<?> result);
	}

    public static class GetSpeedLimitsByPlaceIds extends AsyncTask<Void, Void, String> {
		private Context mContext;
		private List<String> mPlaceIds;
		/**
		 * Defaults to false, so the three-argument constructor asks for KPH.
		 */
		private boolean mIsMPH=false;
		private RoadApiAsyncResponse mCallback;

		public GetSpeedLimitsByPlaceIds(Context mContext, List<String> mPlaceIds, RoadApiAsyncResponse callback) {
			this.mContext = mContext;
			this.mPlaceIds = mPlaceIds;
			this.mCallback = callback;
		}
		public GetSpeedLimitsByPlaceIds(Context mContext, List<String> mPlaceIds, boolean isMPH, RoadApiAsyncResponse callback) {
			this.mContext = mContext;
			this.mPlaceIds = mPlaceIds;
			this.mIsMPH = isMPH;
			this.mCallback = callback;
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			try {
				FormBody.Builder formBuilder = new FormBody.Builder();

				if (mPlaceIds != null && mPlaceIds.size() > 0) {
					// One placeId parameter per place:
					for (String placeId : mPlaceIds) {
						formBuilder.add("placeId", placeId);
					}
				}
				formBuilder.add("units", mIsMPH ? "MPH" : "KPH");

				// API key
				formBuilder.add("key", mContext.getString(R.string.google_maps_services_key));

				RequestBody formBody = formBuilder.build();
				Request request = new Request.Builder().url(SPEED_LIMITS_API).post(formBody).build();
				Response response = client.newCall(request).execute();
				result = response.body().string();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Parsing happens here on the UI thread, whereas the location variant parses in
			// doInBackground.
			mCallback.onTaskCompleted(speedLimits(result));
			super.onPostExecute(result);
		}
	}

    /**
     * Unlike the place-ID task, this one delivers a list that wraps a single list of JSONObject
     * entries, so callers must unwrap one level.
     */
    public static class GetSpeedLimitsByLocations extends AsyncTask<Void, Void, List<List<?>>> {
		private Context mContext;
		private List<LatLng> mCapturedLocations;
		private RoadApiAsyncResponse mCallback;
		private boolean mIsMPH=false;

		public GetSpeedLimitsByLocations(Context mContext, List<LatLng> mCapturedLocations, RoadApiAsyncResponse callback) {
			this.mContext = mContext;
			this.mCapturedLocations = mCapturedLocations;
			this.mCallback = callback;
		}
		public GetSpeedLimitsByLocations(Context mContext, List<LatLng> mCapturedLocations, boolean isMPH, RoadApiAsyncResponse callback) {
			this.mContext = mContext;
			this.mCapturedLocations = mCapturedLocations;
			this.mIsMPH = isMPH;
			this.mCallback = callback;
		}

		@Override
		protected List<List<?>> doInBackground(Void... params) {
			List<List<?>> response=new ArrayList<>();
			String result = null;
			try {
				FormBody.Builder formBuilder = new FormBody.Builder();

				if (mCapturedLocations != null && mCapturedLocations.size() > 0) {
					// Points become "lat,lng" pairs joined by "|". For example, (1.5,2.0) and
					// (3.0,4.5) give "1.5,2.0|3.0,4.5". With no points, the path field is left out
					// and only units and key are sent.
					String pathValues = null;// Create one path parameter and separate by "|" pipe:
					if(mCapturedLocations.size() > 1){
						StringBuilder pathBuilder = new StringBuilder();
						for (int i=0; i<mCapturedLocations.size(); i++) {
							if(i != mCapturedLocations.size() - 1){// not last item
								LatLng point =  mCapturedLocations.get(i);
								pathBuilder.append(point.latitude + "," + point.longitude + "|");
							}else{
								LatLng point =  mCapturedLocations.get(i);
								pathBuilder.append(point.latitude + "," + point.longitude);
							}
						}
						pathValues = pathBuilder.toString();
					}else{
						LatLng firstPoint = mCapturedLocations.get(0);
						pathValues = firstPoint.latitude + "," + firstPoint.longitude;
					}

					if(pathValues != null && pathValues.length() > 0){
						formBuilder.add("path", pathValues);
					}

				}
				formBuilder.add("units", mIsMPH ? "MPH" : "KPH");

				// API key
				formBuilder.add("key", mContext.getString(R.string.google_maps_services_key));

				RequestBody formBody = formBuilder.build();
				Request request = new Request.Builder().url(SPEED_LIMITS_API).post(formBody).build();
				Response apiResponse = client.newCall(request).execute();
				result = apiResponse.body().string();
				// A null from speedLimits leaves response empty, and onPostExecute turns that into
				// a null callback result.
				List<JSONObject> limits = speedLimits(result);
				if (limits != null) {
					response.add(limits);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			return response;
		}

		@Override
		protected void onPostExecute(List<List<?>> response) {
			if(response != null && response.size() > 0){
				mCallback.onTaskCompleted(response);
			}else{
				mCallback.onTaskCompleted(null);
			}

			super.onPostExecute(response);
		}
	}

    /**
     * There is no limit on the number of points. They are sent in requests of up to PARTITION_SIZE
     * points each, and the snapped results are merged in partition order.
     */
    public static class GetSnappedPoints extends AsyncTask<Void, Void, List<?>> {
		private Context mContext;
		private List<LatLng> mCapturedLocations;
		private RoadApiAsyncResponse mCallback;
		/**
		 * Defaults to false when the three-argument constructor is used.
		 */
		private boolean mIsInterpolate;

		public GetSnappedPoints(Context mContext, List<LatLng> mCapturedLocations, RoadApiAsyncResponse callback) {
			this.mContext = mContext;
			this.mCapturedLocations = mCapturedLocations;
			this.mCallback = callback;
		}
		public GetSnappedPoints(Context mContext, List<LatLng> mCapturedLocations, boolean isInterpolate,
				RoadApiAsyncResponse callback) {
			this.mContext = mContext;
			this.mCapturedLocations = mCapturedLocations;
			this.mIsInterpolate = isInterpolate;
			this.mCallback = callback;
		}

		@Override
		protected List<?> doInBackground(Void... params) {
			String result = null;
			List<SnappedPoint> snappedPoints=new ArrayList<>();
			try {
				if (mCapturedLocations != null && mCapturedLocations.size() > 0) {
					Log.d("test", "Captured location counts: " + mCapturedLocations.size());

					// Split the locations into partitions of at most PARTITION_SIZE points
					List<List<LatLng>> partitions = new ArrayList<List<LatLng>>();
					for (int i=0; i<mCapturedLocations.size(); i+=PARTITION_SIZE) {
						// subList returns views backed by mCapturedLocations, so that list must
						// not be structurally changed while the task runs. For 250 points the
						// partitions are [0,100), [100,200) and [200,250).
						partitions.add(mCapturedLocations.subList(i, Math.min(i+PARTITION_SIZE, mCapturedLocations.size())));
					}
					for (List<LatLng> subPartitions : partitions) {
						Log.d("test", "Sub-partition size: " + subPartitions.size());
					}

					for (int partitionIndex=0; partitionIndex<partitions.size(); partitionIndex++) {
						List<LatLng> partititon = partitions.get(partitionIndex);
						FormBody.Builder formBuilder = new FormBody.Builder();

						// Create one path parameter and separate by "|" pipe:
						StringBuilder pathBuilder = new StringBuilder();
						for (int i=0; i<partititon.size(); i++) {
							if(i != partititon.size() - 1){// not last item
								LatLng point =  partititon.get(i);
								pathBuilder.append(point.latitude + "," + point.longitude + "|");
							}else{
								LatLng point =  partititon.get(i);
								pathBuilder.append(point.latitude + "," + point.longitude);
							}
						}
						String pathValues = pathBuilder.toString();
						if(pathValues != null && pathValues.length() > 0){
							formBuilder.add("path", pathValues);
						}

						formBuilder.add("interpolate", mIsInterpolate ? "true" : "false");

						// API key
						formBuilder.add("key", mContext.getString(R.string.google_maps_services_key));

						RequestBody formBody = formBuilder.build();
						Request request = new Request.Builder().url(SNAP_TO_ROADS_API).post(formBody).build();
						Response response = client.newCall(request).execute();
						result = response.body().string();

						// A partition whose reply can't be parsed yields null and is skipped. Its
						// points are missing from the merged list, but the other partitions'
						// points are kept.
						List<SnappedPoint> snappedPointsPerRequest = parseSnappedPoints(partitionIndex, result);
						if (snappedPointsPerRequest != null) {
							snappedPoints.addAll(snappedPointsPerRequest);
						}
					}

					Log.d("tag", "Points size:"+snappedPoints.size());
					return snappedPoints;
				}
			} catch (IOException e) {
				Log.d("tag", "IO Exception:"+e.toString());
				e.printStackTrace();
			} catch (Exception e) {
				Log.d("tag", "Exception:"+e.toString());
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(List<?> response) {
			// An empty snap list is reported as null, the same as a failure.
			if(response != null && response.size() > 0){
				mCallback.onTaskCompleted(response);
			}else{
				mCallback.onTaskCompleted(null);
			}

			super.onPostExecute(response);
		}

		/**
		 * Builds SnappedPoints from one partition's reply. Any JSONException outside the
		 * originalIndex lookup, such as a missing location or placeId, drops the whole partition
		 * by returning null.
		 */
		private List<SnappedPoint> parseSnappedPoints(int partitionIndex, String result) {
			List<SnappedPoint> snappedPoints=new ArrayList<>();

			try {
				JSONObject jObject = new JSONObject(result);
				JSONArray array = jObject.getJSONArray("snappedPoints");

				if (array != null) {
					Log.d("test", "Snapped Points count: " + array.length());
					for (int i = 0; i < array.length(); i++) {
						SnappedPoint point=new SnappedPoint();
						JSONObject jsonObj = (JSONObject) array.get(i);
						JSONObject location = jsonObj.getJSONObject("location");
						double lat = location.getDouble("latitude");
						double lng = location.getDouble("longitude");
						SnappedPoint.location loc = new SnappedPoint.location();
						loc.setLatitude(lat);
						loc.setLongitude(lng);
						point.setLocation(loc);

						// originalIndex may be missing; it is relative to the partition
						try {
							int subIndex = jsonObj.getInt("originalIndex");
							// Maps the partition-relative index back to mCapturedLocations: index
							// 7 in partition 2 becomes 2*100+7 = 207.
							point.setOriginalIndex((partitionIndex * PARTITION_SIZE) + subIndex);
						} catch (JSONException e) {
							e.printStackTrace();
						}

						point.setPlaceId(jsonObj.getString("placeId"));
						snappedPoints.add(point);
					}
				}

				return snappedPoints;
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}
	}

	/**
	 * The "speedLimits" entries (placeId, speedLimit, units) of a speedLimits reply, or null when
	 * the reply is missing or unreadable.
	 */
	private static List<JSONObject> speedLimits(String json) {
		try {
			JSONArray array = new JSONObject(json).getJSONArray("speedLimits");
			List<JSONObject> limits = new ArrayList<>();
			for (int i = 0; i < array.length(); i++) {
				limits.add(array.getJSONObject(i));
			}
			return limits;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Caps the number of points per snapToRoads request, and is also the stride used to offset
	 * originalIndex.
	 */
	private static final int PARTITION_SIZE=100;
	private static final String SNAP_TO_ROADS_API = "https://roads.googleapis.com/v1/snapToRoads";
	private static final String SPEED_LIMITS_API = "https://roads.googleapis.com/v1/speedLimits";
	/**
	 * One client is shared by every task in the process, so its connections and threads are pooled
	 * across requests.
	 */
	private static OkHttpClient client = new OkHttpClient();
}
