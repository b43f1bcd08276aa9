/*
 * Shows one train's summary screen. The train number and name arrive as intent extras, and a
 * background task fetches the route from a web endpoint. It falls back to the bundled database
 * when the device is offline or the response is missing or cannot be parsed. The result fills the
 * source, destination, distance and running-day views. Only after that task finishes are the six
 * action panels wired up; each opens another screen for the same train and then tries to show an
 * interstitial ad. The task writes its results into its own fields on a worker thread, and
 * onPostExecute reads them on the UI thread.
 */
package com.fensabex.railways.whereismytrain;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.fensabex.railways.whereismytrain.Utility.Constants;
import com.dorrelix.db.DataAdapter;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchTrainDetails extends AppCompatActivity {

    AVLoadingIndicatorView progressBar1;
    /**
     * Day labels; onPostExecute colours a day green when it appears in the task's running-day list
     * and leaves it as laid out otherwise.
     */
    TextView sun, mon, tue, wed, thu, fri, sat;

    /**
     * Both come from the launching intent and are used for the title and for every extra the
     * action panels pass on; a missing extra shows as "null" in the title.
     */
    String train_name, train_number;
    /**
     * Written to by the schedule and live-status panels under the keys "traincode" and "src5".
     */
    SharedPreferences prefs;

    TextView src_station, src_time, distance, dst_station, dst_time;
    AdView mAdView;
    /**
     * Recreated in onResume and after each show, so a fresh ad starts loading whenever the
     * activity comes to the foreground.
     */
    InterstitialAd mInterstitialAd;

    @Override
    protected void onResume() {
        // Each return to the foreground replaces any earlier interstitial with a new one and
        // starts loading it, so showInterstitial has something to check after the user comes back
        // from a launched screen.
        super.onResume();
        mInterstitialAd = new InterstitialAd(SearchTrainDetails.this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.inter));
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);

    }

    /**
     * Shows the ad only once loading has finished; otherwise nothing happens and the panel's
     * navigation goes ahead without an ad. A shown interstitial cannot be shown again, so a
     * replacement is created and loaded at once.
     */
    public void showInterstitial() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            mInterstitialAd = new InterstitialAd(SearchTrainDetails.this);
            mInterstitialAd.setAdUnitId(getResources().getString(R.string.inter));
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_train_details);



        train_number = getIntent().getStringExtra("train_number");
        train_name = getIntent().getStringExtra("train_name");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Not null here because setSupportActionBar was just given the toolbar; the up arrow it
        // enables is handled in onOptionsItemSelected.
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);

        ab.setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(train_number + ": " + train_name);


        mAdView = (AdView) findViewById(R.id.adView);
        mAdView.setAdListener(new ToastAdListener(getApplicationContext()));
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // SeatResultListData opens the same preferences file name.
        prefs = getSharedPreferences("com.fensabex.railways.indianrailway.whereismytrain", MODE_PRIVATE);
        progressBar1 = (AVLoadingIndicatorView) findViewById(R.id.progressBar1);

        src_station = (TextView) findViewById(R.id.src_station);
        src_time = (TextView) findViewById(R.id.src_time);
        distance = (TextView) findViewById(R.id.distance);
        dst_station = (TextView) findViewById(R.id.dst_station);
        dst_time = (TextView) findViewById(R.id.dst_time);
        mon = (TextView) findViewById(R.id.mon);
        tue = (TextView) findViewById(R.id.tue);
        wed = (TextView) findViewById(R.id.wed);
        thu = (TextView) findViewById(R.id.thu);
        fri = (TextView) findViewById(R.id.fri);
        sat = (TextView) findViewById(R.id.sat);
        sun = (TextView) findViewById(R.id.sun);
        // From API 11 on, the task runs on the thread-pool executor so it is not queued behind
        // other AsyncTasks on the serial executor; doInBackground ignores the "" argument.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new get_details().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        } else {
            new get_details().execute();
        }
    }

    /**
     * Returns true only when the mobile or the Wi-Fi network reports connected. Other network
     * types, a null context and a missing ConnectivityManager all give false. It is called from
     * the worker thread before the HTTP request.
     */
    public static final boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo mobNetInfo = connectivityManager
                        .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifiNetInfo = connectivityManager
                        .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                boolean mobNet = mobNetInfo != null ? mobNetInfo.isConnected() : false;
                boolean wifiNet = wifiNetInfo != null ? wifiNetInfo.isConnected() : false;
                return mobNet || wifiNet;
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The toolbar's up arrow closes this screen instead of navigating to a parent
            // activity.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Loads the route summary off the UI thread. The string fields carry the result to
     * onPostExecute, and data holds running-day abbreviations such as "Mon". data_flag marks that
     * the online path failed and the database path must fill the same fields.
     */
    private class get_details extends AsyncTask<String, Integer, String> {
        boolean data_flag = false;
        String src_station_str;
        String src_time_str;
        String distance_str;
        String dst_station_str;
        String dst_time_str;
        ArrayList<String> data = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Stays visible until onPostExecute hides it, whichever path supplied the data.
            progressBar1.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {

            // createDatabase and open run before the network check, so the helper is opened on
            // both paths even though only the fallback reads from it.
            DataAdapter mDbHelper = new DataAdapter(SearchTrainDetails.this);
            mDbHelper.createDatabase();
            mDbHelper.open();

            if (isNetworkConnected(SearchTrainDetails.this)) {
                try {
                    // The train number goes in as a query parameter, e.g. ROUTE_URL +
                    // "?trainNum=12345".
                    String searchurl = Constants.ROUTE_URL + "?trainNum=" + train_number;
                    System.out.println("ABC:: :: URL:: 2:" + searchurl);
                    String response = HttpHandler.newget(SearchTrainDetails.this, searchurl);
                    System.out.println("ABC:: :: URL:: 2:"+ response);
                    if (response != null) {
                        JSONObject jsonObj = new JSONObject(response);
                        String days_str = jsonObj.getString("daysRunning");
                        // daysRunning is read as a label, then ": ", then space-separated day
                        // names; e.g. "Days: Mon Wed Fri" yields Mon, Wed and Fri. A value without
                        // ": " throws on index 1, and the catch turns that into the database path.
                        String[] data_temp = days_str.split(": ");
                        data_temp = data_temp[1].split(" ");

                        for (int i = 0; i < data_temp.length; i++) {
                            data.add(data_temp[i].trim());
                            System.out.println("ABC:: :: data:::" + data.get(i));
                        }

                        System.out.println("ABC:: :: data.size(background)::: " + data.size());

                        // The first stop supplies the source and its departure time. The last stop
                        // supplies the destination, its arrival time and the distance. An empty
                        // array throws and sends the task to the fallback.
                        JSONArray scheduleData = jsonObj.getJSONArray("scheduleData");
                        JSONObject firstObj = scheduleData.getJSONObject(0);
                        src_station_str = firstObj.getString("stationName");
                        src_time_str = firstObj.getString("departureTime");

                        JSONObject lastObj = scheduleData.getJSONObject(scheduleData.length() - 1);
                        dst_station_str = lastObj.getString("stationName");
                        dst_time_str = lastObj.getString("arrivalTime");
                        distance_str = lastObj.getString("distance");
                    } else {
                        data_flag = true;
                    }
                } catch (Exception e) {
                    // Any network or parse error falls back to the database. By then data may
                    // already hold days from a partial parse, which the fallback clears.
                    data_flag = true;
                }
            } else {
                data_flag = true;
            }
            if (data_flag) {
                try {
                    // Index 4 of the returned record is read as a seven-character Y/N running-day
                    // string, and index 0 as the key for the route query below.
                    ArrayList<String> train_details = mDbHelper.get_trainDetails(train_number);

                    // With one element per character from split(""), the prepended space fills
                    // index 0, so indexes 1 to 7 line up with Monday through Sunday as read below;
                    // e.g. "YNNYNNY" marks Mon, Thu and Sun.
                    String[] split_days = (" " + train_details.get(4).trim()).split("");
                    // Removes days added by an online attempt that failed later, so no day is
                    // listed twice.
                    data.removeAll(data);


                    if (split_days[1].trim().equalsIgnoreCase("Y")) {
                        data.add("Mon");
                    }
                    if (split_days[2].trim().equalsIgnoreCase("Y")) {
                        data.add("Tue");
                    }
                    if (split_days[3].trim().equalsIgnoreCase("Y")) {
                        data.add("Wed");
                    }
                    if (split_days[4].trim().equalsIgnoreCase("Y")) {
                        data.add("Thu");
                    }
                    if (split_days[5].trim().equalsIgnoreCase("Y")) {
                        data.add("Fri");
                    }
                    if (split_days[6].trim().equalsIgnoreCase("Y")) {
                        data.add("Sat");
                    }
                    if (split_days[7].trim().equalsIgnoreCase("Y")) {
                        data.add("Sun");
                    }

                    // Each route row is read as station code, time and distance; the first row is
                    // the source and the last row is the destination.
                    ArrayList<ArrayList<String>> full_route = mDbHelper.get_trainstationidAndTime(train_details.get(0).trim());

                    // Builds "Name (CODE)" so onPostExecute can cut the code back out after the
                    // last "(".
                    src_station_str = mDbHelper.getStationnameByCode(full_route.get(0).get(0)) + " (" + full_route.get(0).get(0) + ")";
                    src_time_str = full_route.get(0).get(1);

                    dst_station_str = mDbHelper.getStationnameByCode(full_route.get(full_route.size() - 1).get(0)) + " (" + full_route.get(full_route.size() - 1).get(0) + ")";
                    dst_time_str = full_route.get(full_route.size() - 1).get(1);

                    // Only the database distance gets the " KMs" suffix; the online value is shown
                    // as received.
                    distance_str = full_route.get(full_route.size() - 1).get(2) + " KMs";

                } catch (Exception e) {

                }
            }


            // The result travels in the task's fields, not in the return value.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {

                // Hidden first so the spinner stops even if a later step throws into the empty
                // catch.
                progressBar1.setVisibility(View.GONE);


                // If both paths failed, these strings are still null and the views show empty
                // text.
                src_station.setText(src_station_str);
                src_time.setText(src_time_str);
                distance.setText(distance_str);
                dst_station.setText(dst_station_str);
                dst_time.setText(dst_time_str);

                // Station strings are expected as "Name (CODE)". For "Central (CTL)", the code is
                // the text between the last "(" and the final character, "CTL". A null string or
                // one without "(" throws here, and the catch then leaves the day colours and all
                // panel click listeners unset.
                String src_station_name = src_station_str.substring(0, src_station_str.lastIndexOf("("));
                final String src_station_code = src_station_str.substring(src_station_str.lastIndexOf("(") + 1, src_station_str.length() - 1);
                String dst_station_name = dst_station_str.substring(0, dst_station_str.lastIndexOf("("));
                final String dst_station_code = dst_station_str.substring(dst_station_str.lastIndexOf("(") + 1, dst_station_str.length() - 1);

                // Each listed abbreviation, trimmed and matched case-insensitively, turns its day
                // label green; unrecognised entries are ignored.
                for (int i = 0; i < data.size(); i++) {
                    if (data.get(i).trim().equalsIgnoreCase("Mon")) {
                        mon.setTextColor(getResources().getColor(R.color.green));
                    } else if (data.get(i).trim().equalsIgnoreCase("Tue")) {
                        tue.setTextColor(getResources().getColor(R.color.green));
                    } else if (data.get(i).trim().equalsIgnoreCase("Wed")) {
                        wed.setTextColor(getResources().getColor(R.color.green));
                    } else if (data.get(i).trim().equalsIgnoreCase("Thu")) {
                        thu.setTextColor(getResources().getColor(R.color.green));
                    } else if (data.get(i).trim().equalsIgnoreCase("Fri")) {
                        fri.setTextColor(getResources().getColor(R.color.green));
                    } else if (data.get(i).trim().equalsIgnoreCase("Sat")) {
                        sat.setTextColor(getResources().getColor(R.color.green));
                    } else if (data.get(i).trim().equalsIgnoreCase("Sun")) {
                        sun.setTextColor(getResources().getColor(R.color.green));
                    }
                }


                ((LinearLayout) findViewById(R.id.dialog_schedule)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The schedule screen receives the train only through the "traincode"
                        // preference as "name - number"; commit writes it synchronously before
                        // startActivity.
                        final Intent intent = new Intent(SearchTrainDetails.this, RouteResult.class);
                        prefs.edit().putString("traincode", train_name + " - " + train_number).commit();
                        startActivity(intent);
                        // Every panel tries the interstitial only after starting its target
                        // screen.
                        showInterstitial();


                    }
                });

                ((LinearLayout) findViewById(R.id.dialog_live_status)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Intent intent = new Intent(SearchTrainDetails.this, LiveStatus.class);
                        // Live status gets the same "name - number" string twice: as an intent
                        // extra and under "src5" in preferences.
                        intent.putExtra("src5", train_name + " - " + train_number);
                        prefs.edit().putString("src5", train_name + " - " + train_number).commit();
                        startActivity(intent);
                        showInterstitial();
                    }
                });

                ((LinearLayout) findViewById(R.id.dialog_seat_availability)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Opens its own database helper on the UI thread to turn the number into
                        // the stored train name and each parsed station code into "Name - CODE".
                        // The codes are the ones captured from the parse above.
                        DataAdapter mDbHelper = new DataAdapter(SearchTrainDetails.this);
                        mDbHelper.createDatabase();
                        mDbHelper.open();

                        String train = train_number.trim();
                        train = mDbHelper.getTrainnameByNumber(train.trim()).trim();
                        String src = mDbHelper.getStationnameByCode(src_station_code).trim() + " - " + src_station_code;
                        String dst = mDbHelper.getStationnameByCode(dst_station_code).trim() + " - " + dst_station_code;
                        Intent intent = new Intent(SearchTrainDetails.this, SeatAvailablity.class);
                        intent.putExtra("train", train.trim());
                        intent.putExtra("src", src);
                        intent.putExtra("dst", dst);
                        intent.putExtra("from_class", "st");
                        System.out.println("train::::" + train.trim() + "::::src:::::" + src + ":::::dst:::" + dst);
                        startActivity(intent);
                        showInterstitial();
                    }
                });

                ((LinearLayout) findViewById(R.id.dialog_fare_enquiry)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DataAdapter mDbHelper = new DataAdapter(SearchTrainDetails.this);
                        mDbHelper.createDatabase();
                        mDbHelper.open();

                        String train;
                        train = mDbHelper.getTrainnameByNumber(train_number.trim()).trim();
                        String src = mDbHelper.getStationnameByCode(src_station_code).trim() + " - " + src_station_code;
                        String dst = mDbHelper.getStationnameByCode(dst_station_code).trim() + " - " + dst_station_code;
                        Intent intent = new Intent(SearchTrainDetails.this, FareEnquiry.class);
                        intent.putExtra("train", train.trim());
                        intent.putExtra("src", src);
                        intent.putExtra("dst", dst);
                        intent.putExtra("from_class", "st");
                        startActivity(intent);
                        showInterstitial();
                    }
                });

                ((LinearLayout) findViewById(R.id.dialog_coach_locator)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The number is whatever follows the last "-"; e.g. "Express - 12345"
                        // gives " 12345", which is trimmed to "12345" for coach_no.
                        final String train_in = train_name + " - " + train_number;
                        String train_code = train_in.substring(train_in.lastIndexOf("-") + 1, train_in.length());
                        final Intent intent = new Intent(SearchTrainDetails.this, CoachLocatorDetails.class);
                        intent.putExtra("coach_no", train_code.trim());
                        intent.putExtra("coach_name", train_in.trim());
                        startActivity(intent);
                        showInterstitial();
                    }
                });

                ((LinearLayout) findViewById(R.id.dialog_platform_locator)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Intent intent = new Intent(SearchTrainDetails.this, PlatformEnquiryDetails.class);
                        // Platform lookup takes the trimmed number and name as separate extras
                        // rather than one combined string.
                        intent.putExtra("train_no", train_number.trim());
                        intent.putExtra("train_name", train_name.trim());
                        startActivity(intent);
                        showInterstitial();
                    }
                });

            } catch (Exception e) {


            }

        }
    }
}
