/*
 * Tests the search for trains between two stations, from the home tile's FindTrain form to the
 * Trainresult list and the screens its row buttons open. Helpers type a station's first letters
 * and take the suggestion ending in the wanted code, press buttons by their text, follow each
 * started activity, and wait for lists to gain adapters or rows. The first test fetches the train
 * data for the same stations over HTTP and checks that each class segment of a row shows that
 * class's fare. Other tests cover filtering by weekday, the search box, the sort popup and each
 * row action, including one that writes date preferences so a train that does not run on the given
 * day rolls into the next month.
 */
package com.fensabex.railways.whereismytrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Trains between two stations: FindTrain -> Trainresult and its rows' actions, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FindTrainsTest {
    /**
     * Shared preferences file name read back with getSharedPreferences in mode 0; tests use it to
     * check the saved train and to set the day, month and year entries.
     */
    static final String PREFS = "com.fensabex.railways.indianrailway.whereismytrain";

    @Test
    public void searchWithoutDateListsEveryTrainBetweenTheStationsWithItsFares() throws Exception {
        FindTrain find = openFindTrain();
        ((AutoCompleteTextView) find.findViewById(R.id.src)).setText("New Delhi");
        pick(find.findViewById(R.id.dst), "Bho", "BPL");
        clickText(find, "Find Trains");
        // Typing the plain name leaves the field without a " - CODE" suffix, and the search must
        // then start no activity.
        assertNull("a station without its code starts nothing", shadowOf(find).getNextStartedActivity());

        pick(find.findViewById(R.id.src), "New", "NDLS");
        Trainresult result = submit(find);
        // The title holds the two station names on separate lines.
        assertEquals("New Delhi\nBhopal Junction", result.getSupportActionBar().getTitle().toString());
        ListView list = result.findViewById(R.id.list);
        // Exact order is compared, so the list must keep the order in which its rows arrive.
        assertEquals(Arrays.asList("Punjab Mail - 12138", "Bhopal Shatabdi - 12002", "Gondwana Express - 12410",
                "Grand Trunk Express - 12616"), trains(list));

        // each running class's segment shows that class's fare as the stand-in gives it
        JSONArray data = new JSONObject(get("http://findtrains.example/api/findtrains?fromStation=NDLS&toStation=BPL"))
                .getJSONArray("trainData");
        // codes and segs are parallel: index c names one class and its segment view, and also the
        // c-th character of the "classes" string.
        String[] codes = {"1A", "2A", "3A", "CC", "FC", "SL", "2S", "3E"};
        int[] segs = {R.id.seg_1a, R.id.seg_2a, R.id.seg_3a, R.id.seg_cc, R.id.seg_fc, R.id.seg_sl, R.id.seg_2s, R.id.seg_3e};
        // Row i is matched to the i-th train in the JSON, which assumes the list shows trains in
        // that order.
        for (int i = 0; i < data.length(); i++) {
            JSONObject train = data.getJSONObject(i);
            View row = list.getAdapter().getView(i, null, list);
            Map<String, String> shown = new HashMap<>(), expected = new HashMap<>();
            // f advances only for running classes, because "fares" holds one entry per running
            // class in code order; e.g. classes "01100000" makes fares[0] the 2A fare and fares[1]
            // the 3A fare.
            for (int c = 0, f = 0; c < codes.length; c++) {
                View seg = row.findViewById(segs[c]);
                if (train.getString("classes").charAt(c) == '1') {
                    expected.put(codes[c], train.getJSONArray("fares").getString(f++));
                }
                // Each visible segment is tapped and the row's single fare text read after the
                // tap.
                if (seg.getVisibility() == View.VISIBLE) {
                    seg.performClick();
                    shown.put(codes[c], ((TextView) row.findViewById(R.id.fare_txt)).getText().toString());
                }
            }
            // Comparing whole maps fails on a segment shown for a class that does not run as well
            // as on a hidden segment for one that does.
            assertEquals(train.getString("trainNumber"), expected, shown);
        }
    }

    @Test
    public void searchWithDateKeepsOnlyTrainsRunningThatWeekday() {
        FindTrain find = openFindTrain();
        pick(find.findViewById(R.id.src), "New", "NDLS");
        pick(find.findViewById(R.id.dst), "Bho", "BPL");
        // Starts at tomorrow, so the Friday chosen is strictly after today, up to seven days
        // ahead.
        LocalDate friday = LocalDate.now().plusDays(1);
        while (friday.getDayOfWeek() != DayOfWeek.FRIDAY) {
            friday = friday.plusDays(1);
        }
        find.findViewById(R.id.date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, hence the minus one.
        picker.updateDate(friday.getYear(), friday.getMonthValue() - 1, friday.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper so the picked date reaches the form before it is submitted.
        AppFlow.idle();
        Trainresult result = submit(find);
        // Bhopal Shatabdi does not run on Fridays, Gondwana Express only on Tuesdays, Thursdays and Sundays
        assertEquals(Arrays.asList("Punjab Mail - 12138", "Grand Trunk Express - 12616"),
                trains(result.findViewById(R.id.list)));
    }

    @Test
    public void typingInTheSearchBoxFiltersByNameOrNumber() {
        Trainresult result = search("New", "NDLS", "Bho", "BPL");
        ListView list = result.findViewById(R.id.list);
        EditText box = result.findViewById(R.id.search_et);
        // Matches by name; "1261" then matches only 12616 among 12138, 12002, 12410 and 12616,
        // showing numbers are matched too.
        box.setText("Gondwana");
        assertEquals(Arrays.asList("Gondwana Express - 12410"), trains(list));
        box.setText("1261");
        assertEquals(Arrays.asList("Grand Trunk Express - 12616"), trains(list));
        box.setText("");
        // Clearing the box brings back all four trains.
        assertEquals(4, list.getAdapter().getCount());
    }

    @Test
    public void sortMenuReordersTheList() {
        Trainresult result = search("New", "NDLS", "Bho", "BPL");
        result.findViewById(R.id.sort).performClick();
        AppFlow.idle();
        // The sort menu is a popup window, so its list is found by searching the latest popup's
        // content view.
        ListView menu = listIn(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        assertEquals(Arrays.asList("Departure Time", "Arrival Time", "Travel Time", "Distance", "Average Speed"), items(menu));
        // Row 1 is "Arrival Time".
        menu.performItemClick(menu.getAdapter().getView(1, null, menu), 1, 1);
        AppFlow.idle();
        assertEquals(Arrays.asList("Gondwana Express - 12410", "Grand Trunk Express - 12616", "Bhopal Shatabdi - 12002",
                "Punjab Mail - 12138"), trains(result.findViewById(R.id.list)));
        // travel times 10.55, 10.00, 8.25 and 10.05 hours order as numbers, not as text
        result.findViewById(R.id.sort).performClick();
        AppFlow.idle();
        menu = listIn(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        // Row 2 is "Travel Time"; the menu is reopened because the earlier click closed it.
        menu.performItemClick(menu.getAdapter().getView(2, null, menu), 2, 2);
        AppFlow.idle();
        assertEquals(Arrays.asList("Bhopal Shatabdi - 12002", "Grand Trunk Express - 12616", "Punjab Mail - 12138",
                "Gondwana Express - 12410"), trains(result.findViewById(R.id.list)));
    }

    @Test
    public void rowActionsOpenTheirScreensForThatTrain() {
        Trainresult result = search("New", "NDLS", "Bho", "BPL");
        ListView list = result.findViewById(R.id.list);
        View row = list.getAdapter().getView(0, null, list); // Punjab Mail - 12138

        row.findViewById(R.id.Live_Status).performClick();
        Activity live = AppFlow.follow(result);
        TextView liveTrain = live.findViewById(R.id.trainname);
        AppFlow.waitUntil(() -> liveTrain.getText().toString().equals("Punjab Mail - 12138"), 10000);

        row.findViewById(R.id.route).performClick();
        Activity route = AppFlow.follow(result);
        ListView stops = route.findViewById(R.id.list);
        AppFlow.waitUntil(() -> stops.getAdapter() != null, 10000);
        // Punjab Mail's route has nine stops, the last, at index 8, being Mumbai CSMT.
        assertEquals(9, stops.getAdapter().getCount());
        assertTrue(AppFlow.texts(stops.getAdapter().getView(8, null, stops)).contains("Mumbai CSMT (CSMT)"));

        // current availability: the class picked in the dialog, for this train and these stations, today
        row.findViewById(R.id.current_availablity).performClick();
        AppFlow.idle();
        // The availability dialog is looked up by the tag it is shown under.
        DialogFragment query = (DialogFragment) result.getSupportFragmentManager().findFragmentByTag("Sample Fragment");
        assertEquals(Arrays.asList("SECOND AC", "THIRD AC", "FIRST CLASS", "SLEEPER CLASS", "SECOND SEATING"),
                items(query.getDialog().findViewById(R.id.spinnerclass)));
        // Index 3 is "SLEEPER CLASS", which the availability screen must show as "SL".
        query.getDialog().<android.widget.Spinner>findViewById(R.id.spinnerclass).setSelection(3);
        query.getDialog().findViewById(R.id.seatget).performClick();
        Activity current = AppFlow.follow(result);
        TextView status = current.findViewById(R.id.status);
        AppFlow.waitUntil(() -> status.getText().length() > 0, 10000);
        // Accepts the three status forms the screen can report, e.g. "AVAILABLE 0123", "RAC 5" or
        // "WL 12".
        assertTrue(status.getText().toString(), status.getText().toString().matches("AVAILABLE \\d{4}|RAC \\d+|WL \\d+"));
        assertEquals("SL", ((TextView) current.findViewById(R.id.seat_class)).getText().toString());
        assertEquals("New Delhi (NDLS) → Bhopal Junction (BPL)", ((TextView) current.findViewById(R.id.stations)).getText().toString());

        // the "more options" dialog's six items
        List<String> opened = new ArrayList<>();
        // The dialog is reopened for each of the six items, and getNextStartedActivity consumes
        // each intent, so each pass records only the activity its own item started.
        for (int k = 0; k < 6; k++) {
            row.findViewById(R.id.more_options).performClick();
            AppFlow.idle();
            ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            items.performItemClick(items.getAdapter().getView(k, null, items), k, k);
            Intent next = shadowOf(result).getNextStartedActivity();
            // A TreeMap sorts the extras by key so the recorded string is stable whatever order
            // the bundle returns them in.
            opened.add(next.getComponent().getShortClassName() + " " + new java.util.TreeMap<>(extras(next)));
        }
        assertEquals(Arrays.asList(".RouteResult {}",
                ".LiveStatus {src5=Punjab Mail - 12138}",
                ".SeatQueryResult {dst_code=BPL, src_code=NDLS, train_code=12138}",
                ".FareEnquiryResult {dst_code=BPL, src_code=NDLS, train_code=12138}",
                ".CoachLocatorDetails {coach_name=Punjab Mail - 12138, coach_no=12138}",
                ".PlatformEnquiryDetails {train_name=Punjab Mail, train_no=12138}"), opened);
        // Opening these screens must leave the row's "name - number" saved under "traincode".
        assertEquals("Punjab Mail - 12138", result.getSharedPreferences(PREFS, 0).getString("traincode", ""));
    }

    /**
     * With no date, a train that does not run today is listed with its next running date, rolled over the end
     * of a 30-day month. The device's "today" is stood in for by the date prefs (a 30th of April, June,
     * September or November on today's weekday); the row's date reaches the seat screen's first date.
     */
    @Test
    public void withoutDateATrainRollsToItsNextRunningDateAcrossTheMonthEnd() {
        // getValue runs from 1 for Monday to 7 for Sunday, so value minus one indexes a
        // seven-letter Monday-first day string.
        DayOfWeek today = LocalDate.now().getDayOfWeek();
        // Gondwana Express leaves New Delhi on Tue, Thu, Sun; CSMT Rajdhani leaves Mumbai on Mon, Wed, Fri, Sat
        boolean gondwana = "NYNYNNY".charAt(today.getValue() - 1) == 'N';
        String days = gondwana ? "NYNYNNY" : "YNYNYYN";
        FindTrain find = openFindTrain();
        pick(find.findViewById(R.id.src), gondwana ? "New" : "Mum", gondwana ? "NDLS" : "CSMT");
        pick(find.findViewById(R.id.dst), "Bho", "BPL");
        LocalDate monthEnd = LocalDate.now().plusDays(1);
        // Finds the next 30th of a 30-day month that falls on today's weekday, so the chosen train
        // does not run on that date either and must roll into the next month.
        while (monthEnd.getDayOfMonth() != 30 || monthEnd.lengthOfMonth() != 30 || monthEnd.getDayOfWeek() != today) {
            monthEnd = monthEnd.plusDays(1);
        }
        clickText(find, "Find Trains");
        // Written after the click that starts the result screen and committed synchronously before
        // AppFlow.follow brings that screen up.
        find.getSharedPreferences(PREFS, 0).edit().putString("day", "30")
                .putString("month", String.valueOf(monthEnd.getMonthValue()))
                .putString("year", String.valueOf(monthEnd.getYear())).commit();
        Trainresult result = AppFlow.follow(find);
        ListView list = result.findViewById(R.id.list);
        // Filtering by number leaves the chosen train as row 0.
        AppFlow.waitUntil(() -> list.getAdapter() != null, 10000);
        ((EditText) result.findViewById(R.id.search_et)).setText(gondwana ? "12410" : "22221");

        // Searches from the 1st of the next month; e.g. with a Wednesday 30 June and Gondwana
        // Express, 1 July is a Thursday, a running day, so next is 1 July.
        LocalDate next = monthEnd.plusDays(1);
        while (days.charAt(next.getDayOfWeek().getValue() - 1) != 'Y') {
            next = next.plusDays(1);
        }
        list.getAdapter().getView(0, null, list).findViewById(R.id.seat_availablity).performClick();
        AppFlow.idle();
        DialogFragment query = (DialogFragment) result.getSupportFragmentManager().findFragmentByTag("Sample Fragment");
        query.getDialog().findViewById(R.id.seatget).performClick();
        Activity seats = AppFlow.follow(result);
        // A one-element array lets the lambda store the list it finds, since captured locals must
        // be effectively final.
        ListView[] dates = new ListView[1];
        AppFlow.waitUntil(() -> (dates[0] = filledList(seats.getWindow().getDecorView())) != null, 15000);
        // Expected as year-month-day without zero padding, e.g. 1 July gives "<year>-7-1", matched
        // against the first text of the first date row.
        assertEquals(next.getYear() + "-" + next.getMonthValue() + "-" + next.getDayOfMonth(),
                AppFlow.texts(dates[0].getAdapter().getView(0, null, dates[0])).get(0));
    }

    // ---- helpers ----

    static FindTrain openFindTrain() {
        // Opens FindTrain from the tile inside the home screen's fragment, not from the drawer.
        MainActivity main = AppFlow.start();
        main.getSupportFragmentManager().findFragmentById(R.id.frame_layout).getView()
                .findViewById(R.id.ll_searchtrains).performClick();
        return AppFlow.follow(main);
    }

    static Trainresult search(String srcTyped, String src, String dstTyped, String dst) {
        FindTrain find = openFindTrain();
        pick(find.findViewById(R.id.src), srcTyped, src);
        pick(find.findViewById(R.id.dst), dstTyped, dst);
        return submit(find);
    }

    static Trainresult submit(FindTrain find) {
        clickText(find, "Find Trains");
        Trainresult result = AppFlow.follow(find);
        // Waits only for an adapter, so a search with no results still returns.
        AppFlow.waitUntil(() -> ((ListView) result.findViewById(R.id.list)).getAdapter() != null, 10000);
        return result;
    }

    /** Types the start of a name, then picks the suggestion that ends in the code. */
    static void pick(AutoCompleteTextView field, String typed, String code) {
        // Suggestions need their adapter first, so the wait precedes typing.
        AppFlow.waitUntil(() -> field.getAdapter() != null, 10000);
        field.setText(typed);
        String[] found = new String[1];
        AppFlow.waitUntil(() -> {
            ListAdapter suggestions = field.getAdapter();
            // Every suggestion is scanned without breaking, so if several end in the code the last
            // one wins.
            for (int i = 0; i < suggestions.getCount(); i++) {
                if (suggestions.getItem(i).toString().endsWith(" - " + code)) {
                    found[0] = suggestions.getItem(i).toString();
                }
            }
            return found[0] != null;
        }, 10000);
        // Replacing the typed text with the full "name - CODE" suggestion is what later lets the
        // form read a station code.
        field.setText(found[0]);
    }

    static void clickText(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Takes the first matching view in the window; with none found get(0) throws
        // IndexOutOfBoundsException.
        found.get(0).performClick();
    }

    /** The "name - number" title of each row the list shows. */
    static List<String> trains(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.trainname)).getText().toString());
        }
        return out;
    }

    /**
     * Takes only the first text of each row, which for these menus and spinners is the item's
     * label.
     */
    static List<String> items(android.widget.AdapterView<?> view) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            out.add(AppFlow.texts(view.getAdapter().getView(i, null, view)).get(0));
        }
        return out;
    }

    /**
     * Depth-first search that returns the first ListView found; leaf views stop the loop through
     * the ViewGroup check.
     */
    static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = listIn(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first list under the view that has rows. */
    static ListView filledList(View view) {
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            // An empty or unadapted list yields null and the search moves on to later siblings
            // instead of descending into it; the null result lets waitUntil keep polling.
            return list.getAdapter() != null && list.getAdapter().getCount() > 0 ? list : null;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = filledList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Returns an empty map when the intent carries no extras.
     */
    static Map<String, Object> extras(Intent intent) {
        Map<String, Object> out = new HashMap<>();
        if (intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {
                out.put(key, intent.getExtras().get(key));
            }
        }
        return out;
    }

    static String get(String url) throws Exception {
        // try-with-resources closes the stream whether reading succeeds or throws; the body is
        // decoded as UTF-8.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
