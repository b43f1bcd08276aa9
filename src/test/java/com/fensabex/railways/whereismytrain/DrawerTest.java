/*
 * Checks that each tested drawer row on the home screen starts its intended screen. It also checks
 * that row 18 opens the store page through a view intent.
 */
package com.fensabex.railways.whereismytrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    static void tapRow(MainActivity main, int pos) {
        ListView list = ((ListFragment) main.getSupportFragmentManager().findFragmentById(R.id.drawer_list)).getListView();
        // Clicks are simulated with a freshly built row view, passing the row position as both
        // position and id.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
    }

    @Test
    public void eachRowOpensItsScreen() {
        MainActivity main = AppFlow.start();
        int[] rows = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 14, 16, 17};
        // rows and screens are parallel arrays: rows[i] must open screens[i], so both must change
        // together. Rows 13 and 15 are not tested.
        Class<?>[] screens = {TimeTable_Activity.class, LiveStatus.class, PnrStatus.class, TrainFare.class, FindTrain.class,
                SeatAvailablity.class, RouteSchedule.class, StationStatus.class, PlatformEnquiry.class, CoachLocator.class,
                Traincancelled_pager.class, TrainRescheduled.class, TrainDiverted.class, RefundBookTicket.class,
                AlarmActivity.class, RailBudget.class};
        for (int i = 0; i < rows.length; i++) {
            tapRow(main, rows[i]);
            // follow opens the intent that main started last, falling back to the application's
            // started intents.
            Activity screen = AppFlow.follow(main);
            assertEquals(screens[i], screen.getClass());
            // A screen that finishes itself during start would fail here.
            assertFalse(screen.getClass().getSimpleName(), screen.isFinishing());
            // For these two screens the check goes further: both the title string and the body
            // string must be among the visible texts.
            if (screen instanceof RefundBookTicket || screen instanceof RailBudget) {
                String title = main.getString(screen instanceof RailBudget ? R.string.rail_budget1 : R.string.refund_rules1);
                String text = main.getString(screen instanceof RailBudget ? R.string.rail_budget_text : R.string.refund_rules_text);
                List<String> shown = AppFlow.texts(screen.getWindow().getDecorView());
                assertTrue(shown.toString(), shown.contains(title) && shown.contains(text));
            }
        }
        // Row 18 leaves the app: the started intent is an ACTION_VIEW on the store address for
        // this package, rather than one of the app's activities.
        tapRow(main, 18);
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("http://play.google.com/store/apps/details?id=com.fensabex.railways.indianrailway.whereismytrain", store.getDataString());
    }
}
