/*
 * Checks the toolbar menu shared by BaseActivity screens, using the booking screen opened from the
 * home tile and the alerts screen it opens in turn. Menu items are fired by id with
 * performIdentifierAction. Their effects are read back as started intents, the latest dialog, or
 * the next activity. The share item's intent is not reachable through public API, so sharedIntent
 * reads it from the provider's chooser model by reflection.
 */
package com.fensabex.railways.whereismytrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;

import java.lang.reflect.Method;

import androidx.appcompat.widget.ShareActionProvider;
import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /**
     * Store page that both the share text and the rate item point to. It uses http, unlike the
     * https page HomeTest expects for the browser fallback.
     */
    static final String STORE = "http://play.google.com/store/apps/details?id=com.fensabex.railways.indianrailway.whereismytrain";

    /** Opens BookTicketResult from the home's book-ticket tile. */
    static BookTicketResult bookTicket() {
        MainActivity main = AppFlow.start();
        main.findViewById(R.id.booktcket).performClick();
        return AppFlow.follow(main);
    }

    static Menu menu(BaseActivity screen) {
        // The menu is read from the view with id toolbar, so any screen passed in must have one.
        return ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu();
    }

    /** The intent the share provider offers (kept in its package-private chooser model). */
    static Intent sharedIntent(Context screen) throws Exception {
        // get and getIntent are not public, so they are looked up and made accessible. get is
        // static and is invoked on null, keyed by the provider's default share history file name.
        Class<?> model = Class.forName("androidx.appcompat.widget.ActivityChooserModel");
        Method get = model.getDeclaredMethod("get", Context.class, String.class);
        Method intent = model.getDeclaredMethod("getIntent");
        get.setAccessible(true);
        intent.setAccessible(true);
        return (Intent) intent.invoke(get.invoke(null, screen, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME));
    }

    @Test
    public void bookTicketTileOpensTheBookingSiteWithTheMenu() throws Exception {
        BookTicketResult book = bookTicket();
        assertEquals("https://www.irctc.co.in/eticketing/loginHome.jsf",
                shadowOf((WebView) book.findViewById(R.id.webView1)).getLastLoadedUrl());
        Menu menu = menu(book);

        Intent share = sharedIntent(book);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(STORE));

        // Items use plain ids: 1 opens the developer page, 2 the store page, 3 a dialog naming the
        // feedback address, and 4 a mail chooser. Flag 0 asks for no special behaviour.
        menu.performIdentifierAction(1, 0);
        assertEquals("https://play.google.com/store/apps/developer?id=Example+Developer", shadowOf(book).getNextStartedActivity().getDataString());
        menu.performIdentifierAction(2, 0);
        assertEquals(STORE, shadowOf(book).getNextStartedActivity().getDataString());
        menu.performIdentifierAction(3, 0);
        assertTrue(shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString().contains("feedback@mail.example"));
        menu.performIdentifierAction(4, 0);
        // Item 4 starts a chooser, so the mail intent is its EXTRA_INTENT, typed as an RFC 822
        // message.
        Intent mail = shadowOf(book).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertEquals("feedback@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        int[] titles = {R.string.report_bug, R.string.suggest_feature, R.string.support_feedback};
        // Ids 5 to 7 each open Form, titled by titles[id - 5]: id 5 gives the bug report title and
        // id 7 the support feedback title.
        for (int id = 5; id <= 7; id++) {
            menu.performIdentifierAction(id, 0);
            Form form = AppFlow.follow(book);
            assertEquals(book.getString(titles[id - 5]), form.getSupportActionBar().getTitle());
        }

        menu.performIdentifierAction(R.id.alerts, 0);
        Alert alert = AppFlow.follow(book);
        WebView news = alert.findViewById(R.id.webView1);
        assertEquals("https://www.news-host.example/railway/news/index.html", shadowOf(news).getLastLoadedUrl());
        // The progress bar hides once the chrome client reports 100, so the test drives that
        // callback itself.
        shadowOf(news).getWebChromeClient().onProgressChanged(news, 100);
        assertEquals(View.GONE, alert.findViewById(R.id.progressBar1).getVisibility());
        // The alerts screen carries the same menu, so item 2 again opens the store page.
        menu(alert).performIdentifierAction(2, 0);
        assertEquals(STORE, shadowOf(alert).getNextStartedActivity().getDataString());
    }
}
