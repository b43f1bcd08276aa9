/*
 * Walks the fare screens of the app under Robolectric with native graphics on a fixed 360 by 800
 * dp screen, reusing SeatTest's helpers to pick suggestions, click buttons, open drawer rows, pick
 * dates and read tabs and list rows. The home-tile flow picks a train, waits for its stations to
 * fill in, then checks the result's class tabs, distance and fare rows; a second test switches
 * quota and compares the two fare tables. The drawer flow fills each field through suggestions,
 * list dialogs and the date picker, then checks every value echoed on the query result. Fare
 * amounts are read by label from the flat list of texts a fare table shows.
 */
package com.fensabex.railways.whereismytrain;

import static com.fensabex.railways.whereismytrain.SeatTest.GONDWANA_DAYS;
import static com.fensabex.railways.whereismytrain.SeatTest.click;
import static com.fensabex.railways.whereismytrain.SeatTest.drawer;
import static com.fensabex.railways.whereismytrain.SeatTest.indexOf;
import static com.fensabex.railways.whereismytrain.SeatTest.pick;
import static com.fensabex.railways.whereismytrain.SeatTest.pickDate;
import static com.fensabex.railways.whereismytrain.SeatTest.rows;
import static com.fensabex.railways.whereismytrain.SeatTest.tabs;
import static com.fensabex.railways.whereismytrain.SeatTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

/** Fare enquiry by train (class tabs, quota) from the home tile, and by train, stations, class, quota and date from the drawer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class FareTest {

    /** 12410 runs three days a week, so on other days the pages ask for its next running day (the stand-in refuses others). */
    @Test
    public void fareEnquiryFromHomeTile() {
        // Each test starts a fresh app through AppFlow.start, so no state from another test is
        // reused.
        MainActivity main = AppFlow.start();
        main.findViewById(R.id.ll_fareenquiry).performClick();
        FareEnquiry form = AppFlow.follow(main);
        pick(form.findViewById(R.id.train_no_name), "12410");
        // The destination field is filled only after the train is looked up, so its text marks
        // that the lookup has finished.
        AppFlow.waitUntil(() -> text(form, R.id.dst).length() > 0, 10000);
        // The regex allows any run of whitespace between the station name and the dash, so padding
        // in the app's text does not matter.
        assertTrue(text(form, R.id.src), text(form, R.id.src).matches("New Delhi\\s+- NDLS"));
        assertTrue(text(form, R.id.dst), text(form, R.id.dst).matches("Nagpur Junction\\s+- NGP"));
        click(form, "GET FARE");

        FareEnquiryResult result = AppFlow.follow(form);
        List<String> fares = rows(result, "2A", R.id.fare_list);
        assertEquals("Gondwana Express - 12410", text(result, R.id.trainname));
        assertEquals(List.of("2A", "3A", "SL", "2S", "3E"), tabs(result.findViewById(R.id.tab_layout)));
        assertEquals("1091 Km / 18:50 Hrs", text(result, R.id.distance));
        assertEquals("Base Fare", fares.get(0));
        // Total must exceed base, since other charges are added on top of the base fare.
        assertTrue(fares.toString(), amount(fares, "Total Fare") > amount(fares, "Base Fare"));
    }

    @Test
    public void quotaChangeReloadsFarePages() {
        MainActivity main = AppFlow.start();
        main.findViewById(R.id.ll_fareenquiry).performClick();
        FareEnquiry form = AppFlow.follow(main);
        pick(form.findViewById(R.id.train_no_name), "12616");
        AppFlow.waitUntil(() -> text(form, R.id.dst).length() > 0, 10000);
        click(form, "GET FARE");
        FareEnquiryResult result = AppFlow.follow(form);
        List<String> general = rows(result, "1A", R.id.fare_list);
        // Under the default quota the 1A table has no Tatkal row.
        assertFalse(general.contains("Tatkal Fare"));

        Spinner quota = result.findViewById(R.id.quota_spinner);
        quota.setSelection(indexOf(quota.getAdapter(), "Tatkal"));
        // Polled because the fare pages reload after the spinner selection; the Tatkal row's
        // arrival marks the reload as done.
        AppFlow.waitUntil(() -> rows(result, "1A", R.id.fare_list).contains("Tatkal Fare"), 15000);
        List<String> tatkal = rows(result, "1A", R.id.fare_list);
        assertTrue(amount(tatkal, "Total Fare") > amount(general, "Total Fare"));
        // Tatkal raises the total but must leave the base fare as it was.
        assertEquals(amount(general, "Base Fare"), amount(tatkal, "Base Fare"));
    }

    /** Drawer row 3: stations narrowed to the train's route, class and quota dialogs, the date picker with running days. */
    @Test
    public void trainFareFromDrawer() {
        TrainFare form = drawer(AppFlow.start(), 3);
        pick(form.findViewById(R.id.train_no_name), "12410");
        AutoCompleteTextView src = form.findViewById(R.id.src);
        // Seven suggestions means the source list has been narrowed to the train's own route
        // stations.
        AppFlow.waitUntil(() -> src.getAdapter() != null && src.getAdapter().getCount() == 7, 10000);
        pick(src, "AGC");
        pick(form.findViewById(R.id.dst), "NGP");
        // The dialog shows the full class name, but the result shows only the code, here "2A", and
        // Tatkal becomes "TQ".
        choose(form, R.id.spinnerclass, "Second AC (2A)");
        choose(form, R.id.spinnerquota, "Tatkal");

        // Starts from tomorrow, so the chosen day is the first running day strictly after today.
        LocalDate day = LocalDate.now().plusDays(1);
        while (!GONDWANA_DAYS.contains(day.getDayOfWeek())) {
            day = day.plusDays(1);
        }
        DatePickerDialog picker = pickDate(form, day);
        // Seven consecutive days cover each weekday once, so each running and non-running weekday
        // is checked for its highlight.
        for (int i = 1; i <= 7; i++) {
            LocalDate d = LocalDate.now().plusDays(i);
            assertEquals(d.toString(), GONDWANA_DAYS.contains(d.getDayOfWeek()),
                    picker.isHighlighted(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth()));
        }
        // Zero-padded day and month, e.g. the 5th of March gives "05-03-" followed by the year.
        String date = day.format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));
        assertEquals(date, text(form, R.id.date));
        click(form, "GET FARE");

        FareQueryResult result = AppFlow.follow(form);
        // Waits for rows to be laid out in the fare list, not only for an adapter.
        AppFlow.waitUntil(() -> ((ListView) result.findViewById(R.id.fare_list)).getChildCount() > 0, 10000);
        assertEquals("12410", text(result, R.id.trainname));
        assertEquals(date, text(result, R.id.traindate));
        assertEquals("Agra Cantt (AGC)", text(result, R.id.from));
        assertEquals("Nagpur Junction (NGP)", text(result, R.id.to));
        assertEquals("896 Km", text(result, R.id.dist));
        assertEquals("2A", text(result, R.id.classtv));
        assertEquals("TQ", text(result, R.id.quotatv));
        List<String> fares = AppFlow.texts(result.findViewById(R.id.fare_list));
        assertTrue(fares.toString(), fares.contains("Tatkal Fare") && fares.contains("Total Fare"));
    }

    static int amount(List<String> rows, String type) {
        // Takes the entry right after the label and strips the currency prefix; e.g. ["Base Fare",
        // "Rs. 1200"] with type "Base Fare" yields 1200. A value that is not an integer after
        // stripping throws NumberFormatException.
        return Integer.parseInt(rows.get(rows.indexOf(type) + 1).replace("Rs. ", ""));
    }

    /** Taps a field that opens a list dialog and picks an item. */
    static void choose(TrainFare form, int field, String item) {
        form.findViewById(field).performClick();
        // Lets the main looper run so the dialog is shown before it is fetched.
        AppFlow.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = dialog.getListView();
        int pos = indexOf(items.getAdapter(), item);
        // The clicked row's view and position both come from the dialog's own adapter, keeping
        // them consistent.
        items.performItemClick(items.getAdapter().getView(pos, null, items), pos, pos);
        AppFlow.idle();
        // The field must show the picked item's text once the dialog closes.
        assertEquals(item, text(form, field));
    }
}
