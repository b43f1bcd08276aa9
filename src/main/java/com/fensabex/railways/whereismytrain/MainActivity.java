/*
 * Main screen. On start it shows a live or an offline fragment depending on whether a network is
 * connected, and in the background it checks a remote version file and refreshes the train and
 * station data files when newer ones are published. Back presses first close the drawer. Until the
 * user has chosen to rate, they then show a rating dialog whose buttons either record the rating
 * and open the store page, or store a reminder time and close the activity. An interstitial ad is
 * reloaded on every resume and replaced after each showing.
 */
package com.fensabex.railways.whereismytrain;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.fensabex.railways.whereismytrain.Fragments.FragmentLive;
import com.fensabex.railways.whereismytrain.Fragments.FragmentOffline;
import com.fensabex.railways.whereismytrain.Utility.Constants;
import com.fensabex.railways.whereismytrain.Utility.FileUtils;

import java.io.File;
import java.util.Calendar;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    private static String CATEGORY = "Indian Railways";
    private static String ACTION = "CLICK";

    /**
     * Both fragments are created in onCreate, but only one is placed in the frame.
     */
    Fragment selectedOff = null;
    Fragment selectedLive = null;
    InterstitialAd mInterstitialAd;
    boolean flag = false;
    Configuration config;
    private AlertDialogButtonListener listener;
    /**
     * Private preferences file holding "rate", "lang" and the two data version numbers; the
     * reminder time is kept in the default preferences instead.
     */
    private SharedPreferences prefs;
    private FirebaseDatabase mFirebaseInstance;
    private DatabaseReference mFirebaseDatabase;
    private ImageView btn_theme_change, btn_lang_change;

    /**
     * Starts the data refresh on an AsyncTask; onCreate does not wait for it.
     */
    void downloadZip() {
        new DownloadFilesTask().execute("");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        prefs = getSharedPreferences("com.fensabex.railways.indianrailway.whereismytrain", Context.MODE_PRIVATE);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.app_name));

        String language = prefs.getString("lang", "en");
        config = getBaseContext().getResources().getConfiguration();
        selectedLive = FragmentLive.newInstance();
        selectedOff = FragmentOffline.newInstance();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The choice is made once at creation: a connected network picks FragmentLive, otherwise
        // FragmentOffline, and this code does not swap them when connectivity changes.
        ft.replace(R.id.frame_layout, isNetworkAvailable() ? selectedLive : selectedOff);
        // commitAllowingStateLoss lets the transaction run even after state has been saved, at the
        // cost of losing it if the activity is later restored.
        ft.commitAllowingStateLoss();
        downloadZip();
        listener = new AlertDialogButtonListener();
        btn_lang_change = (ImageView) findViewById(R.id.btn_lang_change);
        btn_theme_change = (ImageView) findViewById(R.id.btn_theme_change);
        // Both toolbar buttons open the same Lang_Theme screen.
        View.OnClickListener openLangTheme = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, Lang_Theme.class));
            }
        };
        btn_lang_change.setOnClickListener(openLangTheme);
        btn_theme_change.setOnClickListener(openLangTheme);
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, so the null check
        // has to come before isConnected.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    public void onBackPressed() {
        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // An open drawer takes the back press before the rating prompt or a normal exit.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (prefs.getBoolean("rate", true)) {
            showDialog();
        } else {
            super.onBackPressed();
        }
    }

    private void showDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.icon);
        builder.setTitle(getResources().getString(R.string.rate_app));
        builder.setMessage(Html.fromHtml("If you enjoyed the app please consider rating it 5 star", null, null));
        builder.setPositiveButton("RATE", listener);
        builder.setNegativeButton("Not now", listener);
        builder.setCancelable(true);
        AlertDialog alertDialog = builder.create();
        // Skipped while the activity is finishing, since the dialog needs a live window.
        if (!isFinishing())
            alertDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh ad is built on each resume; showInterstitial relies on this having run, because
        // mInterstitialAd starts out null.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.inter));
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    public void showInterstitial() {
        // Does nothing until the ad has loaded. After showing, the ad is replaced and a new load
        // starts, so the next call has a fresh ad.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getResources().getString(R.string.inter));
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);
        }
    }

    /**
     * reminderTime is in minutes, cast to int and added to the current clock, so 30 stores now
     * plus 30 minutes and 0 stores now.
     */
    public void remindMeLater(long reminderTime) {
        Calendar cal = Calendar.getInstance();
        long currTime = cal.getTimeInMillis();
        cal.add(Calendar.MINUTE, (int) reminderTime);
        setReminderTime(cal.getTimeInMillis());
    }

    /**
     * commit writes synchronously before returning.
     */
    private void setReminderTime(long time) {
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putLong("PREF_REMINDER_TIME", time).commit();
    }

    public long getReminderTime() {
        /* get reminder time from shared preferences. 0 is default value if nothing is stored*/
        return PreferenceManager.getDefaultSharedPreferences(this)
                .getLong("PREF_REMINDER_TIME", 0);


    }

    private class AlertDialogButtonListener implements DialogInterface.OnClickListener {

        public void onClick(DialogInterface dialog, int which) {

            switch (which) {

                // For "Not now", the reminder is reset to 0 and read back as 0, so remindMeLater
                // stores the current time before the activity finishes. "rate" stays true, so the
                // prompt returns on the next back press.
                case DialogInterface.BUTTON_NEGATIVE:
                    setReminderTime(0);
                    remindMeLater(getReminderTime());
                    finish();

                    break;

                case DialogInterface.BUTTON_POSITIVE:
                    // The rating flag is committed first, so the prompt stays off whether the
                    // market app or the browser then opens.
                    SharedPreferences.Editor editor = prefs.edit();

                    editor.putBoolean("rate", false);

                    editor.commit();
                    // The market scheme is handled by an installed app store.
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // No app store on the device: the store page opens in a browser instead.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                    }


                    break;

                case DialogInterface.BUTTON_NEUTRAL:
                    finish();
                    break;
                default:
                    break;
            }

        }
    }

    private class DownloadFilesTask extends AsyncTask<String, Integer, String> {
        /**
         * Fetches a JSON object holding trains_version and stations_version. Each number is
         * compared with the one stored in prefs, and a newer data set is downloaded as a zip into
         * the data directory and unpacked there.
         */
        protected String doInBackground(String... urls) {
            try {
                String versionInfo = HttpHandler.get(MainActivity.this, Constants.OPTION_LINK);
                // getString throws if a key is missing, and that lands in the catch below.
                JSONObject jObj = new JSONObject(versionInfo);
                String trains_version = jObj.getString("trains_version");
                String stations_version = jObj.getString("stations_version");
                System.out.println("train version:::" + trains_version + ":::station version::::" + stations_version);
                File file = FileUtils.getDataDir(MainActivity.this);
                System.out.println("file path:::::" + file.getAbsolutePath());
                // For example, a remote "3" against a stored 2 downloads, while a stored 3 skips.
                // The stored default is 0, so a first run downloads unless the remote number is 0
                // or lower.
                if (Integer.parseInt(trains_version) > prefs.getInt("train_version", 0)) {
                    // The version is saved only when the download and unpack both succeed and
                    // trains.json exists afterwards. Any failing step keeps the old number, so the
                    // next launch tries again.
                    boolean ok = FileUtils.downloadZipFile(Constants.TRAIN_DB, file.getAbsolutePath() + "/trains.zip");
                    if (ok) {
                        System.out.println("file successfully uploaded apth");
                        ok = FileUtils.unpackZip(file.getAbsolutePath() + "/trains.zip");
                        System.out.println("file successfully uploaded apth" + ok);
                        if (ok) {
                            File jsonFile = new File(file.getAbsolutePath() + "/trains.json");
                            if (jsonFile.exists())
                                prefs.edit().putInt("train_version", Integer.parseInt(trains_version)).commit();
                        }
                    }

                }
                // The station update runs whatever the train update returned, but an exception
                // thrown during the train step skips it.
                if (Integer.parseInt(stations_version) > prefs.getInt("stations_version", 0)) {
                    boolean ok = FileUtils.downloadZipFile(Constants.STATION_DB, file.getAbsolutePath() + "/stations.zip");
                    if (ok) {
                        System.out.println("file successfully uploaded apth");
                        ok = FileUtils.unpackZip(file.getAbsolutePath() + "/stations.zip");
                        System.out.println("file successfully uploaded apth" + ok);
                        if (ok) {
                            File jsonFile = new File(file.getAbsolutePath() + "/stations.json");
                            if (jsonFile.exists())
                                prefs.edit().putInt("stations_version", Integer.parseInt(stations_version)).commit();
                        }
                    }
                }

            } catch (Exception e) {
                // Network, JSON and number-format failures all end here and are only printed;
                // nothing after the failing step runs.
                System.out.println("database zip fetching error:::" + e.toString());
            }
            // No result is used, and onPostExecute does nothing.
            return null;
        }

        protected void onProgressUpdate(Integer... progress) {

        }

        protected void onPostExecute(String result) {

        }
    }

}
