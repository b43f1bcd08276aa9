/*
 * Checks seat availability: the form SeatAvailablity (home tile or drawer row 5), SeatQueryResult
 * with one pager page per class, Trainresult's seat dialog, CurrentSeatQueryResult, and SeatMap
 * (drawer row 13). Helpers find views by their shown text (find, click) and choose autocomplete
 * suggestions (pick) and dates (pickDate). rows reads a class page's list as alternating date and
 * status texts, which tests compare with dates built by ymd. Pages load asynchronously, so reads
 * go through waits. The one test that changes Constants.SEAR_URL restores it in finally.
 */
package com.fensabex.railways.whereismytrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;
import androidx.viewpager.widget.ViewPager;

import com.fensabex.railways.whereismytrain.Utility.Constants;
import com.google.android.material.tabs.TabLayout;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/** Seat availability (home tile, drawer), its date paging and running-date rule, current availability, seat maps. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class SeatTest {

    /** 12410 leaves New Delhi on Tuesdays, Thursdays and Sundays (stand-in data). */
    static final Set<DayOfWeek> GONDWANA_DAYS = EnumSet.of(DayOfWeek.TUESDAY, DayOfWeek.THURSDAY, DayOfWeek.SUNDAY);
    /**
     * matches() must match the whole status to one alternative: "AVAILABLE" with four digits, "RAC
     * n" or "WL n". For example "WL 12" passes and "WL" alone fails.
     */
    static final String STATUS = "AVAILABLE \\d{4}|RAC \\d+|WL \\d+";

    @Test
    public void seatAvailabilityFromHomeTile() {
        MainActivity main = AppFlow.start();
        main.findViewById(R.id.ll_seatavailability).performClick();
        SeatAvailablity form = AppFlow.follow(main);
        pick(form.findViewById(R.id.train_no_name), "12616");
        TextView src = form.findViewById(R.id.src), dst = form.findViewById(R.id.dst);
        // The source and destination are filled in after the train is chosen, so the wait comes
        // before reading them.
        AppFlow.waitUntil(() -> src.getText().length() > 0, 10000);
        // \\s+ allows any padding between the station name and " - NDLS".
        assertTrue(src.getText().toString(), src.getText().toString().matches("New Delhi\\s+- NDLS"));
        assertTrue(dst.getText().toString(), dst.getText().toString().matches("Nagpur Junction\\s+- NGP"));
        click(form, "CHECK AVAILABILITY");

        SeatQueryResult result = AppFlow.follow(form);
        List<String> rows = rows(result, "1A");
        assertEquals("Grand Trunk Express - 12616", text(result, R.id.trainname));
        assertEquals(List.of("1A", "2A", "3A", "SL"), tabs(result.findViewById(R.id.tab_layout)));
        // Twelve texts are six dates, each followed by its status; the page starts today, so date
        // i is today plus i days.
        assertEquals(12, rows.size());
        LocalDate today = LocalDate.now();
        for (int i = 0; i < 6; i++) {
            assertEquals(ymd(today.plusDays(i)), rows.get(2 * i));
            assertTrue(rows.get(2 * i + 1), rows.get(2 * i + 1).matches(STATUS));
        }
    }

    @Test
    public void seatDatesPageForwardAndBack() {
        SeatAvailablity form = drawer(AppFlow.start(), 5);
        pick(form.findViewById(R.id.train_no_name), "12616");
        AppFlow.waitUntil(() -> ((TextView) form.findViewById(R.id.src)).getText().length() > 0, 10000);
        click(form, "CHECK AVAILABILITY");
        SeatQueryResult result = AppFlow.follow(form);
        LocalDate today = LocalDate.now();
        assertEquals(ymd(today), rows(result, "1A").get(0));

        // Each page holds six dates; the next one starts at the last date shown.
        String[] moves = {"Next dates →", "Next dates →", "← Previous dates", "← Previous dates"};
        // Pages hold six dates and a page starts at the previous page's last date, so forward
        // moves go 0 to 5 to 10 and back moves go 10 to 5 to 0. Index 10 is the sixth date, start
        // + 5.
        int[] starts = {5, 10, 5, 0};
        for (int i = 0; i < moves.length; i++) {
            // The first date is kept so the wait can tell when the click's reload has replaced the
            // page.
            String before = rows(result, "1A").get(0);
            click(page(result, "1A").getView(), moves[i]);
            AppFlow.waitUntil(() -> !rows(result, "1A").get(0).equals(before), 10000);
            List<String> rows = rows(result, "1A");
            assertEquals(moves[i], ymd(today.plusDays(starts[i])), rows.get(0));
            assertEquals(ymd(today.plusDays(starts[i] + 5)), rows.get(10));
        }
        // The page now starts today, so a further move back is refused with the toast below.
        click(page(result, "1A").getView(), "← Previous dates");
        assertEquals("No earlier dates to show", ShadowToast.getTextOfLatestToast());
    }

    /** A page whose load failed (service and page fallback) shows its refresh icon; a refresh asks for the same dates. */
    @Test
    public void seatPageRefreshAfterAFailedLoad() {
        SeatAvailablity form = drawer(AppFlow.start(), 5);
        pick(form.findViewById(R.id.train_no_name), "12616");
        AppFlow.waitUntil(() -> ((TextView) form.findViewById(R.id.src)).getText().length() > 0, 10000);
        String service = Constants.SEAR_URL;
        // Points requests at a path with no service, so the first page load fails and shows its
        // refresh icon.
        Constants.SEAR_URL = service + "/down"; // a path the stand-in does not serve
        SeatQueryResult result = null;
        try {
            click(form, "CHECK AVAILABILITY");
            // opened is a copy the lambda can capture; result keeps the screen for use after
            // finally.
            SeatQueryResult opened = result = AppFlow.follow(form);
            AppFlow.waitUntil(() -> page(opened, "1A") != null
                    && page(opened, "1A").getView().findViewById(R.id.refresh_img).getVisibility() == View.VISIBLE, 15000);
        } finally {
            Constants.SEAR_URL = service;
        }
        // SEAR_URL is back to the service by now, so the refresh succeeds and must show the same
        // first date, today.
        page(result, "1A").getView().findViewById(R.id.refresh_img).performClick();
        assertEquals(ymd(LocalDate.now()), rows(result, "1A").get(0));
    }

    /** A travel date on which the train does not run moves to its next running day, over month and year ends. */
    @Test
    public void travelDateRollsToNextRunningDay() {
        LocalDate today = LocalDate.now();
        // The end of a month shorter than the next one (a 30-day month, February), on a day 12410 does not run.
        LocalDate monthEnd = today.withDayOfMonth(today.lengthOfMonth());
        // Moves to the end of the next month until the month is shorter than the one after it and
        // the day is not a running day. For example, a 30-day month ending on a Monday qualifies
        // because the next month has 31 days.
        while (monthEnd.lengthOfMonth() >= monthEnd.plusDays(1).lengthOfMonth() || GONDWANA_DAYS.contains(monthEnd.getDayOfWeek())) {
            monthEnd = monthEnd.plusDays(1);
            monthEnd = monthEnd.withDayOfMonth(monthEnd.lengthOfMonth());
        }
        LocalDate yearEnd = LocalDate.of(today.getYear(), 12, 31);
        // The 31st of December of this year, or of a later year, on which the train does not run.
        while (GONDWANA_DAYS.contains(yearEnd.getDayOfWeek())) {
            yearEnd = yearEnd.plusYears(1);
        }

        SeatAvailablity form = drawer(AppFlow.start(), 5);
        pick(form.findViewById(R.id.train_no_name), "12410");
        AppFlow.waitUntil(() -> ((TextView) form.findViewById(R.id.dst)).getText().length() > 0, 10000);
        for (LocalDate travel : new LocalDate[]{monthEnd, yearEnd}) {
            pickDate(form, travel);
            click(form, "CHECK AVAILABILITY");
            SeatQueryResult result = AppFlow.follow(form);
            // The expected date is the first running day strictly after the chosen one, e.g.
            // Monday gives Tuesday and Friday gives Sunday.
            LocalDate run = travel.plusDays(1);
            while (!GONDWANA_DAYS.contains(run.getDayOfWeek())) {
                run = run.plusDays(1);
            }
            List<String> rows = rows(result, "2A");
            assertEquals("travel " + travel, ymd(run), rows.get(0));
            assertNotEquals("NOT RUNNING", rows.get(1));
            // Closes this result before the next date is submitted from the same form.
            result.finish();
        }
    }

    /** Trains between two stations, then a train's "current availability" in a class and quota. */
    @Test
    public void currentAvailabilityFromTrainList() {
        SeatAvailablity form = drawer(AppFlow.start(), 5);
        pick(form.findViewById(R.id.src1), "NDLS");
        pick(form.findViewById(R.id.dst1), "NGP");
        click(form, "CHECK AVAILABILITY");
        Trainresult list = AppFlow.follow(form);
        // "SECOND AC" and "Tatkal" are expected to reach the result as class 2A and quota TQ.
        seatDialog(list, "Grand Trunk Express - 12616", R.id.current_availablity, "SECOND AC", "Tatkal");

        CurrentSeatQueryResult current2 = AppFlow.follow(list);
        AppFlow.waitUntil(() -> text(current2, R.id.status).length() > 0, 10000);
        assertTrue(text(current2, R.id.train), text(current2, R.id.train).contains("Grand Trunk Express"));
        assertTrue(text(current2, R.id.stations), text(current2, R.id.stations).matches("New Delhi\\s*\\(NDLS\\) → Nagpur Junction\\s*\\(NGP\\)"));
        assertEquals("2A", text(current2, R.id.seat_class));
        assertEquals("TQ", text(current2, R.id.quota));
        assertEquals(ymd(LocalDate.now()), text(current2, R.id.date));
        assertTrue(text(current2, R.id.status), text(current2, R.id.status).matches(STATUS));
    }

    /** A train row's Seats dialog: its class opens that tab and its quota is the spinner's and the service's. */
    @Test
    public void seatDialogClassAndQuotaReachTheAvailability() throws Exception {
        MainActivity main = AppFlow.start();
        main.findViewById(R.id.ll_seatavailability).performClick();
        SeatAvailablity form = AppFlow.follow(main);
        pick(form.findViewById(R.id.src1), "AGC");
        pick(form.findViewById(R.id.dst1), "ET");
        click(form, "CHECK AVAILABILITY");
        Trainresult list = AppFlow.follow(form);
        seatDialog(list, "Punjab Mail - 12138", R.id.seat_availablity, "SLEEPER CLASS", "Tatkal");

        SeatQueryResult result = AppFlow.follow(list);
        List<String> rows = rows(result, "SL");
        TabLayout tabs = result.findViewById(R.id.tab_layout);
        assertEquals("SL", String.valueOf(tabs.getTabAt(tabs.getSelectedTabPosition()).getText()));
        assertEquals("Tatkal", ((Spinner) result.findViewById(R.id.quota_spinner)).getSelectedItem());
        // The first row's date is year-month-day from ymd. Its parts are reordered to
        // day-month-year for the service's dt parameter.
        String[] first = rows.get(0).split("-");
        // Asks the service directly with the same train, stations, class SL and quota TQ. The page
        // rows must equal its date and status pairs in order, which shows the dialog's class and
        // quota reached the request.
        JSONArray seats = new JSONObject(FindTrainsTest.get(Constants.SEAR_URL + "?trainNo=12138&dt=" + first[2] + "-"
                + first[1] + "-" + first[0] + "&sourceStation=AGC&destinationStation=ET&class=SL&quota=TQ"))
                .getJSONArray("seatAvailability");
        List<String> service = new ArrayList<>();
        for (int i = 0; i < seats.length(); i++) {
            service.add(seats.getJSONObject(i).getString("date"));
            service.add(seats.getJSONObject(i).getString("status"));
        }
        assertEquals(service, rows);
    }

    /** Drawer row 13: the coach list; a coach shows its ICF (and LHB where there is one) layout. */
    @Test
    public void seatMapFromDrawer() {
        SeatMap map = drawer(AppFlow.start(), 13);
        ListView coaches = map.findViewById(R.id.coach_list);
        assertEquals(14, coaches.getAdapter().getCount());
        View sleeper = find(coaches, "Sleeper");
        // The position passed is the index, among the list's children, of the label's parent, i.e.
        // the row that holds the label.
        coaches.performItemClick(sleeper, coaches.indexOfChild((View) sleeper.getParent()), 0);
        AppFlow.idle();
        assertEquals("Sleeper", map.getSupportActionBar().getTitle());
        ViewPager pager = map.findViewById(R.id.pager);
        assertEquals(List.of("ICF", "LHB"), tabs(map.findViewById(R.id.tab_layout)));
        // Compares the resource id the drawable was created from, not the pixels.
        assertEquals(R.drawable.coach_icf, image(map, pager, 0));
        pager.setCurrentItem(1);
        AppFlow.idle();
        assertEquals(R.drawable.coach_lhb, image(map, pager, 1));

        // Back from a coach's layout must show the coach list again.
        map.onBackPressed();
        AppFlow.idle();
        assertEquals(View.VISIBLE, coaches.getVisibility());
        View second = find(coaches, "Second Sitting");
        coaches.performItemClick(second, coaches.indexOfChild((View) second.getParent()), 0);
        AppFlow.idle();
        // "Second Sitting" has only an ICF layout, so the pager shows a single tab.
        assertEquals(List.of("ICF"), tabs(map.findViewById(R.id.tab_layout)));
        assertEquals(R.drawable.coach_icf, image(map, pager, 0));
    }

    // ---- helpers ----

    /** On a train's row of the list, taps a seat button and OKs its dialog with that class and quota. */
    static void seatDialog(Trainresult list, String train, int button, String cls, String quota) {
        AppFlow.waitUntil(() -> find(list.getWindow().getDecorView(), train) != null, 15000);
        View row = find(list.getWindow().getDecorView(), train);
        // Climbs from the train's label through its parents until a view contains the button, i.e.
        // the train's row.
        while (row.findViewById(button) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(button).performClick();
        AppFlow.idle();
        // The seat dialog is the DialogFragment added under the tag "Sample Fragment"; its
        // spinners and OK button are read from its view.
        View popup = ((DialogFragment) list.getSupportFragmentManager().findFragmentByTag("Sample Fragment")).getView();
        Spinner classes = popup.findViewById(R.id.spinnerclass), quotas = popup.findViewById(R.id.spinnerquata);
        // indexOf needs the exact item text; if it is absent, the error lists every item.
        classes.setSelection(indexOf(classes.getAdapter(), cls));
        quotas.setSelection(indexOf(quotas.getAdapter(), quota));
        popup.findViewById(R.id.seatget).performClick();
        AppFlow.idle();
    }

    static String ymd(LocalDate d) {
        // No zero padding, so single-digit months and days stay one digit, as in the rows the
        // pages show.
        return d.getYear() + "-" + d.getMonthValue() + "-" + d.getDayOfMonth();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens a drawer row of the main screen and returns the screen it started. */
    static <T extends Activity> T drawer(MainActivity main, int position) {
        ListView rows = ((ListFragment) main.getSupportFragmentManager().findFragmentById(R.id.drawer_list)).getListView();
        // Both the position and the id passed are the row's position; idling lets the click's
        // start happen before follow.
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
        AppFlow.idle();
        return AppFlow.follow(main);
    }

    /** Types into an autocomplete field and taps the first suggestion containing the text. */
    static void pick(AutoCompleteTextView field, String text) {
        AppFlow.waitUntil(() -> field.getAdapter() != null, 10000);
        // Focus and the typed text start the field's filtering; the wait then requires at least
        // one suggestion before the dropdown is shown.
        field.requestFocus();
        field.setText(text);
        AppFlow.waitUntil(() -> field.getAdapter().getCount() > 0, 10000);
        field.showDropDown();
        AppFlow.idle();
        ListAdapter adapter = field.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).toString().contains(text)) {
                // mPopup is the field's private dropdown; clicking its item i goes through the
                // same selection path as a tap. The assertion checks the click was accepted.
                ListPopupWindow popup = ReflectionHelpers.getField(field, "mPopup");
                assertTrue(popup.performItemClick(i));
                AppFlow.idle();
                return;
            }
        }
        throw new AssertionError("no suggestion " + text);
    }

    /** Opens the date field's picker (framework fragment manager), taps the day and OK. */
    static DatePickerDialog pickDate(Activity activity, LocalDate day) {
        activity.findViewById(R.id.date).performClick();
        AppFlow.idle();
        DatePickerDialog picker = (DatePickerDialog) activity.getFragmentManager().findFragmentByTag("Datepickerdialog");
        assertTrue(picker.getDialog().isShowing());
        // onDayOfMonthSelected takes a zero-based month, hence getMonthValue() - 1.
        picker.onDayOfMonthSelected(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        AppFlow.idle();
        return picker;
    }

    static void click(Activity activity, String text) {
        click(activity.getWindow().getDecorView(), text);
    }

    static void click(View root, String text) {
        // Throws rather than returning, so a missing label fails with its text.
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no view " + text);
        }
        // the clickable view around a label (e.g. a CardView)
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppFlow.idle();
    }

    static View find(View view, String text) {
        // A view that is not VISIBLE is skipped together with all its children, so hidden labels
        // never match.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals requires the whole text to match; a label that only contains the text is
        // passed over. The search is depth-first and returns the first match in child order.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static int indexOf(android.widget.Adapter adapter, String item) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).toString().equals(item)) {
                return i;
            }
        }
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add(adapter.getItem(i));
        }
        throw new AssertionError("no item " + item + " in " + items);
    }

    static List<String> tabs(TabLayout tabs) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            out.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        return out;
    }

    /** The pager page (fragment) of one class. */
    static Fragment page(FragmentActivity activity, String cls) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // A page counts only once its view exists, so callers get null until the class page is
            // created.
            if (f.getArguments() != null && cls.equals(f.getArguments().getString("cls")) && f.getView() != null) {
                return f;
            }
        }
        return null;
    }

    /** Waits for a class page's list and returns its texts: date, status, date, status ... */
    static List<String> rows(FragmentActivity activity, String cls) {
        return rows(activity, cls, R.id.list);
    }

    static List<String> rows(FragmentActivity activity, String cls, int list) {
        // Waits up to 15000 ms for the class page to exist and its list to have at least one child
        // row.
        AppFlow.waitUntil(() -> page(activity, cls) != null
                && ((ListView) page(activity, cls).getView().findViewById(list)).getChildCount() > 0, 15000);
        return AppFlow.texts(page(activity, cls).getView().findViewById(list));
    }

    static int image(FragmentActivity activity, ViewPager pager, int position) {
        // instantiateItem returns the fragment at that position, either the existing one or a new
        // one.
        Fragment f = (Fragment) pager.getAdapter().instantiateItem(pager, position);
        ImageView img = f.getView().findViewById(R.id.seat_map_img);
        // The shadow reports the resource id the drawable was loaded from, which the tests compare
        // with R.drawable ids.
        return shadowOf(img.getDrawable()).getCreatedFromResId();
    }
}
