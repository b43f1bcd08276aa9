/*
 * Checks the PNR enquiry: the form is reached from the home tile or from drawer row 2, and the
 * result screen is PnrStatusResult. The private submit opens the form from the home tile, types
 * the PNR and presses submit. It then follows to the result and waits until progressBar1 is GONE,
 * which marks the load as finished. The first test reads each journey field and then presses Live
 * status, Route and Share in turn; each press starts one screen, which is taken before the next
 * press. The second test covers an empty field and a PNR the service does not know.
 */
package com.fensabex.railways.whereismytrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PnrTest {

    /** Home tile, a known PNR: the stand-in's answer for it, and the Live status, Route and Share buttons. */
    @Test
    public void pnrShowsItsJourneyAndItsButtonsWork() {
        PnrStatusResult result = submit(AppFlow.start(), "4521876390");

        assertEquals("Punjab Mail (12138)", text(result, R.id.trainname));
        assertEquals("NDLS (New Delhi)", text(result, R.id.from));
        assertEquals("BPL (Bhopal Junction)", text(result, R.id.to));
        // journey two days ahead (the train runs daily), so the chart is not prepared yet
        assertEquals(LocalDate.now().plusDays(2).format(DateTimeFormatter.ofPattern("dd-MM-yyyy")), text(result, R.id.date));
        assertEquals("SL", text(result, R.id.cl));
        assertEquals("CNF/S4/23", text(result, R.id.booking));
        assertEquals("CNF/S4/23", text(result, R.id.current));
        assertEquals("S4", text(result, R.id.coach));
        // Compared with the string resource rather than a literal, so the check holds whatever
        // text that resource has.
        assertEquals(result.getString(R.string.text_chart_not_prepared), text(result, R.id.chart));

        result.findViewById(R.id.Live_Status).performClick();
        // follow takes the screen the Live status button just started; the Route and Share presses
        // below each start their own.
        LiveStatus live = AppFlow.follow(result);
        assertEquals("Punjab Mail - 12138", ((TextView) live.findViewById(R.id.trainname)).getText().toString());

        result.findViewById(R.id.Route).performClick();
        RouteResult route = AppFlow.follow(result);
        // The route title has no spaces around the dash, unlike the "Punjab Mail - 12138" shown on
        // the live status screen.
        assertEquals("Punjab Mail-12138", route.getSupportActionBar().getTitle().toString());
        ListView stops = route.findViewById(R.id.list);
        // The wait requires rows, not just an adapter, because the count is asserted right after
        // and the route fills in asynchronously.
        AppFlow.waitUntil(() -> stops.getAdapter() != null && stops.getAdapter().getCount() > 0, 20000);
        assertEquals(9, stops.getAdapter().getCount());

        result.findViewById(R.id.share).performClick();
        // The share button starts a chooser; the text it shares is the EXTRA_TEXT of the Intent
        // wrapped in the chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(result).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared, shared.contains("Punjab Mail (12138)") && shared.contains("CNF/S4/23"));
    }

    /** An empty field starts nothing; a PNR the stand-in does not know shows the server error, no journey and hides the buttons. */
    @Test
    public void emptyAndUnknownPnr() {
        MainActivity main = AppFlow.start();
        ListView drawer = ((androidx.fragment.app.ListFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.drawer_list)).getListView();
        // Position 2 is the PNR row; getView builds that row from the adapter so performItemClick
        // has a view to pass.
        drawer.performItemClick(drawer.getAdapter().getView(2, null, drawer), 2, 2);
        PnrStatus input = AppFlow.follow(main);
        input.findViewById(R.id.submit_btn).performClick();
        // With an empty field, submit starts no screen and only shows the toast checked next.
        assertNull(shadowOf(input).peekNextStartedActivity());
        assertEquals(input.getString(R.string.toast_enter_pnr), ShadowToast.getTextOfLatestToast());

        ((EditText) input.findViewById(R.id.pnr_no)).setText("1234567890");
        input.findViewById(R.id.submit_btn).performClick();
        PnrStatusResult result = AppFlow.follow(input);
        AppFlow.waitUntil(() -> result.findViewById(R.id.progressBar1).getVisibility() == View.GONE, 30000);
        // The option bar holding the buttons is made INVISIBLE, not GONE, when the PNR is unknown.
        assertEquals(View.INVISIBLE, result.findViewById(R.id.option).getVisibility());
        List<String> texts = AppFlow.texts(result.findViewById(R.id.main));
        // (?s) lets the pattern match across line breaks in the joined texts. The check fails if
        // any shown text holds five digits in a row, such as a train number, or the word "null".
        assertFalse(texts.toString(), String.join(" ", texts).matches("(?s).*(\\d{5}|null).*"));
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(result.getString(R.string.msg_server_error), shadowOf(error).getMessage().toString());
    }

    private static PnrStatusResult submit(MainActivity main, String pnr) {
        main.findViewById(R.id.ll_pnrstatus).performClick();
        PnrStatus input = AppFlow.follow(main);
        ((EditText) input.findViewById(R.id.pnr_no)).setText(pnr);
        input.findViewById(R.id.submit_btn).performClick();
        PnrStatusResult result = AppFlow.follow(input);
        // Allows up to 30000 ms for the result to load; the progress bar turning GONE is the
        // signal that it finished.
        AppFlow.waitUntil(() -> result.findViewById(R.id.progressBar1).getVisibility() == View.GONE, 30000);
        return result;
    }

    private static String text(PnrStatusResult result, int id) {
        return ((TextView) result.findViewById(id)).getText().toString();
    }
}
