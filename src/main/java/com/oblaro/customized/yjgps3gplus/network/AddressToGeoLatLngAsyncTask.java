/*
 * Geocodes a street address to a map coordinate on a background thread. The constructor stores the
 * context and address, and `doInBackground` ignores its varargs. It asks the platform `Geocoder`
 * for at most one match and stores that match's latitude and longitude in the public
 * `returnLatLng`. `onPostExecute` then calls the abstract `getReturnLatLng` hook, where subclasses
 * read that field. The field stays null when nothing matches or the lookup throws `IOException`.
 */
package com.oblaro.customized.yjgps3gplus.network;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;

public abstract class AddressToGeoLatLngAsyncTask extends AsyncTask<String,String,LatLng> {

    private Context context;
    private String address;
    public LatLng returnLatLng = null;


    public AddressToGeoLatLngAsyncTask(Context context, String address){
        this.context=context;
        this.address = address;
    }

    @Override
    protected LatLng doInBackground(String... arg0) {

        Geocoder geocoder = new Geocoder(context);
        try {
            List<Address> addresses = geocoder.getFromLocationName(address, 1);
            if (addresses != null && addresses.size() > 0) {
                Log.v("addresses",addresses+"");
                Address address = addresses.get(0);

                returnLatLng = new LatLng(address.getLatitude(), address.getLongitude());
                Log.v("geocode",returnLatLng+"");
            }

        } catch (IOException e) {

            e.printStackTrace();

        }
        return returnLatLng;
    }

    @Override
    protected void onPostExecute(LatLng latLng) {
        super.onPostExecute(latLng);
        // The result argument is not forwarded; subclasses read `returnLatLng`, which holds the
        // same value.
        getReturnLatLng();
    }

    public abstract void getReturnLatLng();
}
