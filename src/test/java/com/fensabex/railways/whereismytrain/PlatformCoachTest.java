/*
 * Drives the platform enquiry and coach locator screens and checks what they show for a chosen
 * train. Each test opens the input screen from the home tile or from drawer row 9. It then calls
 * pick to find the suggestion for a train number and submit to type that text and press submit.
 * submit returns null when the press started nothing, so a refused entry is checked as a null
 * result plus a toast. A valid entry returns the details screen, which fills in later, so each
 * test waits for its list adapter or coach children before reading them.
 */
package com.fensabex.railways.whereismytrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Platform enquiry (home tile) and coach locator (drawer row 9): pick a train, see its platforms / coach order. */
@RunWith(RobolectricTestRunner.class)
public class PlatformCoachTest {

    /** Types text into the train field and presses submit; returns the screen it started, or null. */
    static Activity submit(Activity input, String text) {
        AutoCompleteTextView field = input.findViewById(R.id.trainname);
        field.setText(text);
        input.findViewById(R.id.submit_btn).performClick();
        // peekNextStartedActivity only looks at the pending start and leaves it in place, so
        // AppFlow.follow can still take it; when nothing was started, follow is never called.
        return shadowOf(input).peekNextStartedActivity() == null ? null : AppFlow.follow(input);
    }

    /**
     * Returns the first suggestion that ends in " - " plus the number, e.g. "Punjab Mail - 12137"
     * for "12137". It waits for the adapter because suggestions load after the screen opens, and
     * throws AssertionError if no entry matches.
     */
    static String pick(Activity input, String number) {
        AutoCompleteTextView field = input.findViewById(R.id.trainname);
        AppFlow.waitUntil(() -> field.getAdapter() != null, 10000);
        for (int i = 0; i < field.getAdapter().getCount(); i++) {
            String item = (String) field.getAdapter().getItem(i);
            // The " - " before the number makes the match exact, so "12137" cannot match a
            // suggestion ending in a longer number such as "112137".
            if (item.endsWith(" - " + number)) return item;
        }
        throw new AssertionError("no train " + number);
    }

    @Test
    public void platformEnquiryListsEachStopsPlatform() {
        MainActivity main = AppFlow.start();
        main.findViewById(R.id.ll_platformlocator).performClick();
        Activity input = AppFlow.follow(main);

        // A name typed freely, not chosen from the suggestions, is refused: no screen starts and a
        // toast explains why.
        assertNull(submit(input, "Punjab Mail"));
        assertEquals("Please select a train from the list", ShadowToast.getTextOfLatestToast());

        PlatformEnquiryDetails details = (PlatformEnquiryDetails) submit(input, pick(input, "12137"));
        assertEquals("Punjab Mail - 12137", details.getSupportActionBar().getTitle());
        ListView list = details.findViewById(R.id.list);
        AppFlow.waitUntil(() -> list.getAdapter() != null, 15000);
        ListAdapter stops = list.getAdapter();
        // Row 0 is the source and row 8 the destination. The source row shows "Source" where an
        // arrival would be, and the destination row shows "Destination" in place of a departure.
        assertEquals(9, stops.getCount());
        // Mumbai CSMT (source) platform 18, New Delhi (destination) platform 5.
        assertEquals(List.of("Mumbai CSMT (CSMT)", "Source", "19:35", "18"), AppFlow.texts(stops.getView(0, null, list)));
        assertEquals(List.of("New Delhi (NDLS)", "21:10", "Destination", "5"), AppFlow.texts(stops.getView(8, null, list)));
    }

    @Test
    public void coachLocatorShowsTheCoachOrderFromTheEngine() {
        MainActivity main = AppFlow.start();
        Activity input = ExceptionListsTest.drawerRow(main, 9);

        // The bare number typed without choosing its suggestion is refused in the same way as a
        // free name.
        assertNull(submit(input, "12002"));

        CoachLocatorDetails details = (CoachLocatorDetails) submit(input, pick(input, "12002"));
        assertEquals("Bhopal Shatabdi - 12002", details.getSupportActionBar().getTitle());
        LinearLayout coaches = details.findViewById(R.id.coach_ll);
        AppFlow.waitUntil(() -> coaches.getChildCount() > 0, 15000);
        List<String> order = new ArrayList<>();
        for (int i = 0; i < coaches.getChildCount(); i++) {
            // Each coach label has at least two lines, and the second line is the coach code
            // compared below; a one-line label would make [1] throw.
            order.add(((TextView) coaches.getChildAt(i)).getText().toString().split("\n")[1]);
        }
        // A chair-car train with a pantry.
        assertEquals(List.of("L", "SLR", "GEN", "C1", "C2", "C3", "C4", "C5", "C6", "PC", "GEN", "SLR"), order);
    }
}
