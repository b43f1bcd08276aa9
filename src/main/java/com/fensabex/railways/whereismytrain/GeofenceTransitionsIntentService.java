/*
 * Runs on the IntentService worker thread for each geofence event it receives. Errors and every
 * transition other than an entry are dropped. On an entry, each stored alarm row whose first field
 * equals a triggering geofence's request id gets a notification built from that row. If no row
 * matches, the station and distance in the intent extras are used instead. Each notification uses
 * a high-importance channel and an alarm sound.
 */
package com.fensabex.railways.whereismytrain;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import java.util.ArrayList;

/**
 * Receives geofence transitions for the station alarms and, on entering a station's circle,
 * posts a notification with the default alarm sound.
 */
public class GeofenceTransitionsIntentService extends IntentService {

    private static final String TAG = "GeofenceTransitions";
    private static final String CHANNEL_ID = "station_alarm";

    public GeofenceTransitionsIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        // fromIntent can return null for an intent that carries no geofencing data.
        if (geofencingEvent == null || geofencingEvent.hasError()) {
            Log.e(TAG, "geofencing event error");
            return;
        }
        // Dwell and exit transitions are ignored, so an alarm fires only on entering the circle.
        if (geofencingEvent.getGeofenceTransition() != Geofence.GEOFENCE_TRANSITION_ENTER)
            return;

        // The triggering geofence id names the alarm row that fired; the extras, which each alarm's
        // own PendingIntent carries, serve when no such row is stored.
        Alarm_SQLite db = new Alarm_SQLite(this);
        // All rows are read and the database is closed before matching. Fields 0, 1 and 2 of each
        // row are passed as uuid, station and kms.
        ArrayList<ArrayList<String>> alarms = db.getAllAlarmData();
        db.close();
        boolean found = false;
        if (geofencingEvent.getTriggeringGeofences() != null) {
            for (Geofence geofence : geofencingEvent.getTriggeringGeofences()) {
                for (ArrayList<String> alarm : alarms) {
                    // There is no break, so every matching pair of geofence and row posts its own
                    // notification.
                    if (alarm.get(0).equals(geofence.getRequestId())) {
                        sendNotification(alarm.get(0), alarm.get(1), alarm.get(2));
                        found = true;
                    }
                }
            }
        }
        // The fallback runs only when nothing matched and the station extra is present. The uuid
        // and kms extras may still be null.
        if (!found && intent.getStringExtra("station") != null)
            sendNotification(intent.getStringExtra("uuid"), intent.getStringExtra("station"), intent.getStringExtra("kms"));
    }

    private void sendNotification(String uuid, String station, String kms) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // If no default alarm sound exists, the default notification sound is used.
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        if (sound == null)
            sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Notification channels exist only from Android 8.0. Creating a channel again with an
        // existing id does not change its sound, so the sound from the first creation stays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.alarm_channel_name), NotificationManager.IMPORTANCE_HIGH);
            channel.setSound(sound, null);
            manager.createNotificationChannel(channel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(getString(R.string.alarm_notification_title))
                .setContentText(getString(R.string.alarm_notification_text, station, kms))
                .setSound(sound)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true);
        // The id is the uuid's hash, so a repeat for the same alarm replaces its earlier
        // notification. A null uuid uses id 0.
        manager.notify(uuid == null ? 0 : uuid.hashCode(), builder.build());
    }
}
