// Stand-in for Google Play location: answers from Android's own LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public final class FusedLocationProviderApi {
    private final Map<LocationListener, android.location.LocationListener> active = new HashMap<>();

    FusedLocationProviderApi() {
    }

    /** The last known GPS fix, else the last network fix, else null. */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager lm = manager(client);
        Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        return location != null ? location : lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Registers with GPS if it is on, else with the network provider; updates arrive on the main thread.
     * As with Play services, a listener that is already registered has its request replaced.
     */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        removeLocationUpdates(client, listener);
        LocationManager lm = manager(client);
        String provider = lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        android.location.LocationListener forward = new android.location.LocationListener() {
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }

            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            public void onProviderEnabled(String provider) {
            }

            public void onProviderDisabled(String provider) {
            }
        };
        synchronized (active) {
            active.put(listener, forward);
        }
        lm.requestLocationUpdates(provider, request.interval, 0f, forward, Looper.getMainLooper());
    }

    /** Stops the updates requested for this listener; nothing happens if there are none. */
    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener forward;
        synchronized (active) {
            forward = active.remove(listener);
        }
        if (forward != null)
            manager(client).removeUpdates(forward);
    }

    private static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
