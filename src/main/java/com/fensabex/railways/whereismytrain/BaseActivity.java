/*
 * Base activity whose options menu is shared by the screens that extend it: a share action, an
 * alerts shortcut and an icon-only overflow submenu. onCreateOptionsMenu builds the menu, giving
 * the submenu entries the numeric ids 1 to 7. onOptionsItemSelected dispatches on those ids to
 * open store pages, an about dialog, an email chooser or the Form screen. The up arrow simply
 * finishes the activity.
 */
package com.fensabex.railways.whereismytrain;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ShareActionProvider;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.ListFragment;

public class BaseActivity extends AppCompatActivity {


    protected ListFragment mFrag;

    static final int home = android.R.id.home;


    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu must contain both the share item and the alerts item; otherwise
        // findItem returns null and the calls below throw.
        getMenuInflater().inflate(R.menu.share_action_provider, menu);

        MenuItem item = menu.findItem(R.id.menu_item_share_action_provider_action_bar);

        ShareActionProvider myShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);

        // The share intent is built once, when the menu is created, and is not refreshed
        // afterwards.
        myShareActionProvider.setShareIntent(createShareIntent());

        MenuItem alerts = menu.findItem(R.id.alerts);
        alerts.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {


                Intent alert = new Intent(getApplicationContext(), Alert.class);

                startActivity(alert);

                // Returning false leaves the click unconsumed, so it also reaches
                // onOptionsItemSelected, where the alerts id falls to the default branch.
                return false;
            }

        });

        // An empty title makes the submenu's own item show only the icon set below.
        SubMenu about = menu.addSubMenu("");


        // Item ids 1 to 7 must match the case labels in onOptionsItemSelected, or the taps fall
        // through to the default branch.
        about.add(Menu.NONE, 1, Menu.NONE, "More Apps").setIcon(R.drawable.moreapps);

        about.add(Menu.NONE, 2, Menu.NONE, "Rate us").setIcon(R.drawable.rate2);

        about.add(Menu.NONE, 3, Menu.NONE, "about us").setIcon(R.drawable.about);

        about.add(Menu.NONE, 4, Menu.NONE, "Feedback").setIcon(R.drawable.feedback);

        about.add(Menu.NONE, 5, Menu.NONE, "Report a bug");
        about.add(Menu.NONE, 6, Menu.NONE, "Suggest a feature");
        about.add(Menu.NONE, 7, Menu.NONE, "Support and feedback");

        // getItem returns the menu item that opens the submenu, not one of its entries.
        MenuItem mSubMenuItem = about.getItem();
        mSubMenuItem.setIcon(R.drawable.menu);
        mSubMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // Up navigation closes this activity rather than starting a parent activity.
            case android.R.id.home:
                finish();
                return true;

            case 1:

                Uri uri1 = Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer");
                Intent goToMarket1 = new Intent(Intent.ACTION_VIEW, uri1);
                startActivity(goToMarket1);
                return true;
            case 2:
                Uri uri = Uri
                        .parse("http://play.google.com/store/apps/details?id=com.fensabex.railways.indianrailway.whereismytrain");
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(goToMarket);
                return true;

            case 3:
                new AlertDialog.Builder(this)
                        .setTitle(getResources().getString(R.string.about_us))
                        .setMessage("Railways is designed to give all our users latest and fastest Railway INFO , PNR status , REAL TIME Location , and all updates\n\nWe would love to hear from you about our app feedback.Please write to us at feedback@mail.example "

                        )

                        .create().show();

                return true;
            case 4:

                // The message/rfc822 type narrows the chooser to mail apps. If no app can handle
                // it, the exception is swallowed and the tap does nothing.
                Intent email = new Intent(Intent.ACTION_SEND);
                email.setType("message/rfc822");
                email.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
                email.putExtra(Intent.EXTRA_SUBJECT, "Railways Feedback");
                email.putExtra(Intent.EXTRA_TEXT, "");
                email.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    this.startActivity(Intent.createChooser(email,
                            "Send mail..."));
                } catch (ActivityNotFoundException ex) {

                }
                return true;
            case 5:
            case 6:
            case 7:
                // Ids 5 to 7 map to title_no "1" to "3", passed as a string; for example, "Suggest
                // a feature" has id 6, which becomes "2".
                startActivity(new Intent(this, Form.class).putExtra("title_no", String.valueOf(item.getItemId() - 4)));
                return true;
            default:
                // Any other id, including the alerts item, is left to the superclass.
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Builds a plain-text share intent carrying a subject and a promotional message with the store
     * link.
     */
    private Intent createShareIntent() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);

        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "FC SCORE App");
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Railways is designed to give all our users latest and fastest Railway INFO , PNR status , REAL TIME Location , and all updates\n\n  download from  http://play.google.com/store/apps/details?id=com.fensabex.railways.indianrailway.whereismytrain");
        shareIntent.setType("text/plain");
        return shareIntent;
    }


}
