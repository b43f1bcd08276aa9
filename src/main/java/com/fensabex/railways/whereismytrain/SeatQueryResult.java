/*
 * Shows one train's details, fares and per-class seat availability between two stations. onCreate
 * reads the source, destination and train codes from the launching intent and then calls
 * networkconn, which either shows a retry dialog or starts ProgressAsyncTask. The task fetches the
 * trains between the two stations from a base link kept in shared preferences and keeps the entry
 * whose number matches the train code. On the UI thread it fills the details card and works out
 * the next running date from the stored day, month and year. It then calls loadPagers, which
 * builds one tab per running class and a pager for the current quota.
 */
package com.fensabex.railways.whereismytrain;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.material.tabs.TabLayout;
import com.fensabex.railways.whereismytrain.Segmented.SegmentedRadioGroup;
import com.fensabex.railways.whereismytrain.Utility.Constants;
import com.fensabex.railways.whereismytrain.Utility.CustomViewPager;

import es.dmoral.toasty.Toasty;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Its fields are shared by onCreate, networkconn, the async task and loadPagers. loadPagers is
 * called only from the task's onPostExecute, so the pager is built only after a train has been
 * found.
 */
public class SeatQueryResult extends AppCompatActivity {

    Context context;
    SharedPreferences prefs;
    /**
     * quota starts as the default value and is replaced by the intent extra or by a spinner
     * choice. Each pager adapter is given whatever quota holds when it is built. train_code is
     * matched case-insensitively against each trainNumber in the reply.
     */
    String train_code, src_code, dst_code, quota = "GN";
    /**
     * The two arrays run in parallel: the spinner shows the first, and a selected position is
     * looked up in the second to get the quota value.
     */
    String[] quota_string_array, quota_values_string_array;
    ProgressBar progressBar;
    /**
     * Both layouts start INVISIBLE and are made visible only after a successful load, so a failed
     * or slow fetch shows neither.
     */
    LinearLayout train_details, pager_ll;
    /**
     * The refresh icon is shown after a failure, and tapping it runs the whole network check and
     * fetch again.
     */
    ImageView refresh_img;
    TextView date, train, from, to;
    AdView mAdView;
    Spinner quota_spinner;
    ListView list;
    InterstitialAd interstitialAds;
    /**
     * When true, loadPagers builds the pager at once for the current quota instead of waiting for
     * a spinner selection callback.
     */
    boolean build_pager_now = true;

    /**
     * Reports true only when the mobile or the Wi-Fi network info says it is connected. A null
     * context or a null ConnectivityManager gives false. Only these two network types are checked,
     * so a link of any other type counts as no connection.
     */
    public static final boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo mobileNetwork = cm
                        .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifiNetwork = cm
                        .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                boolean isWifiConn = false;
                boolean isMobileConn = false;
                // A device without that kind of network gets null here, which counts as not
                // connected.
                if (mobileNetwork != null) {
                    isMobileConn = mobileNetwork.isConnected();
                }
                if (wifiNetwork != null) {
                    isWifiConn = wifiNetwork.isConnected();
                }
                return isMobileConn || isWifiConn;
            }
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.seatresult);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // getSupportActionBar is non-null here because setSupportActionBar has just been given the
        // toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.seat_availability));
        mAdView = (AdView) findViewById(R.id.adView);
        mAdView.setAdListener(new ToastAdListener(this));
        AdRequest bannerRequest = new AdRequest.Builder().build();
        // The banner ad request is built with no extra targeting.
        mAdView.loadAd(bannerRequest);

        interstitialAds = new InterstitialAd(this);
        interstitialAds.setAdUnitId(getResources().getString(R.string.inter));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAds.loadAd(adRequest);
        // The listener is attached after loadAd. Its overrides only pass each event on to
        // ToastAdListener.
        interstitialAds.setAdListener(new ToastAdListener(this) {

            @Override
            public void onAdLoaded() {
                interstitialAds.isLoaded();
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }
        });
        // These preferences supply the search link used in doInBackground and the travel day,
        // month and year used in onPostExecute.
        prefs = getSharedPreferences("com.fensabex.railways.indianrailway.whereismytrain", Context.MODE_PRIVATE);
        // context is kept so that onPostExecute can show its error toast and read resources from
        // it.
        context = this;
        progressBar = (ProgressBar) findViewById(R.id.p1);
        train_details = (LinearLayout) findViewById(R.id.train_details);
        train_details.setVisibility(View.INVISIBLE);
        pager_ll = (LinearLayout) findViewById(R.id.pager_ll);
        pager_ll.setVisibility(View.INVISIBLE);
        refresh_img = (ImageView) findViewById(R.id.refresh_img);
        refresh_img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                networkconn();
            }
        });

        src_code = getIntent().getStringExtra("src_code");
        dst_code = getIntent().getStringExtra("dst_code");
        train_code = getIntent().getStringExtra("train_code");

        quota_spinner = (Spinner) findViewById(R.id.quota_spinner);

        // The label and value arrays must have the same length and order, since a spinner position
        // indexes both.
        quota_string_array = this.getResources().getStringArray(R.array.quota_seat_arrays);
        quota_values_string_array = this.getResources().getStringArray(R.array.quota_seat_arrayValues);

        ArrayAdapter<String> quota_list = new ArrayAdapter<String>(this,
                R.layout.spinner_item_bold, quota_string_array);
        quota_spinner.setAdapter(quota_list);
        // The seat dialog sends the quota it chose; the Seat Availability form sends none. Selecting
        // it now, before the quota listener is set, keeps that listener from rebuilding the pager.
        if (getIntent().hasExtra("quota")) {
            quota = getIntent().getStringExtra("quota");
            // indexOf finds the quota's position among the values. The false argument selects that
            // position without animation.
            quota_spinner.setSelection(Arrays.asList(quota_values_string_array).indexOf(quota), false);
        }

        // This comes last in onCreate so that every field the task reads is already set.
        networkconn();
    }

    /**
     * With no connection, a dialog that cannot be cancelled offers Retry, which calls this method
     * again and may show the dialog again, and Back, which finishes the activity. Otherwise a new
     * ProgressAsyncTask is started. A new instance is needed on each call because an AsyncTask can
     * be executed only once.
     */
    @SuppressLint("NewApi")
    public void networkconn() {
        if (!isNetworkConnected(SeatQueryResult.this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(SeatQueryResult.this);
            builder.setMessage("Internet not available\n\nCross check your internet connectivity and try again")
                    .setCancelable(false)
                    .setPositiveButton("Retry", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            networkconn();
                        }
                    })
                    .setNegativeButton("Back", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            // From Honeycomb on, the task runs on the parallel thread pool rather than the default
            // serial executor. The lint suppression above covers this call, which the SDK check
            // guards. The empty string argument is not read by doInBackground.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new ProgressAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");

            } else {
                new ProgressAsyncTask().execute();
            }
        }
    }

    /**
     * class_array holds the tab labels in the order the classes were found, and mdy is the
     * dd-MM-yyyy running date. The same list goes to each adapter, so tab position i and page
     * position i name the same class. An empty list hides the pager area instead.
     */
    private void loadPagers(final ArrayList<String> class_array, final String mdy) {

        if (class_array.size() > 0) {
            final TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
            for (int i = 0; i < class_array.size(); i++) {
                // Tabs are appended in list order, which keeps tab indexes in line with the
                // adapter's page indexes.
                tabLayout.addTab(tabLayout.newTab().setText(class_array.get(i)));
            }
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

            // Each quota choice writes the new value into the quota field and installs a new
            // adapter, so every class page reloads for that quota. The page and tab listeners are
            // attached again so that they capture the newly looked-up pager.
            quota_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The position indexes the values array, not the labels shown.
                    quota = quota_values_string_array[position];
                    final CustomViewPager viewPager = (CustomViewPager) findViewById(R.id.pager);
                    // The tab count passed here becomes the adapter's page count, one page per
                    // class tab.
                    final PagerAdapter_SeatAvailability adapter_new = new PagerAdapter_SeatAvailability
                            (getSupportFragmentManager(), tabLayout.getTabCount(), class_array, mdy, src_code, dst_code, train_code, quota);
                    viewPager.setAdapter(adapter_new);
                    viewPager.setOffscreenPageLimit(0);
                    // Swiping to a page selects its tab, and selecting a tab moves the pager,
                    // which keeps the two in step.
                    viewPager.setOnPageChangeListener(new CustomViewPager.OnPageChangeListener() {

                        @Override
                        public void onPageSelected(int position) {
                            tabLayout.getTabAt(position).select();
                        }

                        @Override
                        public void onPageScrolled(int arg0, float arg1, int arg2) {

                        }

                        @Override
                        public void onPageScrollStateChanged(int arg0) {

                        }
                    });
                    tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

                        @Override
                        public void onTabSelected(TabLayout.Tab tab) {
                            viewPager.setCurrentItem(tab.getPosition());
                        }

                        @Override
                        public void onTabReselected(TabLayout.Tab tab) {

                        }

                        @Override
                        public void onTabUnselected(TabLayout.Tab tab) {

                        }
                    });
                    // After a quota change the view goes back to the first class tab.
                    tabLayout.getTabAt(0).select();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // This builds the same adapter and listeners as the spinner callback, using the quota
            // already held, so the pages appear without waiting for a spinner event.
            if (build_pager_now) {
                final CustomViewPager viewPager = (CustomViewPager) findViewById(R.id.pager);
                final PagerAdapter_SeatAvailability adapter_new = new PagerAdapter_SeatAvailability
                        (getSupportFragmentManager(), tabLayout.getTabCount(), class_array, mdy, src_code, dst_code, train_code, quota);
                viewPager.setAdapter(adapter_new);
                viewPager.setOffscreenPageLimit(0);
                viewPager.setOnPageChangeListener(new CustomViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageSelected(int position) {
                        tabLayout.getTabAt(position).select();
                    }

                    @Override
                    public void onPageScrolled(int arg0, float arg1, int arg2) {

                    }

                    @Override
                    public void onPageScrollStateChanged(int arg0) {

                    }
                });
                tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        viewPager.setCurrentItem(tab.getPosition());
                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {

                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {

                    }
                });
            }

            // The pager opens on the class that the seat dialog chose, if any.
            int chosen = class_array.indexOf(getIntent().getStringExtra("cls"));
            // getStringExtra gives null when no class was passed, and indexOf then returns -1, as
            // it also does for a class that does not run. Index 0 is skipped because the first tab
            // added is already the selected one.
            if (chosen > 0) {
                tabLayout.getTabAt(chosen).select();
            }
            // The pager area is shown only once the tabs and adapter are in place.
            pager_ll.setVisibility(View.VISIBLE);
        } else {
            pager_ll.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * It is an inner class, so it reads the activity's prefs, codes and views directly.
     * doInBackground returns null, and it passes its results to onPostExecute through the fields
     * below. Its parameters are not read, and no progress is published.
     */
    public class ProgressAsyncTask extends AsyncTask<String, Integer, String> {

        /**
         * failed marks a failed request or parse, and data_flag marks that the requested train was
         * found. Both are set on the worker thread and read in onPostExecute on the UI thread.
         */
        boolean failed = false, data_flag = false;
        /**
         * These hold the matched train's parsed values. They stay null when no train matches or
         * when parsing stops early.
         */
        String traincode, trainname, departure, arrival, url, traveltime, classes, daysOfWeek, srcname, srccode, dstname, dstcode, distance, pantry, avgSpeed, trainType, train_running_date;
        /**
         * These are the one-character flag arrays from daysOfWeek and classes: indexes 0 to 6 are
         * Monday to Sunday, and indexes 0 to 7 are 1A, 2A, 3A, CC, FC, SL, 2S and 3E as
         * onPostExecute reads them.
         */
        String[] daysOfWeek_split, class_split;
        /**
         * Each task instance gets its own empty fares list, so a refresh does not append to the
         * fares of an earlier run.
         */
        ArrayList<String> fares = new ArrayList<>();
        /**
         * Each fare string starts empty, so a class that is given no fare shows empty text when
         * chosen.
         */
        String str_fare_1A = "", str_fare_2A = "", str_fare_3a = "", str_fare_3e = "", str_fare_cc = "", str_fare_fc = "", str_fare_sl = "", str_fare_2s = "";

        /**
         * This runs on the UI thread before the fetch. It hides the refresh icon and any earlier
         * results and shows the progress bar.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            refresh_img.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            train_details.setVisibility(View.INVISIBLE);
            pager_ll.setVisibility(View.INVISIBLE);
        }

        protected String doInBackground(String... params) {
            // The URL is the stored base link with fromStation and toStation query parameters
            // added. If the preference is missing, the base is empty.
            url = prefs.getString("link_search_train", "") + "?fromStation=" + src_code + "&toStation=" + dst_code;

            String jsonStr = HttpHandler.newget(SeatQueryResult.this, url);
            System.out.println("data::::train by name" + url);
            System.out.println("data::::train by name" + train_code);
            System.out.println("data::::train by name" + jsonStr);
            // A null reply skips parsing and is counted as a failure in the else branch.
            if (jsonStr != null) {
                try {

                    JSONObject trainBtwnStns = new JSONObject(jsonStr);

                    // The reply must be an object holding a trainData array. A missing key or the
                    // wrong type throws, and the catch below turns that into failed.
                    JSONArray jsonArray = trainBtwnStns.getJSONArray("trainData");

                    // Trains are scanned in reply order, and the break means the first matching
                    // number wins.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject c = jsonArray.getJSONObject(i);

                        traincode = c.getString("trainNumber");
                        if (traincode.equalsIgnoreCase(train_code)) {
                            trainname = c.getString("trainName".trim());
                            departure = c.getString("departureTime").trim();
                            arrival = c.getString("arrivalTime").trim();
                            traveltime = c.getString("duration").trim();
                            // Station fields look like "Name (ABC)". The name is the text before
                            // "(" and the code is the text inside the parentheses. A value without
                            // "(" or ")" throws, which sets failed.
                            srcname = c.getString("originStation").substring(0, c.getString("originStation").indexOf("(")).trim();
                            dstname = c.getString("destinationStation").substring(0, c.getString("destinationStation").indexOf("(")).trim();
                            // For "Alpha Junction (AJN)", "(" is at index 15 and ")" at 19, so the
                            // name is substring(0, 15) trimmed to "Alpha Junction" and the code is
                            // substring(16, 19), "AJN".
                            srccode = c.getString("originStation").substring(c.getString("originStation").indexOf("(") + 1, c.getString("originStation").indexOf(")")).trim();
                            dstcode = c.getString("destinationStation").substring(c.getString("destinationStation").indexOf("(") + 1, c.getString("destinationStation").indexOf(")")).trim();
                            // daysOfWeek and classes are strings of "1" and "0" flags, one
                            // character per day or per class.
                            daysOfWeek = c.getString("daysOfWeek").trim();
                            classes = c.getString("classes").trim();
                            distance = c.getString("distance").trim();
                            trainType = c.getString("trainType").trim();
                            avgSpeed = c.getString("avgSpeed").trim();
                            pantry = c.getString("pantry").trim();
                            // The fare entries are appended in reply order. How they are matched
                            // to classes depends on the search link, as decided in onPostExecute.
                            JSONArray fares_json_array = c.getJSONArray("fares");

                            for (int k = 0; k < fares_json_array.length(); k++) {
                                fares.add(fares_json_array.getString(k));
                            }

                            // The regex matches the empty gap before every character except the
                            // first, so "1010100" splits into seven one-character strings. A
                            // shorter string gives a shorter array, and the fixed indexes read in
                            // onPostExecute then throw into its catch.
                            daysOfWeek_split = daysOfWeek.split("(?!^)");
                            class_split = classes.split("(?!^)");
                            // data_flag is set only once every field above has parsed. An
                            // exception before this point leaves it false and sets failed.
                            data_flag = true;
                            break;
                        }
                    }

                } catch (Exception e) {
                    // Any exception here, from JSON access or from substring on a station field,
                    // makes onPostExecute show the refresh state. Values assigned before the
                    // exception stay in their fields.
                    failed = true;
                }
            } else {
                failed = true;
                // A null reply is also reported to analytics as an event, with the request URL in
                // its label.
                AppController.tracker().send(new HitBuilders.EventBuilder(Constants.CATEGORY, Constants.ACTION_EXCEPTION).setLabel("CATCH - SeatQueryResult - JSON NULL - " + url).build());
            }
            // The return value is not used. onPostExecute works only from the task's fields.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (!failed) {
                    if (data_flag) {
                        refresh_img.setVisibility(View.GONE);
                        train_details.setVisibility(View.VISIBLE);
                        LinearLayout fare_ll_new = (LinearLayout) findViewById(R.id.fare_ll_new), dts_ll = (LinearLayout) findViewById(R.id.dts_ll);
                        ImageView pantry_img = (ImageView) findViewById(R.id.pantry);
                        final SegmentedRadioGroup segment_classes = (SegmentedRadioGroup) findViewById(R.id.segment_classes);
                        final RadioButton seg_1a = (RadioButton) findViewById(R.id.seg_1a), seg_2a = (RadioButton) findViewById(R.id.seg_2a),
                                seg_3a = (RadioButton) findViewById(R.id.seg_3a), seg_3e = (RadioButton) findViewById(R.id.seg_3e),
                                seg_cc = (RadioButton) findViewById(R.id.seg_cc),
                                seg_fc = (RadioButton) findViewById(R.id.seg_fc), seg_sl = (RadioButton) findViewById(R.id.seg_sl),
                                seg_2s = (RadioButton) findViewById(R.id.seg_2s);
                        final TextView fare_txt = (TextView) findViewById(R.id.fare_txt);
                        TextView trainname_ = (TextView) findViewById(R.id.trainname),
                                mon_txt = (TextView) findViewById(R.id.mon),
                                tue_txt = (TextView) findViewById(R.id.tue),
                                wed_txt = (TextView) findViewById(R.id.wed),
                                thu_txt = (TextView) findViewById(R.id.thu),
                                fri_txt = (TextView) findViewById(R.id.fri),
                                sat_txt = (TextView) findViewById(R.id.sat),
                                sun_txt = (TextView) findViewById(R.id.sun),
                                dep_txt = (TextView) findViewById(R.id.dep),
                                arr_txt = (TextView) findViewById(R.id.arr),
                                arr_code_txt = (TextView) findViewById(R.id.arr_code),
                                dep_code_txt = (TextView) findViewById(R.id.dep_code),
                                speed_txt = (TextView) findViewById(R.id.speed),
                                distance_txt = (TextView) findViewById(R.id.distance);

                        // An avgSpeed of "45" shows as "45 Km/hr".
                        speed_txt.setText(avgSpeed.concat(" Km/hr").trim());
                        // A distance of "1384" and a duration of "16.05" show as "1384 Km / 16:05
                        // Hrs". Every "." in the duration becomes ":".
                        distance_txt.setText(distance.concat(" Km").trim() + " / " + traveltime.replace(".", ":").concat(" Hrs").trim());
                        // Only the exact value "1" shows the pantry icon. Any other value,
                        // including an empty string, shows no_pantry.
                        if (pantry.equals("1"))
                            pantry_img.setImageResource(R.drawable.pantry);
                        else
                            pantry_img.setImageResource(R.drawable.no_pantry);

                        trainname_.setText(trainname + " - " + traincode);
                        // Index 0 is Monday. A flag of "1" colours the day green and anything else
                        // colours it light grey, so "1111100" greys out only Saturday and Sunday.
                        if (daysOfWeek_split[0].equals("1"))
                            mon_txt.setTextColor(getResources().getColor(R.color.green));
                        else
                            mon_txt.setTextColor(Color.LTGRAY);
                        if (daysOfWeek_split[1].equals("1"))
                            tue_txt.setTextColor(getResources().getColor(R.color.green));
                        else
                            tue_txt.setTextColor(Color.LTGRAY);
                        if (daysOfWeek_split[2].equals("1"))
                            wed_txt.setTextColor(getResources().getColor(R.color.green));
                        else
                            wed_txt.setTextColor(Color.LTGRAY);
                        if (daysOfWeek_split[3].equals("1"))
                            thu_txt.setTextColor(getResources().getColor(R.color.green));
                        else
                            thu_txt.setTextColor(Color.LTGRAY);
                        if (daysOfWeek_split[4].equals("1"))
                            fri_txt.setTextColor(getResources().getColor(R.color.green));
                        else
                            fri_txt.setTextColor(Color.LTGRAY);
                        if (daysOfWeek_split[5].equals("1"))
                            sat_txt.setTextColor(getResources().getColor(R.color.green));
                        else
                            sat_txt.setTextColor(Color.LTGRAY);
                        if (daysOfWeek_split[6].equals("1"))
                            sun_txt.setTextColor(getResources().getColor(R.color.green));
                        else
                            sun_txt.setTextColor(Color.LTGRAY);
                        // The stored day, month and year are parsed as integers. A missing or
                        // non-numeric value throws NumberFormatException, which the outer catch
                        // turns into the refresh state.
                        int d = Integer.parseInt(prefs.getString("day", ""));
                        int m = Integer.parseInt(prefs.getString("month", ""));
                        int counter;
                        // GregorianCalendar counts months from 0, so a stored month of 3 becomes
                        // index 2, which is March.
                        Calendar calendar = new GregorianCalendar(Integer.parseInt(prefs.getString("year", "")), Integer.parseInt(prefs.getString("month", "")) - 1, Integer.parseInt(prefs.getString("day", "")));
                        Date date = calendar.getTime();

                        String dayfromTimeStamp = "";

                        // Locale.US keeps the "E" pattern in English abbreviations such as "Mon",
                        // which the comparisons below depend on. The weekday comes from the
                        // stored day, month and year.
                        SimpleDateFormat formatter = new SimpleDateFormat("E", Locale.US);

                        dayfromTimeStamp = formatter.format(date);
                        counter = 0;

                        // This is the length of the stored month only, and it is the limit for the
                        // day rollovers below.
                        int daysThisMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

                        // counter is the travel date's weekday index, Monday 0 to Sunday 6, in the same
                        // order as daysOfWeek_split. Any abbreviation not matched above falls to
                        // 6.
                        if (dayfromTimeStamp.equalsIgnoreCase("Mon")) {
                            counter = 0;
                        } else if (dayfromTimeStamp.equalsIgnoreCase("Tue")) {
                            counter = 1;
                        } else if (dayfromTimeStamp.equalsIgnoreCase("Wed")) {
                            counter = 2;
                        } else if (dayfromTimeStamp.equalsIgnoreCase("Thu")) {
                            counter = 3;
                        } else if (dayfromTimeStamp.equalsIgnoreCase("Fri")) {
                            counter = 4;
                        } else if (dayfromTimeStamp.equalsIgnoreCase("Sat")) {
                            counter = 5;
                        } else {
                            counter = 6;
                        }

                        // Train does not run today: advance the date to its next running day
                        if (daysOfWeek_split[counter].equalsIgnoreCase("0")) {
                            boolean getDate = false;
                            int ii;
                            // The scan moves forward from the day after the travel date to Sunday,
                            // adding one day per step, and stops after the step that lands on the
                            // first running day. Trace: flags 1000001 and a Wednesday (counter 2)
                            // step through Thursday, Friday and Saturday and reach Sunday, so d
                            // grows by 4.
                            for (ii = counter + 1; ii <= 6; ii++) {
                                System.out.println("1st for:::::::::::::::::::" + dayfromTimeStamp);
                                if (daysOfWeek_split[ii].equalsIgnoreCase("1")) {
                                    getDate = true;
                                    d = d + 1;
                                    // Passing the month's last day restarts at day 1 and advances
                                    // the month.
                                    if (d > daysThisMonth) {
                                        d = 1;
                                        m = m + 1;
                                    }
                                    break;
                                } else {
                                    d = d + 1;
                                    if (d > daysThisMonth) {
                                        d = 1;
                                        m = m + 1;
                                    }
                                }
                            }
                            // No running day came before the week's end, so the scan goes on from
                            // Monday up to the day before the travel weekday. Trace: flags 1000000
                            // on a Friday (counter 4) add 2 days in the first loop and 1 here,
                            // which lands on Monday, 3 days later.
                            if (!getDate) {
                                for (int j = 0; j < counter; j++) {
                                    if (daysOfWeek_split[j].equalsIgnoreCase("1")) {
                                        d = d + 1;
                                        if (d > daysThisMonth) {
                                            d = 1;
                                            m = m + 1;
                                        }
                                        break;
                                    } else {
                                        d = d + 1;
                                        if (d > daysThisMonth) {
                                            d = 1;
                                            m = m + 1;
                                        }
                                    }
                                }
                            }
                        } else {
                            // The train runs on the chosen weekday, so the stored day and month
                            // are kept as they are.
                            d = Integer.parseInt(prefs.getString("day", ""));
                            m = Integer.parseInt(prefs.getString("month", ""));
                        }
                        // Past December the date moves into January of the next year.
                        String year = prefs.getString("year", "2018");
                        // The two loops add at most six days together, so the month rolls over at
                        // most once and m is at most 13. This single check therefore covers the
                        // change of year.
                        if (m > 12) {
                            m = 1;
                            year = String.valueOf(Integer.parseInt(year) + 1);
                        }
                        // Single-digit parts get a leading zero: d 5 and m 3 become "05-03-"
                        // followed by the year.
                        String d_ = String.valueOf(d), m_ = String.valueOf(m);
                        if (d < 10)
                            d_ = "0" + d_;
                        if (m < 10)
                            m_ = "0" + m_;
                        // The result is in dd-MM-yyyy form, for example "05-03-" followed by the
                        // year. It is passed to loadPagers as mdy.
                        train_running_date = d_ + "-" + m_ + "-" + year;
                        dep_txt.setText(departure);
                        arr_txt.setText(arrival);
                        dep_code_txt.setText(dstcode);
                        arr_code_txt.setText(srccode);
                        // True means fares holds one entry per running class in class order and is
                        // read in sequence through count. False means the fixed slots set below
                        // have already been filled.
                        boolean fares_in_class_order = true;

                        // Because && binds more tightly than ||, an empty fares list on its own
                        // hides dts_ll. The speed, distance, time and pantry checks only join the
                        // last operand.
                        if (fares.size() == 0 || fares == null || fares.isEmpty() && avgSpeed.equals("") && distance.equals("") && traveltime.equals("") && pantry.equals("")) {
                            dts_ll.setVisibility(View.INVISIBLE);
                        }

                        // When the stored link contains this host and there are any fares, they
                        // are read from fixed slots: 0 is 1A, 1 is 2A, 2 is 3A, 3 is CC, 4 is FC,
                        // 5 is SL, 6 is 2S and 7 is 3E. The list must then hold at least eight
                        // entries, or get throws into the outer catch.
                        if (prefs.getString("link_search_train", "").contains("api.indianrails.in") && fares.size() > 0) {
                            str_fare_1A = fares.get(0);
                            str_fare_2A = fares.get(1);
                            str_fare_3a = fares.get(2);
                            str_fare_3e = fares.get(7);
                            str_fare_cc = fares.get(3);
                            str_fare_fc = fares.get(4);
                            str_fare_sl = fares.get(5);
                            str_fare_2s = fares.get(6);
                            fares_in_class_order = false;
                        }

                        // This stays true until the first running class is found. That class is
                        // checked, coloured white and has its fare shown, and if no class runs the
                        // flag hides the fare row below.
                        boolean fare_ll_visiblity = true;
                        // This local list shadows the String field named classes. It collects tab
                        // labels in segment order, 1A, 2A, 3A, CC, FC, SL, 2S, 3E, which becomes
                        // the pager's tab order.
                        ArrayList<String> classes = new ArrayList<String>();
                        // count points to the next unread fare when fares are in class order.
                        // Class flags 01100100 give 2A fares[0], 3A fares[1] and SL fares[2], and
                        // 2A is the one first checked.
                        int count = 0;
                        // 1A is tested first, so when it runs it becomes the checked class.
                        if (class_split[0].equals("1")) {
                            seg_1a.setVisibility(View.VISIBLE);
                            if (fares_in_class_order) {
                                str_fare_1A = fares.get(count);
                                count++;
                            }
                            seg_1a.setChecked(true);
                            seg_1a.setTextColor(Color.WHITE);
                            fare_txt.setText(str_fare_1A);
                            fare_ll_visiblity = false;
                            classes.add("1A");
                        } else {

                            seg_1a.setVisibility(View.GONE);
                        }
                        // Each later class follows the same pattern: it is shown and read from the
                        // next fare if it runs, it is checked only if no earlier class was, and
                        // otherwise it gets dark grey text; a class that does not run is GONE.
                        if (class_split[1].equals("1")) {
                            seg_2a.setVisibility(View.VISIBLE);
                            if (fares_in_class_order) {
                                str_fare_2A = fares.get(count);
                                count++;
                            }
                            if (fare_ll_visiblity) {
                                seg_2a.setChecked(true);
                                seg_2a.setTextColor(Color.WHITE);
                                fare_txt.setText(str_fare_2A);
                                fare_ll_visiblity = false;
                            } else {
                                seg_2a.setTextColor(Color.DKGRAY);
                            }
                            classes.add("2A");
                        } else {

                            seg_2a.setVisibility(View.GONE);
                        }
                        if (class_split[2].equals("1")) {
                            seg_3a.setVisibility(View.VISIBLE);
                            if (fares_in_class_order) {
                                str_fare_3a = fares.get(count);
                                count++;
                            }
                            if (fare_ll_visiblity) {
                                seg_3a.setChecked(true);
                                seg_3a.setTextColor(Color.WHITE);
                                fare_txt.setText(str_fare_3a);
                                fare_ll_visiblity = false;
                            } else {
                                seg_3a.setTextColor(Color.DKGRAY);
                            }
                            classes.add("3A");
                        } else {

                            seg_3a.setVisibility(View.GONE);
                        }
                        if (class_split[3].equals("1")) {
                            seg_cc.setVisibility(View.VISIBLE);
                            if (fares_in_class_order) {
                                str_fare_cc = fares.get(count);
                                count++;
                            }
                            if (fare_ll_visiblity) {
                                seg_cc.setChecked(true);
                                seg_cc.setTextColor(Color.WHITE);
                                fare_txt.setText(str_fare_cc);
                                fare_ll_visiblity = false;
                            } else {
                                seg_cc.setTextColor(Color.DKGRAY);
                            }
                            classes.add("CC");
                        } else {

                            seg_cc.setVisibility(View.GONE);
                        }
                        if (class_split[4].equals("1")) {
                            seg_fc.setVisibility(View.VISIBLE);
                            if (fares_in_class_order) {
                                str_fare_fc = fares.get(count);
                                count++;
                            }
                            if (fare_ll_visiblity) {
                                seg_fc.setChecked(true);
                                seg_fc.setTextColor(Color.WHITE);
                                fare_txt.setText(str_fare_fc);
                                fare_ll_visiblity = false;
                            } else {
                                seg_fc.setTextColor(Color.DKGRAY);
                            }
                            classes.add("FC");
                        } else {

                            seg_fc.setVisibility(View.GONE);
                        }
                        if (class_split[5].equals("1")) {
                            seg_sl.setVisibility(View.VISIBLE);
                            if (fares_in_class_order) {
                                str_fare_sl = fares.get(count);
                                count++;
                            }
                            if (fare_ll_visiblity) {
                                seg_sl.setChecked(true);
                                seg_sl.setTextColor(Color.WHITE);
                                fare_txt.setText(str_fare_sl);
                                fare_ll_visiblity = false;
                            } else {
                                seg_sl.setTextColor(Color.DKGRAY);
                            }
                            classes.add("SL");
                        } else {

                            seg_sl.setVisibility(View.GONE);
                        }
                        if (class_split[6].equals("1")) {
                            seg_2s.setVisibility(View.VISIBLE);
                            if (fares_in_class_order) {
                                str_fare_2s = fares.get(count);
                                count++;
                            }
                            if (fare_ll_visiblity) {
                                seg_2s.setChecked(true);
                                seg_2s.setTextColor(Color.WHITE);
                                fare_txt.setText(str_fare_2s);
                                fare_ll_visiblity = false;
                            } else {
                                seg_2s.setTextColor(Color.DKGRAY);
                            }
                            classes.add("2S");
                        } else {

                            seg_2s.setVisibility(View.GONE);
                        }
                        // 3E sits at flag index 7 but is handled last. count is not advanced
                        // because no later class reads from it.
                        if (class_split[7].equals("1")) {
                            seg_3e.setVisibility(View.VISIBLE);
                            if (fares_in_class_order) {
                                str_fare_3e = fares.get(count);
                            }
                            if (fare_ll_visiblity) {
                                seg_3e.setChecked(true);
                                seg_3e.setTextColor(Color.WHITE);
                                fare_txt.setText(str_fare_3e);
                                fare_ll_visiblity = false;
                            } else {
                                seg_3e.setTextColor(Color.DKGRAY);
                            }
                            classes.add("3E");
                        } else {

                            seg_3e.setVisibility(View.GONE);
                        }
                        // With no running class, the fare row is removed entirely rather than left
                        // showing empty text.
                        if (fare_ll_visiblity)
                            fare_ll_new.setVisibility(View.GONE);
                        else
                            fare_ll_new.setVisibility(View.VISIBLE);

                        // Each check change shows the chosen class's fare and colours it white,
                        // with every other segment dark grey. The listener reads the task's fare
                        // fields, so it sees the values assigned above.
                        segment_classes.setOnCheckedChangeListener(
                                new SegmentedRadioGroup.OnCheckedChangeListener() {

                                    @Override
                                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                                        if (group == segment_classes) {
                                            if (checkedId == R.id.seg_1a) {
                                                fare_txt.setText(str_fare_1A);
                                                seg_1a.setTextColor(Color.WHITE);
                                            } else {
                                                seg_1a.setTextColor(Color.DKGRAY);
                                            }
                                            if (checkedId == R.id.seg_2a) {
                                                fare_txt.setText(str_fare_2A);
                                                seg_2a.setTextColor(Color.WHITE);
                                            } else {
                                                seg_2a.setTextColor(Color.DKGRAY);
                                            }
                                            if (checkedId == R.id.seg_3a) {
                                                fare_txt.setText(str_fare_3a);
                                                seg_3a.setTextColor(Color.WHITE);
                                            } else {
                                                seg_3a.setTextColor(Color.DKGRAY);
                                            }
                                            if (checkedId == R.id.seg_3e) {
                                                fare_txt.setText(str_fare_3e);
                                                seg_3e.setTextColor(Color.WHITE);
                                            } else {
                                                seg_3e.setTextColor(Color.DKGRAY);
                                            }
                                            if (checkedId == R.id.seg_cc) {
                                                fare_txt.setText(str_fare_cc);
                                                seg_cc.setTextColor(Color.WHITE);
                                            } else {
                                                seg_cc.setTextColor(Color.DKGRAY);
                                            }
                                            if (checkedId == R.id.seg_fc) {
                                                fare_txt.setText(str_fare_fc);
                                                seg_fc.setTextColor(Color.WHITE);
                                            } else {
                                                seg_fc.setTextColor(Color.DKGRAY);
                                            }
                                            if (checkedId == R.id.seg_sl) {
                                                fare_txt.setText(str_fare_sl);
                                                seg_sl.setTextColor(Color.WHITE);
                                            } else {
                                                seg_sl.setTextColor(Color.DKGRAY);
                                            }
                                            if (checkedId == R.id.seg_2s) {
                                                fare_txt.setText(str_fare_2s);
                                                seg_2s.setTextColor(Color.WHITE);
                                            } else {
                                                seg_2s.setTextColor(Color.DKGRAY);
                                            }
                                        }
                                    }
                                });
                        // The class labels and the computed running date go to loadPagers, so the
                        // tabs match the order of the segments above.
                        loadPagers(classes, train_running_date);
                    } else {
                        // The reply parsed, but no entry had the requested train number.
                        Toasty.error(context, context.getResources().getString(R.string.text_no_data), Toast.LENGTH_LONG).show();
                        refresh_img.setVisibility(View.VISIBLE);
                        train_details.setVisibility(View.INVISIBLE);
                        pager_ll.setVisibility(View.INVISIBLE);
                    }
                } else {
                    // The request or the parse failed in doInBackground.
                    refresh_img.setVisibility(View.VISIBLE);
                    train_details.setVisibility(View.INVISIBLE);
                    pager_ll.setVisibility(View.INVISIBLE);
                }
                // The progress bar is hidden on every path that completes without throwing. The
                // catch below hides it for the others.
                progressBar.setVisibility(View.GONE);
            } catch (Exception e) {
                // A reply that cannot be shown leaves the refresh icon, as a failed load does.
                refresh_img.setVisibility(View.VISIBLE);
                train_details.setVisibility(View.INVISIBLE);
                pager_ll.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        }
    }
}
