/*
 * Shows the full stop-by-stop schedule and running days of the train stored under the "traincode"
 * preference. onCreate binds the views and calls networkconn, which starts a ProgressAsyncTask
 * only when mobile data or Wi‑Fi is connected. The task first tries the online route service and
 * fills the shared rowdata and data fields. If that yields no rows, it falls back to the local
 * database through getDataOffline. onPostExecute then either shows a Retry dialog or fills the day
 * labels and hands rowdata to RouteResultListData.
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.fensabex.railways.whereismytrain.Offline.SQLite.DataAdapter;
import com.fensabex.railways.whereismytrain.Utility.Constants;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.nodes.Element;

public class RouteResult extends AppCompatActivity{
    String trainname=null;
    /**
     * Day abbreviations ("MON" to "SUN") on which the train runs. doInBackground or getDataOffline
     * fills this list, and onPostExecute reads it to colour the day labels.
     */
    ArrayList<String> data=new ArrayList<String>();
    Element table=null;
    TextView train,mon,tue,wed,thu,fri,sat,sun,live_status;
    ListView list;
    /**
     * Both are set in onPreExecute from the "traincode" preference, so they are valid only once a
     * task has started.
     */
    String nameTrain="",traincode="";
    Element tab;
    /**
     * One map per stop, keyed by the KEY_ constants below. The list object itself is handed to
     * RouteResultListData, so the adapter reads these maps directly.
     */
    List<HashMap<String,String >> rowdata;
    String train_name;
    RelativeLayout relativeLayout;
    /**
     * RouteResultListData declares the same key strings on its own, so a key changed here must be
     * changed there too, or its rows will read null.
     */
    final static String KEY_STATION="station";
    final static String KEY_ARRIVAL="arrival";
    final static String KEY_DEPARTURE="departure";
    final static String KEY_HALT="halt";
    final static String KEY_PLATFORM="platform";
    final static String KEY_DISTANCE="distance_str";
    final static String KEY_DAY="day";
    final static String KEY_DAY_POINTER= "day_pointer";

    AVLoadingIndicatorView progressBar;

    //Ads
    AdView mAdView;
    InterstitialAd interstitialAds;
    SharedPreferences prefs;
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.fragment_route_list);
        // Same preference file that RouteSchedule and RouteScheduleListData write "traincode" to
        // before starting this activity.
        prefs = getSharedPreferences("com.fensabex.railways.indianrailway.whereismytrain", MODE_PRIVATE);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        // The title shows the raw stored value, such as "ABC - 12345", while the trainname view
        // later shows the parsed name and number.
        actionBar.setTitle(prefs.getString("traincode","12963"));
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);

        //Banner Ads
        mAdView = (AdView) findViewById(R.id.adView);
        mAdView.setAdListener(new ToastAdListener(this));
        // Create an ad request.
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        mAdView.loadAd(adRequestBuilder.build());

        // Interstitial Ads
        interstitialAds = new InterstitialAd(RouteResult.this);
        interstitialAds.setAdUnitId(getResources().getString(R.string.inter));

        interstitialAds.loadAd(new AdRequest.Builder().build());
        interstitialAds.setAdListener(new ToastAdListener(RouteResult.this) {
            @Override
            public void onAdLoaded() {
                boolean isLoaded = interstitialAds.isLoaded();
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }
        });

        // The route map is added over the whole content view and put on the back stack, so Back
        // removes the map rather than closing this screen.
        findViewById(R.id.route_map).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSupportFragmentManager().beginTransaction().add(android.R.id.content, new RouteMapFragment()).addToBackStack(null).commit();
            }
        });
        train=(TextView)findViewById(R.id.trainname);
        mon=(TextView)findViewById(R.id.mon);
        tue=(TextView)findViewById(R.id.tue);
        wed=(TextView)findViewById(R.id.wed);
        thu=(TextView)findViewById(R.id.thu);
        fri=(TextView)findViewById(R.id.fri);
        sat=(TextView)findViewById(R.id.sat);
        sun=(TextView)findViewById(R.id.sun);
        list=(ListView)findViewById(R.id.list);
        progressBar=(AVLoadingIndicatorView) findViewById(R.id.progressBar1);
        // rowdata must exist before networkconn runs, because onPreExecute clears it.
        rowdata=new ArrayList<HashMap<String, String>>();

        // Called last, after every view is bound, because the task writes to those views.
        networkconn();

    }

    /**
     * Offline, a non-cancelable dialog appears. Retry calls this method again and Back closes the
     * screen, so the user loops here until a connection appears. Online, each call starts a fresh
     * ProgressAsyncTask, because one AsyncTask instance can run only once.
     */
    public void networkconn(){
        try {
            if (!isNetworkConnected(getApplicationContext())) {

                AlertDialog.Builder alert = new AlertDialog.Builder(RouteResult.this);
                alert.setMessage("Internet not available\n\nCross check your internet connectivity and try again")
                        .setCancelable(false)
                        .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                networkconn();
                            }
                        })
                        .setNegativeButton("Back", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                finish();
                            }
                        });
                AlertDialog alertDialog = alert.create();
                alertDialog.show();

            } else {
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    ProgressAsyncTask progressAsyncTask = new ProgressAsyncTask();
                    // The thread-pool executor lets this task run alongside other AsyncTasks
                    // instead of queuing behind them.
                    progressAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"");
                } else {
                    ProgressAsyncTask progressAsyncTask = new ProgressAsyncTask();
                    progressAsyncTask.execute();
                }
            }
        }catch (Exception e){

        }
    }

    // check Network connectivity
    public static final boolean isNetworkConnected(final Context context) {
        // Returns true when either the mobile or the Wi‑Fi entry reports connected. A null context
        // or a missing ConnectivityManager gives false, and other network types are not consulted.
        if (context != null) {
            final ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                final NetworkInfo dataNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                final NetworkInfo wifiNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                final boolean connected3g = dataNetwork == null ? false : dataNetwork.isConnected();
                final boolean connectedWifi = wifiNetwork == null ? false : wifiNetwork.isConnected();
                if (connected3g || connectedWifi) {
                    return true;
                }
            }
        }
        return false;
    }

    // Load Data from offline database
    private List<HashMap<String,String>> getDataOffline(){
        // Builds stop rows from the local database for traincode. It returns an empty list when
        // the train is not found. It runs inside doInBackground, so any exception here ends in
        // that method's catch and shows the error dialog.
        List<HashMap<String,String>> list = new ArrayList<HashMap<String, String>>();

        int pointer = 0;
        DataAdapter dataAdapter = new DataAdapter(RouteResult.this);
        dataAdapter.createDatabase();
        dataAdapter.open();

        // Positions read below: 0 is the train id used to fetch its stops, and 4 is the
        // running-days string. The other values are read but not used further.
        ArrayList<String> arrayString =dataAdapter.get_train_details(traincode );
        if(arrayString.size() >0) {
            String train_id = arrayString.get(0);
            String train_from = arrayString.get(1);
            String train_to = arrayString.get(2);
            String train_name = arrayString.get(3);
            String train_running = arrayString.get(4);
            String train_ud_from = arrayString.get(5);
            String train_ud_to = arrayString.get(6);

            // The running-days string holds one character per day, Monday first. After the leading
            // space, arr[1] to arr[7] are taken as Monday to Sunday and count only when they equal
            // "Y". A shorter string throws here.
            String arr[] =(" " + train_running.trim()).split("");

            String mon = arr[1];
            String tue = arr[2];
            String wed = arr[3];
            String thu = arr[4];
            String fri = arr[5];
            String sat = arr[6];
            String sun = arr[7];

            // Discards any days parsed from the online response, so the offline flags replace
            // them.
            data.removeAll(data);

            // Insertion order does not matter; onPostExecute only checks whether each name is
            // present.
            if (sun.equals("Y")) {
                data.add("SUN");
            }
            if (mon.equals("Y")) {
                data.add("MON");
            }
            if (tue.equals("Y")) {
                data.add("TUE");
            }
            if (wed.equals("Y")) {
                data.add("WED");
            }
            if (thu.equals("Y")) {
                data.add("THU");
            }
            if (fri.equals("Y")) {
                data.add("FRI");
            }
            if (sat.equals("Y")) {
                data.add("SAT");
            }


            ArrayList<ArrayList<String>> arrayListId_TIme = new ArrayList<ArrayList<String>>();
            ArrayList<ArrayList<String>> arrayListStationName = new ArrayList<ArrayList<String>>();

            // Each stop entry is read as 0 station code, 1 arrival, 2 day number, 3 departure and
            // 4 distance.
            arrayListId_TIme.addAll(dataAdapter.get_trainstationidAndTime(train_id));

                if (arrayListId_TIme.size() > 0) {
                    for (int i = 0; i < arrayListId_TIme.size(); i++) {
                        // One lookup per stop keeps arrayListStationName aligned index for index
                        // with arrayListId_TIme. The station name is at index 1 of each lookup.
                        ArrayList<String> temp =dataAdapter.get_stationnameByCode(arrayListId_TIme.get(i).get(0));

                        arrayListStationName.add(temp);
                    }


                    for (int i = 0; i < arrayListStationName.size(); i++) {

                        HashMap<String, String> data = new HashMap<String, String>();

                        data.put(KEY_STATION, arrayListStationName.get(i).get(1));
                        data.put(KEY_ARRIVAL, arrayListId_TIme.get(i).get(1));
                        data.put(KEY_DEPARTURE, arrayListId_TIme.get(i).get(3));
                        data.put(KEY_DISTANCE, arrayListId_TIme.get(i).get(4));
                        // The offline data has no halt or platform values, so both show as "-".
                        data.put(KEY_HALT, "-");
                        data.put(KEY_PLATFORM, "-");
                        data.put(KEY_DAY, arrayListId_TIme.get(i).get(2));

                        // "show" marks the first stop of each new day number. pointer starts at 0,
                        // so days 1,1,2,2 give show, hide, show, hide.
                        if (pointer != Integer.parseInt(arrayListId_TIme.get(i).get(2).trim())) {
                            pointer = Integer.parseInt(arrayListId_TIme.get(i).get(2).trim());
                            data.put(KEY_DAY_POINTER, "show");
                        } else
                            data.put(KEY_DAY_POINTER, "hide");

                        list.add(data);
                    }
                }

        }
        return list;
    }


    /**
     * Loads the schedule off the main thread. onPreExecute resets the shared lists and parses the
     * train number, doInBackground fills them online or offline, and onPostExecute shows the
     * result or a Retry dialog.
     */
    public class ProgressAsyncTask extends AsyncTask<String ,Integer,String > {

        /**
         * Only data_flag is read. When true, onPostExecute shows the server-error dialog instead
         * of the list.
         */
        boolean flag=false,code=false,data_flag=false;
        protected void onPreExecute(){
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            // A Retry starts from empty lists, so rows and days of a failed attempt are not kept.
            rowdata.clear();
            data.clear();
            traincode=prefs.getString("traincode", "12963");
            // The text before the last "-" becomes nameTrain and the text after it the number, so
            // "ABC - 12345" gives "ABC" and "12345"; a value without "-" is all number.
            nameTrain=traincode.substring(0, Math.max(traincode.lastIndexOf("-"), 0)).trim();
            traincode=traincode.substring(traincode.lastIndexOf("-")+1, traincode.length()).trim();
        }

        protected  String doInBackground(String... params) {


            try {

                // The train number parsed in onPreExecute is appended as the trainNum query
                // parameter.
                String url = Constants.ROUTE_URL + "?trainNum=" +traincode;
                String jsonResponse= HttpHandler.newget(RouteResult.this.getApplicationContext(),url);
                if(jsonResponse!=null){

                    JSONObject object=new JSONObject(jsonResponse);


                    // The text after the first ": " is split on spaces into day names. For
                    // example, "Days: MON WED" gives MON and WED. A value without ": " throws
                    // here, which ends in the catch with data_flag set.
                    String daysRunning=(object.getString("daysRunning").split(": ")[1]);
                    String[] days=daysRunning.split(" ");
                    for (int k=0;k<days.length;k++){
                        data.add(days[k].trim());
                        System.out.println("ABC:: :: data:::" + data.get(k));
                    }

                    JSONArray jsonArray=object.getJSONArray("scheduleData");
                    int day_pointer=0;

                    for (int k=0;k<jsonArray.length();k++){
                        JSONObject jsonObject=jsonArray.getJSONObject(k);
                        HashMap<String,String> data=new HashMap<String, String>();
                        data.put(RouteResult.KEY_STATION,jsonObject.getString("stationName"));
                        data.put(RouteResult.KEY_ARRIVAL, jsonObject.getString("arrivalTime"));
                        data.put(RouteResult.KEY_DEPARTURE, jsonObject.getString("departureTime"));
                        data.put(RouteResult.KEY_DISTANCE,jsonObject.getString("distance"));
                        // avgDelay is stored under the halt key. The row adapter shows the
                        // platform value in its halt view.
                        data.put(RouteResult.KEY_HALT,jsonObject.getString("avgDelay"));
                        data.put(RouteResult.KEY_PLATFORM,jsonObject.getString("platform"));
                        data.put(RouteResult.KEY_DAY,jsonObject.getString("day"));

                        // Uses the same day-change rule as getDataOffline: "show" only on the
                        // first stop of each new day.
                        if(day_pointer!=Integer.parseInt(jsonObject.getString("day").trim())) {
                            day_pointer=Integer.parseInt(jsonObject.getString("day").trim());
                            data.put(RouteResult.KEY_DAY_POINTER,"show");
                        }
                        else
                            data.put(RouteResult.KEY_DAY_POINTER,"hide");

                        rowdata.add(data);

                    }

                } else{
                    // A null response is reported to analytics with the request URL. It counts as a
                    // server error only when the offline database has no rows either.
                    data_flag=true;
                    AppController.tracker().send(new HitBuilders.EventBuilder(Constants.CATEGORY, Constants.ACTION_EXCEPTION)
                            .setLabel("ELSE 2 - JSON NULL" +
                                    " - RouteListFragment - " + url)
                            .build());
                }


                // The offline fallback also runs when the response was non-null but had no
                // schedule rows. In that case data_flag stays false, so an empty result from both
                // sources shows an empty list rather than the dialog.
                if(rowdata.size()<=0){
                    rowdata=getDataOffline();
                    data_flag=data_flag && rowdata.size()<=0;


                 }

            } catch(Exception e){
                // Any exception, whether from network, JSON, number parsing or the offline lookup,
                // leads to the error dialog. Rows already added are then never shown.
                data_flag=true;


            }
            return null;
        }
        protected void onPostExecute(final String result){
            try {
                // Cancel leaves an empty screen with the progress indicator hidden. Retry goes
                // back through networkconn, so connectivity is checked again.
                if (data_flag) {
                    new AlertDialog.Builder(RouteResult.this)
                            .setTitle(getResources().getString(R.string.server_error))
                            .setMessage(getResources().getString(R.string.msg_server_error))
                            .setNegativeButton("Cancel",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            // do nothing

                                        }
                                    })
                            .setPositiveButton("Retry",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {

                                            networkconn();

                                        }

                                    }).create().show();
                }
                else {
                    // With no "-" in the stored value, nameTrain is empty and this shows " -
                    // 12345".
                    train.setText(nameTrain + " - " + traincode);
                    // Turns green each day label named in data, as TimeTable does.
                    TextView[] letters = {mon, tue, wed, thu, fri, sat, sun};
                    String[] names = {"MON", "TUE", "WED", "THU", "FRI", "SAT", "SUN"};
                    for (int i = 0; i < letters.length; i++) {
                        if (data.contains(names[i])) {
                            letters[i].setTextColor(getResources().getColor(R.color.green));
                        }
                    }
                    // The adapter keeps the rowdata list itself, not a copy built here.
                    RouteResultListData adapter = new RouteResultListData(RouteResult.this,rowdata);
                    list.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception e) {

            }

            // Hidden after both branches, and also after an exception swallowed above.
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen, returning to whatever screen started it.
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
