/*
 * Robolectric tests of the station-alarm screen reached through the app's drawer. Helpers open the
 * screen with location providers on, fetch its set and history tabs, and fill and submit the set
 * form. Another helper grants the location permission that the first submit asks for. withAlarm
 * chains them so that a second submit stores the alarm. The tests check the stored row,
 * location-update cleanup, deletion, and the notification raised when a geofence entry is
 * delivered for an alarm's id.
 */
package com.fensabex.railways.whereismytrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.SeekBar;

import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Drawer row 16: set a station alarm, list it, delete it, and the alert when the train nears the station. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    /** Opens the alarm screen from the app's start with the device's location providers on. */
    static AlarmActivity open() {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Both providers are switched on in the shadow location manager before the screen is
        // created.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        return (AlarmActivity) ExceptionListsTest.drawerRow(AppFlow.start(), 16);
    }

    static AlarmSet_Tab1 setTab(AlarmActivity a) {
        // Fragment 0 of the activity's manager is taken as the set tab, which relies on it being
        // added first.
        return (AlarmSet_Tab1) a.getSupportFragmentManager().getFragments().get(0);
    }

    static AlarmHistory_Tab2 historyTab(AlarmActivity a) {
        ((ViewPager) a.findViewById(R.id.tabs_pager)).setCurrentItem(1);
        // Idling after selecting page 1 lets the pager create the history fragment, so index 1
        // exists below.
        AppFlow.idle();
        return (AlarmHistory_Tab2) a.getSupportFragmentManager().getFragments().get(1);
    }

    static void press(AlarmSet_Tab1 tab, String station, int km) {
        AutoCompleteTextView field = tab.getView().findViewById(R.id.station_name);
        // The station suggestions load on a background thread, so this polls for up to 10 seconds
        // for the adapter before typing.
        AppFlow.waitUntil(() -> field.getAdapter() != null, 10000);
        // The station text is typed, then the seek bar is set to km, which the history row shows
        // as for example "3 Kms".
        field.setText(station);
        ((SeekBar) tab.getView().findViewById(R.id.distance_seekbar)).setProgress(km);
        tab.getView().findViewById(R.id.set_alarm).performClick();
        AppFlow.idle();
    }

    /** The first press asks for the location permission; the user allows it. */
    static void allowLocation(AlarmActivity a) {
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(List.of(Manifest.permission.ACCESS_FINE_LOCATION), List.of(asked.requestedPermissions));
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The grant is recorded in the shadow and then delivered to the activity's callback, as
        // the system would do after the user allows it.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
    }

    static AlarmActivity withAlarm(String station, int km) {
        AlarmActivity a = open();
        press(setTab(a), station, km);
        allowLocation(a);
        // The first press only triggers the permission request; this second one stores the alarm.
        press(setTab(a), station, km);
        return a;
    }

    static List<String> history(AlarmActivity a) {
        ListView list = historyTab(a).getView().findViewById(R.id.alarm_history_lv);
        return AppFlow.texts(list.getAdapter().getView(0, null, list));
    }

    @Test
    public void setAlarmIsStoredAndListed() {
        AlarmActivity a = open();
        AlarmSet_Tab1 tab = setTab(a);
        press(tab, "Jhansi Junction - JHS", 3);
        allowLocation(a);

        press(tab, "Jhansi", 3);
        assertEquals("Please select a station from the list", ShadowToast.getTextOfLatestToast());

        press(tab, "Jhansi Junction - JHS", 3);
        // A stored alarm clears the field, and the history row lists its ordinal, station, two
        // coordinates and radius.
        assertEquals("", ((AutoCompleteTextView) tab.getView().findViewById(R.id.station_name)).getText().toString());
        assertEquals(List.of("1.", "Jhansi Junction - JHS", "25.4429", "78.5695", "3 Kms"), history(a));

        // With no last known fix the screen asked for location updates; they end with the screen.
        LocationManager lm = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
        assertFalse(shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        a.recreate();
        AppFlow.idle();
        assertTrue(shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void deleteRemovesTheGeofenceAndTheRow() {
        AlarmActivity a = withAlarm("Gwalior Junction - GWL", 4);
        // Column 0 of the first stored alarm row is its id, which is then used with
        // GeofencingApi.deliver.
        String uuid = new Alarm_SQLite(a).getAllAlarmData().get(0).get(0);
        ListView list = historyTab(a).getView().findViewById(R.id.alarm_history_lv);
        list.getAdapter().getView(0, null, list).findViewById(R.id.lv_delete).performClick();
        AppFlow.idle();

        assertEquals("Alarm deleted", ShadowToast.getTextOfLatestToast());
        assertEquals("No alarm set", AppFlow.texts(list.getAdapter().getView(0, null, list)).get(1));
        // Delivering an entry for the deleted id must report false.
        assertFalse(GeofencingApi.deliver(uuid, Geofence.GEOFENCE_TRANSITION_ENTER));
    }

    @Test
    public void enteringTheStationsCircleNotifiesTheUser() {
        AlarmActivity a = withAlarm("Agra Cantt - AGC", 5);
        // A second alarm is added, but row 0 must still be the Agra alarm, as the station extra
        // checked below confirms.
        press(setTab(a), "Jhansi Junction - JHS", 3);
        String uuid = new Alarm_SQLite(a).getAllAlarmData().get(0).get(0);
        Application app = RuntimeEnvironment.getApplication();

        assertTrue(GeofencingApi.deliver(uuid, Geofence.GEOFENCE_TRANSITION_ENTER));
        Intent started;
        // Other services may have been started first, so started intents are drained until the
        // geofence service's intent appears.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(GeofenceTransitionsIntentService.class.getName()));
        assertEquals("Agra Cantt - AGC", started.getStringExtra("station"));
        assertEquals(uuid, started.getStringExtra("uuid"));
        // The intent is handled synchronously by a freshly built service, so the notification
        // exists on return.
        Robolectric.buildIntentService(GeofenceTransitionsIntentService.class, started).create().handleIntent();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Agra Cantt - AGC is within 5 km", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
    }
}
