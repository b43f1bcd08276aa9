/*
 * Drives the app under Robolectric to the drawer's cancelled, rescheduled and diverted screens and
 * checks each list's title, row texts and the route screen its first row opens. Static helpers tap
 * a drawer row and follow the started activity, wait for a list's adapter and read each row's
 * texts, and fetch a pager's tab views by fragment index. Tests that change the JVM default time
 * zone or locale depend on the @After method to restore the values captured when the test instance
 * was built. Titles are compared against dates formatted in India's zone, so the app's dates and
 * the test's must fall on the same calendar day.
 */
package com.fensabex.railways.whereismytrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/** Drawer rows 10-12: today's cancelled, rescheduled and diverted trains, each row opening the train's route. */
@RunWith(RobolectricTestRunner.class)
public class ExceptionListsTest {
    /**
     * Zone in which "today" is computed for the expected titles and rescheduled dates.
     */
    private static final String INDIA = "Asia/Kolkata";
    /**
     * Captured at construction; JUnit builds a new instance for each test method, so these hold
     * the defaults from before that test changed anything.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
        Locale.setDefault(locale);
    }

    /**
     * The view comes from the drawer's adapter and the row id is passed as the position, so a
     * click handler that reads either one sees the same row.
     */
    static Activity drawerRow(MainActivity main, int pos) {
        ListView drawer = ((ListFragment) main.getSupportFragmentManager().findFragmentById(R.id.drawer_list)).getListView();
        drawer.performItemClick(drawer.getAdapter().getView(pos, null, drawer), pos, pos);
        return AppFlow.follow(main);
    }

    /** Waits for the list under root to get its adapter and returns the texts of each row. */
    static List<List<String>> rows(View root) {
        ListView list = root.findViewById(R.id.list);
        // Waits only for an adapter to be set, not for rows, so a list that loads empty yields an
        // empty result instead of a timeout.
        AppFlow.waitUntil(() -> list.getAdapter() != null, 15000);
        List<List<String>> out = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            out.add(AppFlow.texts(adapter.getView(i, null, list)));
        }
        return out;
    }

    /**
     * Reads the screen's heading, which for the exception lists carries the date being shown.
     */
    static String title(View root) {
        return ((TextView) root.findViewById(R.id.title)).getText().toString();
    }

    /** Taps the route button of the list's first row and returns the route screen once loaded. */
    static RouteResult route(Activity from, View root) {
        ListView list = root.findViewById(R.id.list);
        // Only the first row's route button is tapped, so callers must put the train they expect
        // at row 0.
        list.getAdapter().getView(0, null, list).findViewById(R.id.route).performClick();
        RouteResult route = AppFlow.follow(from);
        ListView stops = route.findViewById(R.id.list);
        // The route screen counts as loaded once its stop list has at least one row.
        AppFlow.waitUntil(() -> stops.getAdapter() != null && stops.getAdapter().getCount() > 0, 15000);
        return route;
    }

    static View tab(AppCompatActivity pager, int position) {
        // Index into the fragment manager's list, so position 0 and 1 match tabs only while the
        // pager's fragments are added in tab order.
        Fragment f = pager.getSupportFragmentManager().getFragments().get(position);
        return f.getView();
    }

    @Test
    public void cancelledTabsListTodaysTrainsAndOpenTheirRoute() {
        // Set before formatting and before the app starts, so the test's "today" and the app's
        // date are both India's.
        TimeZone.setDefault(TimeZone.getTimeZone(INDIA));
        // No locale is given, so the month abbreviation follows the JVM default locale, which this
        // test leaves unchanged.
        String today = new SimpleDateFormat("dd-MMM-yyyy").format(new Date());
        MainActivity main = AppFlow.start();
        Activity pager = drawerRow(main, 10);
        View fully = tab((AppCompatActivity) pager, 0), partially = tab((AppCompatActivity) pager, 1);

        // 12410 is cancelled today, 12137 only tomorrow.
        List<List<String>> cancelled = rows(fully);
        assertEquals("Fully Cancelled Trains on " + today, title(fully));
        assertEquals(1, cancelled.size());
        // Compares the row's full text list in order, labels included, so a reordered or extra
        // view in the row fails here.
        assertEquals(List.of("12410 (Gondwana Express)", "From: ", "NDLS", "To: ", "NGP", "Start time: ", "14:20", "Route"),
                cancelled.get(0));

        List<List<String>> part = rows(partially);
        assertEquals("Partially Cancelled Trains on " + today, title(partially));
        assertEquals(1, part.size());
        // containsAll ignores order and extra texts, so only the listed values must appear
        // somewhere in the row.
        assertTrue(part.toString(), part.get(0).containsAll(List.of("12138 (Punjab Mail)", "NDLS", "CSMT", "05:15",
                "Cancelled from: ", "Itarsi Junction [ET]", "Cancelled to: ", "Mumbai CSMT [CSMT]")));

        RouteResult route = route(pager, fully);
        assertEquals("Gondwana Express - 12410", route.getSupportActionBar().getTitle());
        List<List<String>> stops = rows(route.findViewById(android.R.id.content));
        // The route is checked only at its last stop, which must be the train's destination.
        assertTrue(stops.toString(), stops.get(stops.size() - 1).contains("Nagpur Junction (NGP)"));
    }

    @Test
    public void rescheduledListsTheNewTimeAndOpensTheRoute() {
        MainActivity main = AppFlow.start();
        Activity screen = drawerRow(main, 11);
        View root = screen.findViewById(android.R.id.content);
        List<List<String>> rescheduled = rows(root);
        // Grand Trunk Express leaves NDLS at 16:10, today 150 minutes late.
        String day = LocalDate.now(ZoneId.of(INDIA)).format(java.time.format.DateTimeFormatter.ofPattern("dd-MMM", java.util.Locale.ENGLISH));
        // Expected new time is 16:10 plus 150 minutes, i.e. 18:40, followed by India's date as
        // English "dd-MMM"; "02:30" is the 150-minute delay written as hours and minutes.
        assertEquals(1, rescheduled.size());
        assertTrue(rescheduled.toString(), rescheduled.get(0).containsAll(List.of("12616 [Grand Trunk Express]", "NDLS", "NGP",
                "16:10", "18:40 " + day, "02:30")));

        RouteResult route = route(screen, root);
        assertEquals("Grand Trunk Express - 12616", route.getSupportActionBar().getTitle());
    }

    @Test
    public void divertedListsFromAndToAndOpensTheRoute() {
        MainActivity main = AppFlow.start();
        Activity screen = drawerRow(main, 12);
        View root = screen.findViewById(android.R.id.content);
        List<List<String>> diverted = rows(root);
        // Only the prefix is checked, so the diverted title's date is not compared.
        assertTrue(title(root).startsWith("Diverted Trains on "));
        assertEquals(1, diverted.size());
        assertTrue(diverted.toString(), diverted.get(0).containsAll(List.of("22221 [CSMT Rajdhani]", "CSMT", "NDLS", "16:00",
                "BPL [Bhopal Junction ]", "JHS [Jhansi Junction ]")));

        RouteResult route = route(screen, root);
        assertEquals("CSMT Rajdhani - 22221", route.getSupportActionBar().getTitle());
    }

    /**
     * A phone whose clock is on another day than India's, with Hindi chosen in the app, asks for that day (month in
     * English), on which nothing is partially cancelled.
     */
    @Test
    public void aDayWithNoEntriesListsNothing() {
        LocalDate india = LocalDate.now(ZoneId.of(INDIA));
        // Kiritimati is UTC+14 and Etc/GMT+12 is UTC-12 (Etc names invert the sign); whenever
        // Kiritimati shares India's date, India is before 15:30, so UTC-12 is 17.5 hours earlier
        // and on the previous day. Example: at 10:00 in India it is 18:30 the same day in
        // Kiritimati and 16:30 the day before in Etc/GMT+12.
        String other = LocalDate.now(ZoneId.of("Pacific/Kiritimati")).equals(india) ? "Etc/GMT+12" : "Pacific/Kiritimati";
        TimeZone.setDefault(TimeZone.getTimeZone(other));
        // Formatted in the new default zone with English month names, giving the phone's date
        // rather than India's.
        String day = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).format(new Date());
        MainActivity main = AppFlow.start();
        // Opens the language and theme screen from the home button, then picks Hindi and confirms
        // before the drawer is used.
        main.findViewById(R.id.btn_theme_change).performClick();
        Lang_Theme choice = AppFlow.follow(main);
        choice.findViewById(R.id.ll_hindi).performClick();
        choice.findViewById(R.id.ll_confirm).performClick();
        // The confirm step starts a new activity, which is followed to get the screen whose drawer
        // is then tapped.
        Activity pager = drawerRow(AppFlow.follow(choice), 10);
        View fully = tab((AppCompatActivity) pager, 0), partially = tab((AppCompatActivity) pager, 1);

        // The partially cancelled list must be loaded and empty for the phone's date.
        assertTrue(rows(partially).isEmpty());
        assertEquals("Partially Cancelled Trains on " + day, title(partially));
        // Called only to wait for the fully cancelled list to load before its title is read; its
        // rows are not checked.
        rows(fully);
        assertEquals("Fully Cancelled Trains on " + day, title(fully));
        assertFalse(AppFlow.texts(partially).contains("12138 (Punjab Mail)"));
    }
}
