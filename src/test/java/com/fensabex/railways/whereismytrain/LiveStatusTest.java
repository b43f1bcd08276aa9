/*
 * Checks the live running-status path from the input screen LiveStatus to LiveStatusResult. Native
 * graphics mode makes views draw into real bitmaps, which the screenshot share relies on. Two
 * routes reach the result. One is a drawer row with a train number already in prefs, which the
 * input forwards with type with_data. The other is the home tile on a day the train does not run,
 * forwarded with type scrape, which shows an error until a running day is picked from the result's
 * own spinner. The helpers turn each list row into one joined string, so assertions can test
 * content by substring or regex.
 */
package com.fensabex.railways.whereismytrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.time.LocalDate;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveStatusTest {

    /** Drawer row 1 with a bare train number in prefs src5 (as the train lists leave it): the service's data. */
    @Test
    public void drawerRowShowsTheServiceDataForToday() {
        LiveStatusResult result = runningDailyTrainToday();

        assertEquals("12138: Punjab Mail", result.getSupportActionBar().getTitle().toString());
        ListView list = result.findViewById(R.id.livestatus_lv);
        List<String> rows = rows(list);
        // Row 0 is the origin with its departure time; row 2 is a later stop carrying both arrival
        // and departure times and its distance.
        assertTrue(rows.toString(), rows.get(0).contains("New Delhi") && rows.get(0).contains("05:15"));
        assertTrue(rows.toString(), rows.get(2).contains("Agra Cantt") && rows.get(2).contains("08:00")
                && rows.get(2).contains("08:05") && rows.get(2).contains("195 Kms"));
        // the title line names the current stop, and only that row carries the pointer
        String title = ((TextView) result.findViewById(R.id.not_started_tv)).getText().toString();
        // marked ends as the index of the row whose pointer is visible. The inner assert fails as
        // soon as a second visible pointer turns up.
        int marked = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (row(list, i).findViewById(R.id.pointer).getVisibility() == View.VISIBLE) {
                assertEquals(-1, marked);
                marked = i;
            }
        }
        assertTrue(title, marked >= 0);
        String name = ((TextView) row(list, marked).findViewById(R.id.lslv_station_name)).getText().toString();
        // At row 0 the title must read Not Started. At any other row it must read Departed or
        // Reached, then that row's station name, a station code in capitals, an HH:MM time, a
        // newline and the delay; (?s) lets the final .* run past the newline.
        assertTrue(title + " / " + name, marked == 0 ? title.equals("Not Started")
                : title.matches("(?s)(Departed|Reached) " + name + " *- [A-Z]+ at \\d\\d:\\d\\d\nDelay: .*"));
    }

    /** Home tile, a day the train does not run: the running-status page, then another day from the result's spinner. */
    @Test
    public void dayWithoutServiceDataScrapesTheRunningStatusPage() {
        // Gondwana Express runs Tue, Thu and Sun (NYNYNNY, Monday first): any three days hold a run and a gap
        String days = "NYNYNNY";
        int off = -1, run = -1;
        for (int n = -1; n <= 1; n++) {
            // getValue gives Monday 1 through Sunday 7, so subtracting one indexes the
            // Monday-first string. On a Monday, n = 0 reads index 0 ('N') and n = -1 reads Sunday
            // at index 6 ('Y').
            boolean runs = days.charAt(LocalDate.now().plusDays(n).getDayOfWeek().getValue() - 1) == 'Y';
            if (runs && run < 0) run = n;
            if (!runs && off < 0) off = n;
        }
        MainActivity main = AppFlow.start();
        main.findViewById(R.id.ll_livestatus).performClick();
        LiveStatus input = AppFlow.follow(main);
        AutoCompleteTextView train = input.findViewById(R.id.trainname);
        AppFlow.waitUntil(() -> train.getAdapter() != null, 10000);
        // The picker text must be a whole adapter entry ending in " - 12410". The input date
        // spinner then takes offset + 1, which puts today at position 1.
        train.setText(pick(train.getAdapter(), "12410"));
        ((Spinner) input.findViewById(R.id.spinner_date)).setSelection(off + 1);
        input.findViewById(R.id.submit_btn).performClick();
        // The hand-over is asynchronous, so the test polls up to 15000 ms for a started activity
        // before reading its type extra.
        AppFlow.waitUntil(() -> shadowOf(input).peekNextStartedActivity() != null, 15000);
        assertEquals("scrape", shadowOf(input).peekNextStartedActivity().getStringExtra("type"));
        LiveStatusResult result = AppFlow.follow(input);

        TextView error = result.findViewById(R.id.server_error);
        // The result fills in asynchronously, so the error message is awaited for up to 20000 ms.
        AppFlow.waitUntil(() -> error.getVisibility() == View.VISIBLE, 20000);
        assertEquals("Data not available, please select another date.", error.getText().toString());

        ((Spinner) result.findViewById(R.id.spinner_date)).setSelection(run + 2);
        // The selection above uses run + 2 where the input used off + 1, because the result's
        // spinner is indexed one place further on. The new load starts from that selection alone,
        // with no button press.
        ListView list = result.findViewById(R.id.livestatus_lv);
        AppFlow.waitUntil(() -> result.findViewById(R.id.list_card).getVisibility() == View.VISIBLE, 20000);
        List<String> rows = rows(list);
        // scheduled times and the stop's status from the page, not SRC/DST/NA
        assertTrue(rows.toString(), rows.get(0).contains("New Delhi (NDLS)") && rows.get(0).contains("14:20"));
        assertTrue(rows.toString(), rows.get(1).contains("Agra Cantt (AGC)") && rows.get(1).contains("17:05")
                && rows.get(1).contains("17:10") && rows.get(1).matches("(?s).*(Departed|Arrived|Expected) \\d\\d:\\d\\d.*"));
        String title = ((TextView) result.findViewById(R.id.not_started_tv)).getText().toString();
        // On this route the title takes one of four status forms, worded differently from the
        // with_data route.
        assertTrue(title, title.matches("(Yet to start|Departed|Arrived at|Reached) .*"));
    }

    /** The share button: once loaded it shows, asks for storage, then shares a PNG of the screen by content URI. */
    @Test
    public void shareSendsAScreenshotThroughTheFileProvider() throws Exception {
        LiveStatusResult result = runningDailyTrainToday();
        View fab = result.findViewById(R.id.fab);
        // The share button is already visible here, because runningDailyTrainToday has waited for
        // the data to load.
        assertEquals(View.VISIBLE, fab.getVisibility());

        fab.performClick();
        assertEquals("Please allow permission to share.", ShadowToast.getTextOfLatestToast());
        assertNotNull(shadowOf(result).getLastRequestedPermission());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric does not call back on its own, so the grant is recorded first and then the
        // result is delivered to the activity with request code 505.
        result.onRequestPermissionsResult(505, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});

        fab.performClick();
        // The second click shares through a chooser. The chooser wraps an ACTION_SEND carrying a
        // FileProvider content URI and a caption that names the train between asterisks.
        Intent chooser = shadowOf(result).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals(result.getPackageName() + ".fileprovider", uri.getAuthority());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("*12138: Punjab Mail*"));
        // external-path "." : the URI's last segment is the file's name in external storage
        byte[] head = new byte[4];
        // Reads back the first four bytes of the saved image. A PNG file starts with byte 0x89
        // followed by the ASCII letters PNG, and ISO-8859-1 maps each byte to the same code point.
        try (InputStream in = new FileInputStream(new File(Environment.getExternalStorageDirectory(), uri.getLastPathSegment()))) {
            assertEquals(4, in.read(head));
        }
        assertEquals("\u0089PNG", new String(head, "ISO-8859-1"));
    }

    /**
     * Stores train 12138 in src5 and opens drawer row 1, then waits for the input screen to show
     * that train's name with today preselected at position 1. It then submits and returns the
     * result once its title line holds more than one character.
     */
    private static LiveStatusResult runningDailyTrainToday() {
        MainActivity main = AppFlow.start();
        main.getSharedPreferences("com.fensabex.railways.indianrailway.whereismytrain", Context.MODE_PRIVATE)
                .edit().putString("src5", "12138").commit();
        ListView drawer = ((ListFragment) main.getSupportFragmentManager().findFragmentById(R.id.drawer_list)).getListView();
        // performItemClick needs the row view, its position and its id. getView builds row 1
        // fresh, so the row need not be on screen.
        drawer.performItemClick(drawer.getAdapter().getView(1, null, drawer), 1, 1);
        LiveStatus input = AppFlow.follow(main);
        TextView train = input.findViewById(R.id.trainname);
        AppFlow.waitUntil(() -> train.getText().toString().equals("Punjab Mail - 12138"), 10000);
        assertEquals(1, ((Spinner) input.findViewById(R.id.spinner_date)).getSelectedItemPosition());
        input.findViewById(R.id.submit_btn).performClick();
        AppFlow.waitUntil(() -> shadowOf(input).peekNextStartedActivity() != null, 15000);
        assertEquals("with_data", shadowOf(input).peekNextStartedActivity().getStringExtra("type"));
        LiveStatusResult result = AppFlow.follow(input);
        AppFlow.waitUntil(() -> ((TextView) result.findViewById(R.id.not_started_tv)).length() > 1, 20000);
        return result;
    }

    /**
     * Matches on the suffix " - number", so "Name - 12410" is chosen but an entry whose number
     * merely contains 12410 is not. The first match wins, and the AssertionError fails the test
     * when no entry matches.
     */
    private static String pick(ListAdapter adapter, String number) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).toString().endsWith(" - " + number)) {
                return adapter.getItem(i).toString();
            }
        }
        throw new AssertionError(number + " not offered");
    }

    private static View row(ListView list, int i) {
        // A null convertView makes the adapter inflate row i fresh, so rows outside the visible
        // area can be read too.
        return list.getAdapter().getView(i, null, list);
    }

    private static List<String> rows(ListView list) {
        List<String> out = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Joins each row's visible texts, as AppFlow.texts collects them, with " | ".
            out.add(String.join(" | ", AppFlow.texts(row(list, i))));
        }
        return out;
    }
}
