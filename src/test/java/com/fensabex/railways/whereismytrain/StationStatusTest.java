/*
 * Robolectric end-to-end test of the station-status flow. It goes from MainActivity's tile through
 * the station search to StationStatusResult and then RouteResult, reaching each screen with
 * AppFlow.follow on the one before. Before each screen's rows are read or clicked,
 * AppFlow.waitUntil polls until that screen's adapter exists, and on the result screens until it
 * has rows.
 */
package com.fensabex.railways.whereismytrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StationStatusTest {

    /** Home tile, Agra Cantt picked: the trains due there today, and a row's route button opens that train's route. */
    @Test
    public void stationListsTrainsDueAndRouteOpensTheTrain() {
        MainActivity main = AppFlow.start();
        main.findViewById(R.id.ll_stationstatus).performClick();
        StationStatus input = AppFlow.follow(main);
        AutoCompleteTextView station = input.findViewById(R.id.station_name);
        // The station adapter must exist before pick can search it; the wait gives up after 10000
        // ms.
        AppFlow.waitUntil(() -> station.getAdapter() != null, 10000);
        // Enters the full suggestion text, the adapter item ending in " - AGC", not just the code.
        station.setText(pick(station.getAdapter(), "AGC"));
        input.findViewById(R.id.submit_btn).performClick();
        StationStatusResult result = AppFlow.follow(input);
        ListView list = result.findViewById(R.id.list);
        AppFlow.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 30000);

        String title = ((TextView) result.findViewById(R.id.title)).getText().toString();
        assertTrue(title, title.startsWith("Trains at Agra Cantt (AGC)"));
        // the daily trains through Agra Cantt, with their times there
        List<String> rows = new ArrayList<>();
        // Index of the Grand Trunk Express row, -1 until a row starts with its name; the route
        // click below needs this index.
        int gt = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is flattened to its texts joined by " | ", the form the regex and contains
            // checks below rely on.
            rows.add(String.join(" | ", AppFlow.texts(list.getAdapter().getView(i, null, list))));
            if (rows.get(i).startsWith("12616 Grand Trunk Express")) gt = i;
        }
        // (?s) lets .* cross the newlines between rows, so the Punjab Mail row may sit anywhere in
        // the list.
        assertTrue(rows.toString(), String.join("\n", rows).matches("(?s).*12138 Punjab Mail \\| Sch. Arr \\| 08:00 .*"));
        assertTrue(rows.toString(), gt >= 0 && rows.get(gt).contains("18:45") && rows.get(gt).contains("18:50"));

        // Builds a new view for the Grand Trunk row so that its route button can be clicked
        // directly.
        View row = list.getAdapter().getView(gt, null, list);
        row.findViewById(R.id.get_route).performClick();
        RouteResult route = AppFlow.follow(result);
        assertEquals("Grand Trunk Express-12616", route.getSupportActionBar().getTitle().toString());
        ListView stops = route.findViewById(R.id.list);
        AppFlow.waitUntil(() -> stops.getAdapter() != null && stops.getAdapter().getCount() > 0, 20000);
        // The last stop row should hold the terminus and its time.
        List<String> last = AppFlow.texts(stops.getAdapter().getView(stops.getAdapter().getCount() - 1, null, stops));
        assertTrue(last.toString(), last.contains("Nagpur Junction (NGP)") && last.contains("09:30"));
    }

    /**
     * Returns the first item whose text ends with " - " plus the code; if none does, the test
     * fails with an AssertionError.
     */
    private static String pick(ListAdapter adapter, String code) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).toString().endsWith(" - " + code)) {
                return adapter.getItem(i).toString();
            }
        }
        throw new AssertionError(code + " not offered");
    }
}
