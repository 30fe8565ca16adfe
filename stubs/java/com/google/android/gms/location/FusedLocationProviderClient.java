// Stand-in for Google Play services Location (not available here): com.google.android.gms.location.FusedLocationProviderClient.
// Backed by android.location.LocationManager: getLastLocation() gives the GPS, else the network
// provider's last known location (null when there is none); requestLocationUpdates registers the
// callback with the GPS and network providers on the given looper (null: the calling thread's).
// Without location permission the returned Task fails with the SecurityException.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderClient {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Context context;
    private final Map<LocationCallback, LocationListener> registrations = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    private LocationManager locationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<Location> getLastLocation() {
        TaskCompletionSource<Location> source = new TaskCompletionSource<>();
        try {
            LocationManager manager = locationManager();
            List<String> available = manager.getAllProviders();
            Location found = null;
            for (String provider : PROVIDERS) {
                if (available.contains(provider)) {
                    // A GPS fix is returned even when the network fix is newer, unlike the fused
                    // provider, which returns the best most recent location.
                    found = manager.getLastKnownLocation(provider);
                    if (found != null) {
                        break;
                    }
                }
            }
            source.setResult(found);
        } catch (SecurityException e) {
            source.setException(e);
        }
        return source.getTask();
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        Looper target = looper != null ? looper : Looper.myLooper();
        if (target == null) {
            target = Looper.getMainLooper();
        }
        removeRegistration(callback);
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        try {
            LocationManager manager = locationManager();
            List<String> available = manager.getAllProviders();
            // The request's priority is ignored: every present GPS and network provider feeds the
            // same listener, so fixes from both arrive unmerged, whereas the fused provider
            // chooses its sources by priority.
            for (String provider : PROVIDERS) {
                if (available.contains(provider)) {
                    // The request's intervals are kept by the request but not enforced here:
                    // every fix the providers report is passed on.
                    manager.requestLocationUpdates(provider, 0L, request.getSmallestDisplacement(), listener, target);
                }
            }
            synchronized (registrations) {
                registrations.put(callback, listener);
            }
            source.setResult(null);
        } catch (SecurityException e) {
            try {
                locationManager().removeUpdates(listener);
            } catch (RuntimeException ignored) {
            }
            source.setException(e);
        }
        return source.getTask();
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        removeRegistration(callback);
        source.setResult(null);
        return source.getTask();
    }

    private void removeRegistration(LocationCallback callback) {
        LocationListener old;
        synchronized (registrations) {
            old = registrations.remove(callback);
        }
        if (old != null) {
            locationManager().removeUpdates(old);
        }
    }
}
