/*
 * Shows a train's stop-by-stop schedule and the weekdays it runs. onCreate binds the views and
 * ads, then calls networkconn. When neither mobile data nor Wi-Fi is connected, networkconn shows
 * a Retry/Back dialog; otherwise it starts get_fare_details. That task reads the stored
 * "traincode" preference in onPreExecute and fetches the route JSON in doInBackground. If no stop
 * rows come back, it falls back to getDataOffline. In onPostExecute it paints the running days
 * green and hands rowdata to Timetable_adaptor. The task and getDataOffline share the fields data,
 * rowdata and traincode, and onPreExecute must set traincode before either of them reads it.
 */
package com.fensabex.railways.whereismytrain;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.fensabex.railways.whereismytrain.Offline.SQLite.DataAdapter;
import com.fensabex.railways.whereismytrain.Utility.Constants;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.nodes.Element;

public class TimeTable extends AppCompatActivity {
    //Timetable Tag
    static final String KEY_PLATFORM = "platform";
    static final String KEY_DAY = "day";
    static final String KEY_STATION = "station";
    static final String KEY_ARRIVAL = "arrival";
    static final String KEY_DEPARTURE = "departure";
    static final String KEY_HALT = "halt";
    static final String KEY_DISTANCE = "distance_str";
    /**
     * One label per weekday. onPostExecute only ever sets a label green, for each matching day
     * name in data.
     */
    TextView tue, wed, fri, mon, thu, sat, sun;
    /**
     * Holds one map per stop, keyed by the KEY_ constants. get_fare_details fills it, or it is
     * replaced by the list from getDataOffline. The same list object is then passed to
     * Timetable_adaptor.
     */
    List<HashMap<String, String>> rowdata;
    private RecyclerView mRecyclerView;
    String trainname = null;
    /**
     * Running-day names such as "MON". They come either from the server's daysRunning text or from
     * getDataOffline, and onPostExecute matches them ignoring case.
     */
    ArrayList<String> data = new ArrayList<String>();
    Element table = null, tab;
    ActionBar actionBar;
    /**
     * Set in onPreExecute by splitting the stored preference at its last '-': nameTrain gets the
     * text before it and traincode the text after it.
     */
    String nameTrain = "", traincode = "";
    String train_name;
    RelativeLayout relativeLayout;
    AdView mAdView;
    InterstitialAd interstitialAds;
    SharedPreferences prefs;
    //progress bar view
    AVLoadingIndicatorView progressIndicator;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.timetable);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //go back with tool bar back_button
        prefs = getSharedPreferences("com.fensabex.railways.indianrailway.whereismytrain", MODE_PRIVATE);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle("Time Table");

        //admob
        mAdView = findViewById(R.id.adView);
        mAdView.setAdListener(new ToastAdListener(this));
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);

        interstitialAds = new InterstitialAd(TimeTable.this);
        interstitialAds.setAdUnitId(getResources().getString(R.string.inter));
        final AdRequest adQuest = new AdRequest.Builder().build();
        interstitialAds.loadAd(adQuest);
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
        mon = (TextView) findViewById(R.id.mon);
        tue = (TextView) findViewById(R.id.tue);
        wed = (TextView) findViewById(R.id.wed);
        thu = (TextView) findViewById(R.id.thu);
        fri = (TextView) findViewById(R.id.fri);
        sat = (TextView) findViewById(R.id.sat);
        sun = (TextView) findViewById(R.id.sun);
        mRecyclerView = (RecyclerView) findViewById(R.id.list);
        mRecyclerView.setLayoutManager(getLinearLayoutManager());
        progressIndicator = (AVLoadingIndicatorView) findViewById(R.id.progressBar1);
        rowdata = new ArrayList<>();
        // Loading starts only after every view is bound, because the task shows progressIndicator
        // and later writes to the day labels and mRecyclerView.
        networkconn();
    }

    private LinearLayoutManager getLinearLayoutManager() {
        return new LinearLayoutManager(this, LinearLayoutManager.VERTICAL
                , false);
    }

    /**
     * Each load starts here, and both dialogs' Retry buttons call it again. A retry therefore
     * re-checks connectivity and, if still offline, builds a fresh dialog.
     */
    public void networkconn() {
        boolean net = isNetworkConnected(TimeTable.this);
        if (!net) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Non-cancelable, so Retry or Back is the only way to dismiss the dialog.
            builder.setMessage("Internet not available\n\nCross check your internet connectivity and try again")
                    .setCancelable(false)
                    .setPositiveButton("Retry",
                            new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    networkconn();
                                }
                            })
                    .setNegativeButton("Back",
                            new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    finish();

                                }
                            });
            final AlertDialog alert = builder.create();
            alert.show();

        } else {

            // On API 11 and above the task runs on the shared thread pool rather than the default
            // serial executor. The single empty-string argument is never read by doInBackground.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

                new get_fare_details()
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                new String[]{""});
            } else {
                new get_fare_details().execute();
            }
        }

    }

    /**
     * Checks only the mobile and Wi-Fi network types, and returns true if either is connected. A
     * null context or a missing ConnectivityManager gives false.
     */
    public static final boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo mobileNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                return (mobileNetwork != null ? mobileNetwork.isConnected() : false)
                        || (wifiNetwork != null ? wifiNetwork.isConnected() : false);
            }
        }
        return false;
    }

    /**
     * Builds schedule rows for traincode from the bundled SQLite data, for use when the server
     * gave none. It also refills the shared data list with running days. It returns a new list,
     * which is empty when the train is unknown or has no stops. The local rowdata hides the field
     * of the same name.
     */
    private List<HashMap<String, String>> getDataOffline() {
        List<HashMap<String, String>> rowdata = new ArrayList<>();
        DataAdapter baseHelper = new DataAdapter(TimeTable.this);
        baseHelper.createDatabase();
        baseHelper.open();
        ArrayList<String> trainDetail = baseHelper
                .get_train_details(traincode);
        if (trainDetail.size() > 0) {
            // When non-empty, trainDetail must hold at least seven values. Index 4 is the run-days
            // string split below.
            String result_trainid = trainDetail.get(0);
            String result_trainNumber = trainDetail.get(1);
            String result_trainName = trainDetail.get(2);
            String result_StartStation = trainDetail.get(3);
            String result_days = trainDetail.get(4);
            String result_desstation = trainDetail.get(5);
            String result_trainSource = trainDetail.get(6);
            // The leading space takes index 0 of the split, so indexes 1 to 7 hold the seven
            // one-character flags, Monday first. The trimmed string therefore needs at least seven
            // characters. Example: "YNYNYNY" splits into " ", "Y", "N", "Y", "N", "Y", "N", "Y",
            // so monday is "Y" and tuesday is "N".
            String[] result_run_days = (" " + result_days.trim()).split("");
            String monday = result_run_days[1];
            String tuesday = result_run_days[2];
            String wednesday = result_run_days[3];
            String thursday = result_run_days[4];
            String friday = result_run_days[5];
            String saturday = result_run_days[6];
            String sunday = result_run_days[7];
            // Empties data so offline days are not mixed with earlier entries. Days are then added
            // Sunday first, while the flags above are read Monday first.
            data.removeAll(data);
            if (sunday.equals("Y")) {
                data.add("SUN");
            }
            if (monday.equals("Y")) {
                data.add("MON");
            }
            if (tuesday.equals("Y")) {
                data.add("TUE");
            }
            if (wednesday.equals("Y")) {
                data.add("WED");
            }
            if (thursday.equals("Y")) {
                data.add("THU");
            }
            if (friday.equals("Y")) {
                data.add("FRI");
            }
            if (saturday.equals("Y")) {
                data.add("SAT");
            }
            ArrayList<ArrayList<String>> stops = new ArrayList<>();
            ArrayList<ArrayList<String>> stationNames = new ArrayList<>();
            // Each stop row is read by position: 0 station code, 1 arrival, 2 day, 3 departure, 4
            // distance.
            stops.addAll(baseHelper.get_trainstationidAndTime(result_trainid));
            if (stops.size() > 0) {
                for (int i = 0; i < stops.size(); i++) {
                    // Stations are looked up one stop at a time, so stationNames lines up with
                    // stops by index. Index 1 of each lookup result is used as the station name.
                    stationNames.add(baseHelper.get_stationnameByCode(stops.get(i).get(0)));
                }
                for (int i = 0; i < stationNames.size(); i++) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put(KEY_STATION, stationNames.get(i).get(1));
                    map.put(KEY_ARRIVAL, stops.get(i).get(1));
                    map.put(KEY_DEPARTURE, stops.get(i).get(3));
                    map.put(KEY_DISTANCE, stops.get(i).get(4));
                    // The offline data has no halt or platform, so "-" is stored, and
                    // Timetable_adaptor shows it unchanged.
                    map.put(KEY_HALT, "-");
                    map.put(KEY_PLATFORM, "-");
                    map.put(KEY_DAY, stops.get(i).get(2));
                    rowdata.add(map);
                }
            }
        }
        return rowdata;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class get_fare_details extends AsyncTask<String, Integer, String> {
        boolean flag = false;
        boolean code = false;
        /**
         * Set to true when the response was null and the offline fallback also found no rows, or
         * when the JSON failed to parse. onPostExecute then shows the error dialog instead of the
         * list.
         */
        boolean data_flag = false;
        /**
         * Keeps the whole preference text, taken before splitting, for the toolbar title.
         */
        String toolbar_text;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressIndicator.setVisibility(View.VISIBLE);
            // A Retry starts from empty lists, so rows and days of a failed attempt are not kept.
            rowdata.clear();
            data.clear();
            // Reads the text that TimeTable_Activity.submit stored. When nothing is stored, the
            // default is used.
            traincode = prefs.getString("traincode", "12963");
            toolbar_text = traincode;
            System.out.println("ABC:x:-:x: traincode1:: " + traincode);
            // Math.max turns a missing '-' (index -1) into 0, which gives an empty nameTrain.
            // Example: "Some Express - 12345" gives nameTrain "Some Express".
            nameTrain = traincode.substring(0, Math.max(traincode.lastIndexOf("-"), 0)).trim();
            System.out.println("ABC:x:-:x: nameTrain:: " + nameTrain);
            // lastIndexOf returns -1 when there is no '-', so the + 1 makes the start 0 and the
            // whole text becomes traincode. For example, the default "12963" stays "12963".
            traincode = traincode.substring(traincode.lastIndexOf("-") + 1, traincode.length()).trim();
            System.out.println("ABC:x:-:x: Traincode2:: " + traincode);
        }

        @Override
        protected String doInBackground(String... arg0) {
            try {
                // traincode is only trimmed, not encoded, before being appended as the trainNum
                // query value.
                String url = Constants.ROUTE_URL + "?trainNum=" + traincode;
                System.out.println("DATA=_+_-::: url-2:: " + url);
                String response = HttpHandler.get(TimeTable.this, url);
                if (response != null) {
                    JSONObject jsonObj = new JSONObject(response);
                    String result = jsonObj.getString("daysRunning");

                    // Takes the text after the first ": " and splits it on single spaces, so
                    // daysRunning must contain ": ". Example: "Runs on: MON WED FRI" yields MON,
                    // WED and FRI.
                    String[] days = result.split(": ")[1].split(" ");
                    for (int i = 0; i < days.length; i++) {
                        data.add(days[i].trim());
                        System.out.println("ABC:: :: data:::" + data.get(i));
                    }


                    JSONArray scheduleData = jsonObj.getJSONArray("scheduleData");

                    // Each schedule entry becomes one row, with avgDelay stored under KEY_HALT. A
                    // missing key makes getString throw JSONException, and the rows parsed so far
                    // stay in rowdata.
                    for (int i = 0; i < scheduleData.length(); i++) {
                        jsonObj = scheduleData.getJSONObject(i);

                        HashMap<String, String> map = new HashMap<String, String>();

                        map.put(KEY_STATION, jsonObj.getString("stationName"));

                        map.put(KEY_ARRIVAL, jsonObj.getString("arrivalTime"));

                        map.put(KEY_DEPARTURE, jsonObj.getString("departureTime"));

                        map.put(KEY_DISTANCE, jsonObj.getString("distance"));

                        map.put(KEY_HALT, jsonObj.getString("avgDelay"));

                        map.put(KEY_PLATFORM, jsonObj.getString("platform"));

                        map.put(KEY_DAY, jsonObj.getString("day"));

                        rowdata.add(map);


                    }

                } else {
                    data_flag = true;
                }
                // Falls back to bundled data whenever no rows were parsed, including when
                // scheduleData is empty. data_flag stays true only if it was already true and the
                // fallback is empty too. Example: a null response with 5 offline rows gives true
                // && false, so the list is shown. A non-null response that yields no rows anywhere
                // leaves data_flag false, and an empty list is shown.
                if (rowdata.size() <= 0) {
                    // This replaces the field with a new list, and getDataOffline also rewrites
                    // data.
                    rowdata = getDataOffline();
                    data_flag = data_flag && rowdata.size() <= 0;
                }
            } catch (JSONException je) {
                // A parse error skips the offline fallback entirely.
                data_flag = true;

            }
            return null;
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {

                progressIndicator.setVisibility(View.GONE);
                // The dialog's Retry goes back through networkconn, so connectivity is checked
                // before a new task runs.
                if (data_flag) {
                    new AlertDialog.Builder(TimeTable.this)
                            .setTitle(getResources().getString(R.string.server_error))
                            .setMessage(getResources().getString(R.string.msg_server_error))
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    finish();
                                }
                            }).setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            networkconn();
                        }
                    }).create().show();
                } else {


                    // The title shows the full stored text, so the train name and number appear
                    // together when the entry had both.
                    getSupportActionBar().setTitle(toolbar_text);

                    for (int i = 0; i < data.size(); i++) {
                        if (data.get(i).equalsIgnoreCase("MON")) {
                            mon.setTextColor(getResources().getColor(R.color.green));
                        } else if (data.get(i).equalsIgnoreCase("TUE")) {
                            tue.setTextColor(getResources().getColor(R.color.green));
                        } else if (data.get(i).equalsIgnoreCase("WED")) {
                            wed.setTextColor(getResources().getColor(R.color.green));
                        } else if (data.get(i).equalsIgnoreCase("THU")) {
                            thu.setTextColor(getResources().getColor(R.color.green));
                        } else if (data.get(i).equalsIgnoreCase("FRI")) {
                            fri.setTextColor(getResources().getColor(R.color.green));
                        } else if (data.get(i).equalsIgnoreCase("SAT")) {
                            sat.setTextColor(getResources().getColor(R.color.green));
                        } else if (data.get(i).equalsIgnoreCase("SUN")) {
                            sun.setTextColor(getResources().getColor(R.color.green));
                        }
                    }

                    // Timetable_adaptor keeps this list reference, not a copy.
                    Timetable_adaptor adapter = new Timetable_adaptor(TimeTable.this, rowdata);
                    mRecyclerView.setAdapter(adapter);

                }

            } catch (Exception e) {


            }
        }
    }
}
