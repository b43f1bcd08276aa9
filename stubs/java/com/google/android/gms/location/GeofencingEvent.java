// Stand-in for Google Play geofencing: reads the transition that GeofencingApi.deliver put into the intent.
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public final class GeofencingEvent {
    /** The error code of an intent that carries no geofence transition. */
    private static final int GEOFENCE_NOT_AVAILABLE = 1000;

    private final int transition;
    private final List<Geofence> triggering;

    private GeofencingEvent(int transition, List<Geofence> triggering) {
        this.transition = transition;
        this.triggering = triggering;
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        // A null intent throws NullPointerException here, whereas Play services returns null from
        // fromIntent.
        int transition = intent.getIntExtra(GeofencingApi.EXTRA_TRANSITION, -1);
        List<Geofence> triggering = new ArrayList<>();
        ArrayList<String> ids = intent.getStringArrayListExtra(GeofencingApi.EXTRA_REQUEST_IDS);
        if (ids != null)
            for (String id : ids)
                triggering.add(GeofencingApi.geofence(id));
        return new GeofencingEvent(transition, triggering);
    }

    public boolean hasError() {
        return transition == -1;
    }

    public int getErrorCode() {
        return hasError() ? GEOFENCE_NOT_AVAILABLE : -1;
    }

    public int getGeofenceTransition() {
        return transition;
    }

    public List<Geofence> getTriggeringGeofences() {
        return triggering;
    }
}
