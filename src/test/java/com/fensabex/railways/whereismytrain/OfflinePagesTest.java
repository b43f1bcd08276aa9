/*
 * Each test starts the app with no network, opens one offline page from its tile, and runs queries
 * through search. search fills the source and an optional destination field, clicks search, idles,
 * and then inflates every result row into its list of texts. A query must be the full picker
 * entry, a code or number followed by a dash and the name. A bare name or number gives no rows,
 * and the page then shows its empty message, which saysNothingFound checks.
 */
package com.fensabex.railways.whereismytrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.fensabex.railways.whereismytrain.Fragments.FragmentOffline;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** With no network the home is FragmentOffline; its tiles open the pages over the bundled database. */
@RunWith(RobolectricTestRunner.class)
public class OfflinePagesTest {

    /** Starts the app with no network and opens the page behind the offline home's tile. */
    static AppCompatActivity page(int tile) {
        // The network is cleared before AppFlow.start, since the home fragment is picked at start.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity main = AppFlow.start();
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        assertTrue(home instanceof FragmentOffline);
        home.getView().findViewById(tile).performClick();
        return AppFlow.follow(main);
    }

    /** Types into the page's fields, searches, and returns each row's texts. */
    static List<List<String>> search(AppCompatActivity page, String src, String dst) {
        ((AutoCompleteTextView) page.findViewById(R.id.offline_src)).setText(src);
        // A null dst leaves the destination field untouched, for the pages that search with one
        // field.
        if (dst != null) ((AutoCompleteTextView) page.findViewById(R.id.offline_dst)).setText(dst);
        page.findViewById(R.id.offline_search).performClick();
        // Idling first means the adapter is read only after the search's queued work has run.
        AppFlow.idle();
        ListView list = page.findViewById(R.id.offline_list);
        ListAdapter adapter = list.getAdapter();
        List<List<String>> rows = new ArrayList<>();
        // Rows are inflated straight from the adapter, so every result is read, not just the ones
        // laid out on screen.
        for (int i = 0; i < adapter.getCount(); i++) rows.add(AppFlow.texts(adapter.getView(i, null, list)));
        return rows;
    }

    static boolean saysNothingFound(AppCompatActivity page, String message) {
        View msg = page.findViewById(R.id.offline_msg);
        // True only when the message view holds exactly one text and that text equals message.
        return AppFlow.texts(msg).equals(List.of(message));
    }

    @Test
    public void trainsAtStation() {
        AppCompatActivity page = page(R.id.ll_station_status);
        assertEquals("Station Status", page.getSupportActionBar().getTitle());

        List<List<String>> rows = search(page, "JHS - Jhansi Junction", null);
        // Jhansi Junction has six trains here, listed from 12002 first to 22221 last.
        assertEquals(6, rows.size());
        assertEquals(List.of("12002 Bhopal Shatabdi", "Arr 10:45"), rows.get(0));
        assertEquals(List.of("22221 CSMT Rajdhani", "Arr 07:55"), rows.get(5));

        assertTrue(search(page, "Jhansi", null).isEmpty());
        assertTrue(saysNothingFound(page, "No trains found"));
    }

    @Test
    public void trainsBetweenStationsOnlyInThatDirection() {
        AppCompatActivity page = page(R.id.ll_searchtrains);
        assertEquals("Search Trains", page.getSupportActionBar().getTitle());

        // Southbound trains call at Agra before Bhopal; 12137 and 22221 run the other way.
        List<List<String>> rows = search(page, "AGC - Agra Cantt", "BPL - Bhopal Junction");
        assertEquals(List.of(
                List.of("12002 Bhopal Shatabdi", "AGC Dep 07:55  BPL Arr 14:25"),
                List.of("12138 Punjab Mail", "AGC Dep 08:05  BPL Arr 15:20"),
                List.of("12616 Grand Trunk Express", "AGC Dep 18:50  BPL Arr 02:10"),
                List.of("12410 Gondwana Express", "AGC Dep 17:10  BPL Arr 01:15")), rows);

        // A partial destination finds nothing, just as a partial station or train number does on
        // the other pages.
        assertTrue(search(page, "AGC - Agra Cantt", "Bhopal").isEmpty());
        assertTrue(saysNothingFound(page, "No trains found"));
    }

    @Test
    public void trainsTimeTable() {
        AppCompatActivity page = page(R.id.ll_timetable);
        assertEquals("Time Table", page.getSupportActionBar().getTitle());

        List<List<String>> rows = search(page, "22221 - CSMT Rajdhani", null);
        assertEquals(6, rows.size());
        // In time table rows the origin shows SRC in place of an arrival time and the terminus
        // shows DST in place of a departure time; each row also gives its day count and cumulative
        // distance.
        assertEquals(List.of("Mumbai CSMT (CSMT)", "Arr SRC  Dep 16:00  Day 1  0 km"), rows.get(0));
        assertEquals(List.of("New Delhi (NDLS)", "Arr 13:40  Dep DST  Day 2  1545 km"), rows.get(5));

        assertTrue(search(page, "22221", null).isEmpty());
        assertTrue(saysNothingFound(page, "No time table found"));
    }
}
