package com.oblaro.customized.yjgps3gplus.network;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.util.Log;

import java.util.List;

/**
 * Reverse geocoding: looks up the address of lat,lng with Android's Geocoder in the background,
 * then calls getReturnAddress() on the UI thread. The result is in returnAddress, which is ""
 * when nothing was found or the lookup failed, never null.
 */
public abstract class GeoLatLngToAddressAsyncTask extends AsyncTask<String, String, String> {

    private Context context;
    private double lat;
    private double lng;
    public String returnAddress = "";


    public GeoLatLngToAddressAsyncTask(Context context, double lat, double lng) {
        this.context = context;
        this.lat = lat;
        this.lng = lng;
    }

    @Override
    protected String doInBackground(String... arg0) {

        Geocoder geocoder = new Geocoder(context);
        try {
            List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);
            if (addresses != null && addresses.size() > 0) {
                Log.v("addresses", addresses + "");
                String line = addresses.get(0).getAddressLine(0);
                if (line != null) {
                    returnAddress = line;
                }
            }

        } catch (Exception e) {
            // IOException when the service is unreachable, IllegalArgumentException for an
            // out-of-range coordinate; the address stays "".
            e.printStackTrace();

        }
        return returnAddress;
    }

    @Override
    protected void onPostExecute(String address) {
        super.onPostExecute(address);
        getReturnAddress();
    }

    public abstract void getReturnAddress();
}
