/*
 * Checks a train's summary, route schedule, time table and route map against the schedule service
 * and the bundled database. routeOf (home tile "Train Schedule") and timeTableOf/submitTimeTable
 * (drawer row 0) open the screens and choose a train through FindTrainsTest.pick. stops,
 * timetable, days and texts flatten the shown views into strings, with fields joined by "|", so
 * each screen is compared as one list. Two tests replace the static Constants.ROUTE_URL, which the
 * screens read, and restore it in finally so later tests see the original service.
 */
package com.fensabex.railways.whereismytrain;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fensabex.railways.whereismytrain.Utility.Constants;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

/** A train's summary, route, time table and route map, against the stand-in and the bundled DB. */
@RunWith(RobolectricTestRunner.class)
public class RouteTest {
    /**
     * Monday to Sunday; days() writes one character per entry in this order, so "-T-T--S" means
     * Tuesday, Thursday and Sunday.
     */
    static final int[] DAYS = {R.id.mon, R.id.tue, R.id.wed, R.id.thu, R.id.fri, R.id.sat, R.id.sun};

    @Test
    public void searchTrainShowsTheSummaryAndOpensItsScreens() {
        MainActivity main = AppFlow.start();
        home(main).findViewById(R.id.search_train_ll).performClick();
        Activity search = AppFlow.follow(main);
        ListView trains = search.findViewById(R.id.search_train_lv);
        // The train list must be loaded before typing, or the filter below would have nothing to
        // narrow.
        AppFlow.waitUntil(() -> trains.getAdapter() != null, 10000);
        ((EditText) search.findViewById(R.id.search_train)).setText("gond");
        // "gond" narrows the list to exactly one train, which is then opened at position 0.
        AppFlow.waitUntil(() -> trains.getAdapter().getCount() == 1, 10000);
        trains.performItemClick(trains.getAdapter().getView(0, null, trains), 0, 0);
        Activity details = AppFlow.follow(search);
        TextView distance = details.findViewById(R.id.distance);
        // The distance is filled when the summary arrives, so its text being non-empty is the
        // signal the other fields are ready.
        AppFlow.waitUntil(() -> distance.getText().length() > 0, 10000);
        assertEquals(Arrays.asList("New Delhi (NDLS)", "14:20", "1091", "Nagpur Junction (NGP)", "09:10"),
                texts(details, R.id.src_station, R.id.src_time, R.id.distance, R.id.dst_station, R.id.dst_time));
        assertEquals("-T-T--S", days(details)); // Gondwana Express runs on Tue, Thu, Sun

        List<String> opened = new ArrayList<>();
        // Each button starts one screen. getNextStartedActivity removes that start, so each pass
        // of the loop sees only its own button's intent.
        for (int id : new int[]{R.id.dialog_schedule, R.id.dialog_live_status, R.id.dialog_seat_availability,
                R.id.dialog_fare_enquiry, R.id.dialog_coach_locator, R.id.dialog_platform_locator}) {
            details.findViewById(id).performClick();
            Intent next = shadowOf(details).getNextStartedActivity();
            // A TreeMap sorts the extras by key, so the printed form is stable, e.g. "dst=...,
            // from_class=st, src=..., train=...". getShortClassName starts with "." for classes in
            // the app's package.
            opened.add(next.getComponent().getShortClassName() + " " + new TreeMap<>(FindTrainsTest.extras(next)));
        }
        String journey = "dst=Nagpur Junction - NGP, from_class=st, src=New Delhi - NDLS, train=Gondwana Express - 12410";
        assertEquals(Arrays.asList(".RouteResult {}", ".LiveStatus {src5=Gondwana Express - 12410}",
                ".SeatAvailablity {" + journey + "}", ".FareEnquiry {" + journey + "}",
                ".CoachLocatorDetails {coach_name=Gondwana Express - 12410, coach_no=12410}",
                ".PlatformEnquiryDetails {train_name=Gondwana Express, train_no=12410}"), opened);
        // Opening the details also stores the chosen train under "traincode" in the shared
        // preferences.
        assertEquals("Gondwana Express - 12410", details.getSharedPreferences(FindTrainsTest.PREFS, 0).getString("traincode", ""));
    }

    @Test
    public void routeScheduleListsEveryStopAndMapsThem() {
        MainActivity main = AppFlow.start();
        Activity route = routeOf(main, "Gond", "12410");
        // Each string is station|arrival|departure|distance|halt|day. The source shows SRC as its
        // arrival and the destination shows DST as its departure; the day counter moves to Day 2
        // after midnight.
        assertEquals(Arrays.asList("New Delhi (NDLS)|SRC|14:20|0 KM|10|Day 1", "Agra Cantt (AGC)|17:05|17:10|195 KM|4|Day 1",
                "Gwalior Junction (GWL)|18:55|19:00|313 KM|2|Day 1", "Jhansi Junction (JHS)|20:30|20:40|411 KM|3|Day 1",
                "Bhopal Junction (BPL)|01:15|01:25|702 KM|1|Day 2", "Itarsi Junction (ET)|03:00|03:10|794 KM|4|Day 2",
                "Nagpur Junction (NGP)|09:10|DST|1091 KM|2|Day 2"), stops(route));
        assertEquals("Gondwana Express - 12410", ((TextView) route.findViewById(R.id.trainname)).getText().toString());
        assertEquals("-T-T--S", days(route)); // Gondwana Express runs on Tue, Thu, Sun

        route.findViewById(R.id.route_map).performClick();
        // The click adds the map screen as a fragment; idling lets that transaction run before the
        // fragment is looked up.
        AppFlow.idle();
        Fragment mapScreen = ((androidx.fragment.app.FragmentActivity) route).getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        // A one-element array lets the callback store the map, because a lambda can only capture
        // effectively final locals.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) mapScreen.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        // Markers are added after the map is ready, so the wait requires at least one marker and
        // not only the map.
        AppFlow.waitUntil(() -> map[0] != null && map[0].getMarkers().size() > 0, 10000);
        List<String> markers = new ArrayList<>();
        for (MarkerOptions marker : map[0].getMarkers()) {
            // trim drops any surrounding whitespace from the title. The LatLng's toString gives
            // the "lat/lng: (lat,lng)" form compared below.
            markers.add(marker.getTitle().trim() + " " + marker.getPosition());
        }
        assertEquals(Arrays.asList("New Delhi lat/lng: (28.643,77.2195)", "Agra Cantt lat/lng: (27.1579,77.9898)",
                "Gwalior Junction lat/lng: (26.217,78.1826)", "Jhansi Junction lat/lng: (25.4429,78.5695)",
                "Bhopal Junction lat/lng: (23.2663,77.4135)", "Itarsi Junction lat/lng: (22.6105,77.7626)",
                "Nagpur Junction lat/lng: (21.152,79.0885)"), markers);
        List<PolylineOptions> lines = map[0].getPolylines();
        // Seven stops give six lines. The loop checks that line i runs from marker i to marker
        // i+1, so the lines join consecutive stops in route order.
        assertEquals(6, lines.size());
        for (int i = 0; i < lines.size(); i++) {
            assertEquals(Arrays.asList(map[0].getMarkers().get(i).getPosition().toString(),
                    map[0].getMarkers().get(i + 1).getPosition().toString()),
                    Arrays.asList(lines.get(i).getPoints().get(0).toString(), lines.get(i).getPoints().get(1).toString()));
        }
    }

    @Test
    public void timeTableShowsTheStopsAndRunningDays() {
        MainActivity main = AppFlow.start();
        Activity table = timeTableOf(main, "CSMT R", "22221");
        // Time table rows carry only station|arrival|departure; SRC and DST fill the missing ends
        // as on the route.
        assertEquals(Arrays.asList("Mumbai CSMT (CSMT)|SRC|16:00", "Bhusaval Junction (BSL)|23:05|23:10",
                "Bhopal Junction (BPL)|04:25|04:35", "Jhansi Junction (JHS)|07:55|08:05", "Agra Cantt (AGC)|10:25|10:30",
                "New Delhi (NDLS)|13:40|DST"), timetable(table));
        assertEquals("M-W-FS-", days(table)); // CSMT Rajdhani runs on Mon, Wed, Fri, Sat
        assertEquals("CSMT Rajdhani - 22221", String.valueOf(((AppCompatActivity) table).getSupportActionBar().getTitle()));
    }

    /**
     * With a schedule service that knows no stops, and then with one that gives no answer at all, the route and the
     * time table come from the bundled DB.
     */
    @Test
    public void routeAndTimeTableFallBackToTheDatabaseWhenTheServiceGivesNoStops() {
        String service = Constants.ROUTE_URL;
        // With this query the service returns no stops, so both screens must fill from the
        // database.
        Constants.ROUTE_URL = service + "?trainNum=0&other="; // the stand-in's answer for an unknown train
        try {
            MainActivity main = AppFlow.start();
            Activity route = routeOf(main, "Gond", "12410");
            // Database rows lack the "(code)" after the station name and show "-" for the halt,
            // which tells them apart from service rows.
            List<String> fromDb = Arrays.asList("New Delhi|SRC|14:20|0 KM|-|Day 1", "Agra Cantt|17:05|17:10|195 KM|-|Day 1",
                    "Gwalior Junction|18:55|19:00|313 KM|-|Day 1", "Jhansi Junction|20:30|20:40|411 KM|-|Day 1",
                    "Bhopal Junction|01:15|01:25|702 KM|-|Day 2", "Itarsi Junction|03:00|03:10|794 KM|-|Day 2",
                    "Nagpur Junction|09:10|DST|1091 KM|-|Day 2");
            assertEquals(fromDb, stops(route));
            assertEquals("-T-T--S", days(route));

            Activity table = timeTableOf(main, "CSMT R", "22221");
            assertEquals("Mumbai CSMT|SRC|16:00", timetable(table).get(0));
            assertEquals("M-W-FS-", days(table));

            // Second case: a URL with no response at all. The same database rows are expected, and
            // the train name and running days are still set.
            Constants.ROUTE_URL = "https://api.indianrails.in/v4/gone"; // the stand-in answers 404: no response
            route = routeOf(main, "Gond", "12410");
            assertEquals(fromDb, stops(route));
            assertEquals("Gondwana Express - 12410", ((TextView) route.findViewById(R.id.trainname)).getText().toString());
            assertEquals("-T-T--S", days(route));
            table = timeTableOf(main, "CSMT R", "22221");
            assertEquals("Mumbai CSMT|SRC|16:00", timetable(table).get(0));
        } finally {
            Constants.ROUTE_URL = service;
        }
    }

    /** A schedule service answering without the schedule's keys: the time table shows the server error, Retry loads it. */
    @Test
    public void timeTableShowsTheServerErrorAndRetryLoadsIt() {
        String service = Constants.ROUTE_URL;
        // This answer is JSON but lacks the schedule's keys, so TimeTable shows its server-error
        // dialog instead of rows.
        Constants.ROUTE_URL = "https://api.indianrails.in/v4/optionsService"; // JSON, but no daysRunning
        try {
            MainActivity main = AppFlow.start();
            // Keeps the dialog that was latest before submitting, so the wait below only succeeds
            // when a new dialog appears.
            Dialog before = ShadowAlertDialog.getLatestDialog();
            Activity table = submitTimeTable(main, "CSMT R", "22221");
            AppFlow.waitUntil(() -> ShadowAlertDialog.getLatestDialog() != before, 10000);
            AlertDialog error = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            assertEquals(table.getString(R.string.server_error), shadowOf(error).getTitle().toString());

            // The URL is restored before Retry is pressed, so the retry loads from the working
            // service and yields the six stops.
            Constants.ROUTE_URL = service;
            error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppFlow.waitUntil(() -> ((RecyclerView) table.findViewById(R.id.list)).getAdapter() != null, 10000);
            assertEquals(6, timetable(table).size());
            assertEquals("Mumbai CSMT (CSMT)|SRC|16:00", timetable(table).get(0));
            assertEquals("M-W-FS-", days(table));
        } finally {
            Constants.ROUTE_URL = service;
        }
    }

    // ---- helpers ----

    static View home(MainActivity main) {
        // The home tiles live in the fragment placed in frame_layout, so they are found through
        // that fragment's view.
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_layout).getView();
    }

    /** Home tile "Train Schedule": pick the train, submit, and wait for RouteResult's list. */
    static Activity routeOf(MainActivity main, String typed, String number) {
        home(main).findViewById(R.id.ll_timetable).performClick();
        Activity schedule = AppFlow.follow(main);
        FindTrainsTest.pick(schedule.findViewById(R.id.trainname), typed, number);
        FindTrainsTest.clickText(schedule, "Get Schedule");
        Activity route = AppFlow.follow(schedule);
        // Waits only for the adapter to be set; stops() reads its count and rows right after.
        AppFlow.waitUntil(() -> ((ListView) route.findViewById(R.id.list)).getAdapter() != null, 10000);
        return route;
    }

    /** Drawer row 0 "Time Table": pick the train, submit, and wait for TimeTable's rows. */
    static Activity timeTableOf(MainActivity main, String typed, String number) {
        Activity table = submitTimeTable(main, typed, number);
        // Unlike submitTimeTable, this waits for the list adapter, so timetable() can read rows at
        // once.
        AppFlow.waitUntil(() -> ((RecyclerView) table.findViewById(R.id.list)).getAdapter() != null, 10000);
        return table;
    }

    /** Drawer row 0 "Time Table": pick the train and submit; returns TimeTable as it opens. */
    static Activity submitTimeTable(MainActivity main, String typed, String number) {
        ListView drawer = ((ListFragment) main.getSupportFragmentManager().findFragmentById(R.id.drawer_list)).getListView();
        drawer.performItemClick(drawer.getAdapter().getView(0, null, drawer), 0, 0);
        Activity search = AppFlow.follow(main);
        FindTrainsTest.pick(search.findViewById(R.id.trainname), typed, number);
        FindTrainsTest.clickText(search, "Get Schedule");
        // Returns without waiting for rows, so the error test can watch for the dialog instead.
        return AppFlow.follow(search);
    }

    static List<String> stops(Activity route) {
        ListView list = route.findViewById(R.id.list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with a null convertView builds every row from the adapter, so rows scrolled
            // off screen are read too.
            View row = list.getAdapter().getView(i, null, list);
            out.add(String.join("|", texts(row, R.id.station, R.id.arr, R.id.dep, R.id.dist, R.id.halt, R.id.days)));
        }
        return out;
    }

    /**
     * The cast of getAdapter's wildcard type to Adapter<ViewHolder> is unchecked; createViewHolder
     * and bindViewHolder need the concrete type.
     */
    @SuppressWarnings("unchecked")
    static List<String> timetable(Activity table) {
        RecyclerView list = table.findViewById(R.id.list);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A fresh holder is created and bound for each position, so every item is read, not
            // only the rows laid out on screen.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            out.add(String.join("|", texts(holder.itemView, R.id.station, R.id.arr, R.id.dep)));
        }
        return out;
    }

    /** The day letters shown green, others as "-". */
    static String days(Activity screen) {
        // Running days are drawn in the green colour resource. Each day's text colour is compared
        // with that resolved colour to decide between its letter and "-".
        int green = ContextCompat.getColor(screen, R.color.green);
        StringBuilder out = new StringBuilder();
        for (int id : DAYS) {
            TextView day = screen.findViewById(id);
            out.append(day.getCurrentTextColor() == green ? day.getText() : "-");
        }
        return out.toString();
    }

    static List<String> texts(Object root, int... ids) {
        List<String> out = new ArrayList<>();
        for (int id : ids) {
            // Activity and View both have findViewById but share no type that declares it, so the
            // root is tested and cast. Any other object fails the View cast.
            View view = root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
            out.add(((TextView) view).getText().toString());
        }
        return out;
    }
}
