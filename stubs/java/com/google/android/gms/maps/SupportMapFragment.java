// Stand-in for the Google Maps SDK (not available here): com.google.android.gms.maps.SupportMapFragment.
// An androidx Fragment (declared in layouts with android:name="com.google.android.gms.maps.SupportMapFragment").
// Its view is a plain MapRenderView; getMapAsync posts onMapReady to the main looper, so it runs after
// the caller (e.g. an Activity's onCreate) returns. Stand-in helper: getMap() gives this fragment's
// GoogleMap (the one handed to onMapReady) for tests.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;
    private MapRenderView mapView;

    public SupportMapFragment() {
    }

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    /** Stand-in helper: this fragment's map (made on first use; the same instance every time). */
    public synchronized GoogleMap getMap() {
        if (map == null) {
            Context context = getContext();
            map = new GoogleMap(context != null ? context.getApplicationContext() : null);
            if (mapView != null) {
                map.setView(mapView);
                mapView.setMap(map);
            }
        }
        return map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mapView = new MapRenderView(inflater.getContext());
        GoogleMap existing;
        synchronized (this) {
            existing = map;
        }
        if (existing != null) {
            existing.setView(mapView);
            mapView.setMap(existing);
        }
        return mapView;
    }

    @Override
    public void onDestroyView() {
        GoogleMap existing;
        synchronized (this) {
            existing = map;
        }
        if (existing != null) {
            existing.setView(null);
        }
        mapView = null;
        super.onDestroyView();
    }

    /** Calls callback.onMapReady(map) on the main thread, posted (never inside this call). */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(getMap());
            }
        });
    }
}
