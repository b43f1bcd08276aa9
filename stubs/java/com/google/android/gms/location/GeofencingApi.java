// Stand-in for Google Play geofencing: keeps registered geofences in memory; deliver() plays the device's part.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class GeofencingApi {
    static final String EXTRA_TRANSITION = "gms.stand-in.geofence.transition";
    static final String EXTRA_REQUEST_IDS = "gms.stand-in.geofence.request_ids";

    private static final Map<String, Registration> registered = new HashMap<>();

    GeofencingApi() {
    }

    public PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request, PendingIntent pendingIntent) {
        synchronized (registered) {
            for (Geofence g : request.geofences)
                registered.put(g.getRequestId(), new Registration(g, pendingIntent, client.getContext()));
        }
        // Reports success with status code 0 straight away and registers nothing with the device;
        // Play services adds geofences asynchronously and can return a failure status.
        return new PendingResult<>(new Status(0, null));
    }

    public PendingResult<Status> removeGeofences(GoogleApiClient client, List<String> requestIds) {
        synchronized (registered) {
            for (String id : requestIds)
                registered.remove(id);
        }
        return new PendingResult<>(new Status(0, null));
    }

    /**
     * As the device does when it crosses a geofence: sends the PendingIntent registered for
     * requestId with the transition filled in. Returns false when no such geofence is registered.
     */
    public static boolean deliver(String requestId, int transition) {
        Registration r;
        synchronized (registered) {
            r = registered.get(requestId);
        }
        if (r == null)
            return false;
        ArrayList<String> ids = new ArrayList<>();
        ids.add(requestId);
        Intent fillIn = new Intent()
                .putExtra(EXTRA_TRANSITION, transition)
                .putStringArrayListExtra(EXTRA_REQUEST_IDS, ids);
        try {
            r.pendingIntent.send(r.context, 0, fillIn);
            return true;
        } catch (PendingIntent.CanceledException e) {
            return false;
        }
    }

    static Geofence geofence(String requestId) {
        synchronized (registered) {
            Registration r = registered.get(requestId);
            return r != null ? r.geofence : new Geofence.Builder().setRequestId(requestId).build();
        }
    }

    private static final class Registration {
        final Geofence geofence;
        final PendingIntent pendingIntent;
        final Context context;

        Registration(Geofence geofence, PendingIntent pendingIntent, Context context) {
            this.geofence = geofence;
            this.pendingIntent = pendingIntent;
            this.context = context;
        }
    }
}
