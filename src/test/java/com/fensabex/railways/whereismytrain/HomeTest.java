/*
 * Drives the app end to end under Robolectric and checks home navigation, the language and theme
 * chooser, the rating prompt on back, and the background refresh of data and links. Each test
 * starts from the launcher intent or from AppFlow.start, clicks real views, and checks the
 * activity that AppFlow.follow returns, so each step depends on the one before it. Every test
 * reads the same private SharedPreferences file through prefs(). A value written earlier in a
 * test, such as the chosen language or the rate flag, is what a later start in that same test
 * sees.
 */
package com.fensabex.railways.whereismytrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.AutoCompleteTextView;

import androidx.fragment.app.Fragment;

import com.fensabex.railways.whereismytrain.Fragments.FragmentLive;
import com.fensabex.railways.whereismytrain.Fragments.FragmentOffline;
import com.fensabex.railways.whereismytrain.Utility.Constants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Returns the private preferences file the assertions read. LiveStatusTest writes a file of
     * the same name, so the two names must stay in step.
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.fensabex.railways.indianrailway.whereismytrain", Context.MODE_PRIVATE);
    }

    @Test
    public void splashOpensHomeAndEachTileItsScreen() {
        MainActivity main = AppFlow.start();
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        assertTrue(home instanceof FragmentLive);
        List<String> texts = AppFlow.texts(home.getView());
        assertTrue(texts.toString(), texts.contains("Live Status") && texts.contains("PNR Status"));

        // tiles and screens are parallel arrays: the tile at index i must open the screen at index
        // i. Both arrays must change together and keep the same length.
        int[] tiles = {R.id.search_train_ll, R.id.ll_timetable, R.id.ll_livestatus, R.id.ll_pnrstatus, R.id.ll_fareenquiry,
                R.id.ll_searchtrains, R.id.ll_seatavailability, R.id.ll_stationstatus, R.id.ll_platformlocator, R.id.ll_coachlocator};
        Class<?>[] screens = {SearchTrain.class, RouteSchedule.class, LiveStatus.class, PnrStatus.class, FareEnquiry.class,
                FindTrain.class, SeatAvailablity.class, StationStatus.class, PlatformEnquiry.class, CoachLocator.class};
        for (int i = 0; i < tiles.length; i++) {
            // Clicks on the same home view every pass. The not-finishing check catches a screen
            // that closes itself as soon as it opens.
            home.getView().findViewById(tiles[i]).performClick();
            Activity screen = AppFlow.follow(main);
            assertEquals(screens[i], screen.getClass());
            assertFalse(screen.getClass().getSimpleName(), screen.isFinishing());
        }
    }

    @Test
    public void backOnTheSplashOpensNothing() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // Builds the launcher intent the way the system would, so the activity opened is the one
        // the manifest marks as launcher rather than MainActivity.
        Activity splash = AppFlow.open(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        splash.onBackPressed();
        assertTrue(splash.isFinishing());
        // The real-time sleep followed by idle lets anything still pending run before the check,
        // so a launch that happens despite back would show up as a started activity.
        Thread.sleep(3500);
        AppFlow.idle();
        assertEquals(null, shadowOf(splash).peekNextStartedActivity());
    }

    @Test
    public void chosenLanguageAppliesAtNextStartAndThemeOnOfflineHome() {
        MainActivity main = AppFlow.start();
        main.findViewById(R.id.btn_theme_change).performClick();
        Lang_Theme choice = AppFlow.follow(main);
        choice.findViewById(R.id.ll_hindi).performClick();
        choice.findViewById(R.id.ll_dark).performClick();
        choice.findViewById(R.id.ll_confirm).performClick();
        assertEquals("hi", prefs().getString("lang", ""));
        assertEquals("dark", prefs().getString("theme", ""));
        assertEquals(MainActivity.class.getName(), shadowOf(choice).getNextStartedActivity().getComponent().getClassName());

        // Resets both the JVM default locale and the resource qualifiers to English. The "hi"
        // checked after the restart can then only come from the stored choice being applied at
        // start.
        Locale.setDefault(Locale.ENGLISH);
        RuntimeEnvironment.setQualifiers("en");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the restarted home is the offline fragment, where the dark theme
        // shows as a black background. OfflineHomeTest expects white when no theme was picked.
        shadowOf(cm).setActiveNetworkInfo(null);
        main = AppFlow.start();
        assertEquals("hi", Locale.getDefault().getLanguage());
        assertEquals("hi", main.getResources().getConfiguration().getLocales().get(0).getLanguage());
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        assertTrue(home instanceof FragmentOffline);
        assertEquals(main.getResources().getColor(R.color.black), ((ColorDrawable) home.getView().getBackground()).getColor());
    }

    @Test
    public void backAsksForRatingUntilRated() {
        MainActivity main = AppFlow.start();
        // The first back shows the rating dialog instead of closing. Its negative button lets the
        // activity finish.
        main.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppFlow.idle();
        assertTrue(main.isFinishing());

        main = AppFlow.start();
        main.onBackPressed();
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The positive button stores rate=false and opens the store through a market: URI. With
        // the flag off, the third back below finishes at once, with no dialog to dismiss.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppFlow.idle();
        assertFalse(prefs().getBoolean("rate", true));
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=" + main.getPackageName(), store.getDataString());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void rateWithoutAnAppStoreOpensTheStorePageInABrowser() {
        MainActivity main = AppFlow.start();
        String page = "https://play.google.com/store/apps/details?id=" + main.getPackageName();
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser.example";
        browser.activityInfo.name = "browser.example.Browser";
        // Registers a resolver only for the https page. With checkActivities on, Robolectric
        // throws ActivityNotFoundException for any intent that resolves to nothing, so the market:
        // intent fails and the app has to fall back to the browser page.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page)), browser);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        main.onBackPressed();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppFlow.idle();
        assertEquals(page, shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void refreshStoresTheServedDataAndPickersReadIt() throws Exception {
        MainActivity main = AppFlow.start();
        // Polls prefs for up to 10000 ms until the stations version is positive; the default 0
        // means nothing has been stored yet.
        AppFlow.waitUntil(() -> prefs().getInt("stations_version", 0) > 0, 10000);
        // Fetches the same version document the app reads, so the expected versions follow the
        // server rather than fixed numbers. The trains value is stored under the pref key
        // train_version.
        JSONObject versions = new JSONObject(HttpHandler.get(main, Constants.OPTION_LINK));
        assertEquals(versions.getInt("trains_version"), prefs().getInt("train_version", 0));
        assertEquals(versions.getInt("stations_version"), prefs().getInt("stations_version", 0));
        File dir = main.getFilesDir();
        // The refresh leaves trains.json in the files directory as a JSON array of "number/name"
        // strings, and stations.json as an object keyed by station code.
        JSONArray trains = new JSONArray(new String(Files.readAllBytes(new File(dir, "trains.json").toPath()), StandardCharsets.UTF_8));
        assertEquals("12616/Grand Trunk Express", trains.getString(2));
        JSONObject stations = new JSONObject(new String(Files.readAllBytes(new File(dir, "stations.json").toPath()), StandardCharsets.UTF_8));

        main.findViewById(R.id.ll_searchtrains).performClick();
        FindTrain find = AppFlow.follow(main);
        AutoCompleteTextView src = find.findViewById(R.id.src);
        AppFlow.waitUntil(() -> src.getAdapter() != null, 10000);
        // The source picker holds one entry per stations.json key, and entry 7 must be the value
        // stored under NGP, so the order of entries is part of what is checked.
        assertEquals(stations.length(), src.getAdapter().getCount());
        assertEquals(stations.getString("NGP"), src.getAdapter().getItem(7));
    }

    @Test
    public void linkRefreshStoresTheServedLinks() {
        AppFlow.start();
        // AppFlow.start leaves the BackgroundData start request queued. The test takes that intent
        // and runs the service by hand.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(BackgroundData.class.getName(), service.getComponent().getClassName());
        // Clearing prefs first means auth_header and the links read afterwards were written by
        // this run of the service.
        prefs().edit().clear().commit();
        // startCommand(0, 1) delivers the captured intent with no flags and start id 1.
        Robolectric.buildService(BackgroundData.class, service).create().startCommand(0, 1);
        AppFlow.waitUntil(() -> prefs().contains("auth_header"), 10000);
        assertEquals("https://www.trainspnrstatus.com/pnrformcheck.php", prefs().getString("link_pnr", ""));
        assertEquals("https://enquiry.indianrail.gov.in/mntes/q?opt=MainMenu&subOpt=excep&excpType=ED", prefs().getString("link_diverted", ""));
    }
}
