/*
 * Covers the home shown with no active network. Its tiles open the offline pages under the
 * expected titles, the rate tile opens the store page, and the helpline screen places a call only
 * after call permission is granted. The @Before method clears the network before every test, so
 * each AppFlow.start here lands on FragmentOffline. offlineHome asserts that before returning the
 * fragment's root view.
 */
package com.fensabex.railways.whereismytrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.fensabex.railways.whereismytrain.Fragments.FragmentOffline;
import com.fensabex.railways.whereismytrain.Offline.Pages.TrainsAtStation;
import com.fensabex.railways.whereismytrain.Offline.Pages.TrainsBetweenStations;
import com.fensabex.railways.whereismytrain.Offline.Pages.TrainsTimeTable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OfflineHomeTest {

    @Before
    public void noNetwork() {
        // A null active NetworkInfo is how the Robolectric shadow reports no connection.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    static View offlineHome(MainActivity main) {
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        assertTrue(String.valueOf(home), home instanceof FragmentOffline);
        return home.getView();
    }

    @Test
    public void offlineHomeTilesOpenTheOfflinePages() {
        MainActivity main = AppFlow.start();
        View home = offlineHome(main);
        // With no theme chosen the offline home background is white; HomeTest sees black after
        // choosing dark.
        assertEquals(main.getResources().getColor(R.color.white), ((ColorDrawable) home.getBackground()).getColor());

        // tiles, pages and titles are parallel arrays: index i pairs a tile with the page it opens
        // and that page's action bar title.
        int[] tiles = {R.id.ll_station_status, R.id.ll_timetable, R.id.ll_searchtrains};
        Class<?>[] pages = {TrainsAtStation.class, TrainsTimeTable.class, TrainsBetweenStations.class};
        int[] titles = {R.string.station_status, R.string.time_table, R.string.search_trains};
        for (int i = 0; i < tiles.length; i++) {
            home.findViewById(tiles[i]).performClick();
            Activity page = AppFlow.follow(main);
            assertEquals(pages[i], page.getClass());
            assertEquals(main.getString(titles[i]), ((androidx.appcompat.app.AppCompatActivity) page).getSupportActionBar().getTitle());
        }
        home.findViewById(R.id.ll_rateus).performClick();
        assertEquals("http://play.google.com/store/apps/details?id=com.fensabex.railways.indianrailway.whereismytrain",
                shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void helplineCallsTheTappedNumberOnceCallPermissionIsGranted() {
        MainActivity main = AppFlow.start();
        offlineHome(main).findViewById(R.id.ll_helpline).performClick();
        RailwayHelpline helpline = AppFlow.follow(main);
        ShadowActivity shadow = shadowOf(helpline);
        // The helpline screen asks for CALL_PHONE as soon as it opens, before any tap.
        assertEquals(Manifest.permission.CALL_PHONE, shadow.getLastRequestedPermission().requestedPermissions[0]);

        helpline.findViewById(R.id.ccf).performClick();
        // Drains every intent the tap started, so an ACTION_CALL anywhere among them fails the
        // test, not only one in last place.
        for (Intent started; (started = shadow.getNextStartedActivity()) != null; ) {
            assertNotEquals(Intent.ACTION_CALL, started.getAction());
        }
        assertEquals("Direct Call feature require Phone call permission", ShadowToast.getTextOfLatestToast());

        // Robolectric does not deliver the result on its own. The grant is replayed through
        // onRequestPermissionsResult with the request's own code and permissions.
        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        helpline.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        helpline.findViewById(R.id.ccf).performClick();
        Intent call = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The ccf row dials its number directly as a tel: URI.
        assertEquals("tel:1800111139", call.getDataString());
    }
}
