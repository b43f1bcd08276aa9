/*
 * Shows a train's timetable as a list of stops. When the view is built, it starts a banner ad and
 * an interstitial ad, binds the views and calls networkconn, which either shows a retry dialog or
 * starts a ProgressAsyncTask. The task reads the stored train preference on the UI thread and
 * fetches the schedule in the background. It turns each stop into a string map keyed by the KEY_
 * constants, and when the fetch gives no rows, getDataOffline builds the same maps from the local
 * database. onPostExecute then hands rowdata to a RouteResultListData adapter, or offers a retry
 * dialog on failure.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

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
import org.json.JSONObject;
import org.jsoup.nodes.Element;

public class RouteListFragment extends Fragment {
    TextView train,sun,mon,tue,wed,thu,fri,sat,live_status;
    ListView list;
    /**
     * One map per stop, filled by the task and handed to the list adapter. doInBackground may swap
     * it for the new list that getDataOffline returns.
     */
    List<HashMap<String,String>> rowdata;
    SharedPreferences prefs;
    AVLoadingIndicatorView progressBar;
    String trainname=null;
    /**
     * Running-day abbreviations such as "MON", taken from the online response or from the offline
     * day flags. Each task run clears it first.
     */
    ArrayList<String> data=new ArrayList<>();
    Element table=null,tab;
    RelativeLayout relativeLayout;
    String nameTrain="",traincode="";
    /**
     * Keys of every row map. Both the online and the offline path fill all eight, so the adapter
     * finds each key on either path.
     */
    static final String KEY_STATION = "station";
    static final String KEY_ARRIVAL = "arrival";
    static final String KEY_DEPARTURE = "departure";
    static final String KEY_DISTANCE = "distance_str";
    static final String KEY_PLATFORM = "platform";
    static final String KEY_HALT = "halt";
    static final String KEY_DAY = "day";
    static final String KEY_DAY_POINTER = "day_pointer";
    String train_name;
    AdView mAdView;
    InterstitialAd interstitialAds;
    public RouteListFragment() {
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The children are bound before the networkconn call at the end of this method. That order
        // is needed because onPreExecute runs at once inside execute and touches progressBar,
        // rowdata and prefs.
        View v= inflater.inflate(R.layout.fragment_route_list, container, false);
        mAdView = (AdView) v.findViewById(R.id.adView);
        mAdView.setAdListener(new ToastAdListener(getActivity()));
        AdRequest adRequest = new AdRequest.Builder().build();    // Build the ad request.
        mAdView.loadAd(adRequest);
        interstitialAds=new InterstitialAd(getActivity());
        interstitialAds.setAdUnitId(getResources().getString(R.string.inter));
        interstitialAds.loadAd(new AdRequest.Builder().build());
        interstitialAds.setAdListener(new ToastAdListener(getActivity()) {
            @Override
            public void onAdLoaded() {
                interstitialAds.isLoaded();
                super.onAdLoaded();
            }

            /**
             * Called when an ad request failed.
             */
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }
        });
        // RouteMapFragment opens the same preferences file, and both read its "traincode" entry in
        // their onPreExecute.
        prefs=getActivity().getSharedPreferences("com.fensabex.railways.indianrailway.whereismytrain",Context.MODE_PRIVATE);
        train=(TextView)v.findViewById(R.id.trainname);
        mon=(TextView)v.findViewById(R.id.mon);
        tue=(TextView)v.findViewById(R.id.tue);
        wed=(TextView)v.findViewById(R.id.wed);
        thu=(TextView)v.findViewById(R.id.thu);
        fri=(TextView)v.findViewById(R.id.fri);
        sat=(TextView)v.findViewById(R.id.sat);
        sun=(TextView)v.findViewById(R.id.sun);
        list=(ListView)v.findViewById(R.id.list);
        progressBar = (AVLoadingIndicatorView) v.findViewById(R.id.progressBar1);
        rowdata=new ArrayList<HashMap<String, String>>();
        networkconn();
        return v;
    }
    /**
     * Checks connectivity once and either starts a new ProgressAsyncTask or shows a dialog that
     * the back key cannot dismiss. Its Retry button calls this method again, so the check repeats
     * until a network is found or the user picks Back, which finishes the host activity. Any
     * exception, such as getActivity returning null after detach, is dropped and nothing loads.
     */
    public void networkconn() {
        try {
            if (!RouteListFragment.isNetworkConnected(getActivity().getApplicationContext())) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("Internet not available\n\nCross check your internet connectivity and try again")
                        .setCancelable(false)
                        .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                networkconn();
                            }
                        })
                        .setNegativeButton("Back", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                getActivity().finish();
                            }
                        });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            } else {
                // On API 11 and later the task runs on the shared thread pool instead of the
                // default serial executor, so other AsyncTasks do not hold it up. The "" argument
                // is passed on, but doInBackground never reads its params.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    new ProgressAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                } else {
                    new ProgressAsyncTask().execute();
                }
            }
        } catch (Exception ignored) {
        }
    }
    /**
     * Returns true only when the mobile or the Wi-Fi network reports connected. A null context or
     * a missing ConnectivityManager gives false, and no other network type is consulted.
     */
    public static final boolean isNetworkConnected(Context context) {
        if (context == null) {
            return false;
        }
        // Get Connectivity Manager class object from Systems Service
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm != null) {

            // Get Network Info from Connectivity Manager
            NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifi_ = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            boolean mobilec = false;
            boolean wificonnection = false;
            if (mobile != null) {
                mobilec = mobile.isConnected();
            }
            if (wifi_ != null) {
                wificonnection = wifi_.isConnected();
            }
            // if connected with internet
            if (mobilec || wificonnection) {
                return true;
            }

        }
        return false;
    }
    /**
     * Builds the same row maps as the online path, from the local database and for the parsed
     * traincode. get_train_details is read as id, name, source, destination, running-day flags and
     * two dates, and an empty result gives an empty list. As a side effect, the day flags refill
     * the shared data field. Each route row is read as station code, arrival, day, departure and
     * distance, and the station name is looked up by that code.
     */
    private List<HashMap<String, String>> getDataOffline() {
        List<HashMap<String, String>> rowData = new ArrayList<HashMap<String, String>>();
        DataAdapter train_data=new DataAdapter(getActivity());
        train_data.createDatabase();
        train_data.open();
        ArrayList<String> arrayList_trains=train_data.get_train_details(traincode);
        if(arrayList_trains.size()>0) {
            String train_id = arrayList_trains.get(0);
            String train_name = arrayList_trains.get(1);
            String train_source = arrayList_trains.get(2);
            String train_destination = arrayList_trains.get(3);
            String train_running = arrayList_trains.get(4);
            String train_start_date = arrayList_trains.get(5);
            String train_end_date = arrayList_trains.get(6);
            // Padding with a space puts that space at index 0 of the one-character split, so the
            // seven flags land at 1 to 7, Monday first. "YNNYNNY" gives mon "Y", tue "N" and sun
            // "Y". With fewer than seven flags an index throws, and doInBackground catches that as
            // a failed load.
            String[] train_runnings = (" " + train_running.trim()).split("");

            String mon = train_runnings[1];
            String tue = train_runnings[2];
            String wed = train_runnings[3];
            String thu = train_runnings[4];
            String fri = train_runnings[5];
            String sat = train_runnings[6];
            String sun = train_runnings[7];
            // Clears any earlier days. The list is then built Sunday first, although the flags are
            // read Monday first.
            data.removeAll(data);
            if (sun.equals("Y"))
                data.add("SUN");
            if (mon.equals("Y"))
                data.add("MON");
            if (tue.equals("Y"))
                data.add("TUE");
            if (wed.equals("Y"))
                data.add("WED");
            if (thu.equals("Y"))
                data.add("THU");
            if (fri.equals("Y"))
                data.add("FRI");
            if (sat.equals("Y"))
                data.add("SAT");
            ArrayList<ArrayList<String>> array_train_routes = new ArrayList<>();
            ArrayList<ArrayList<String>> array_station = new ArrayList<>();
            array_train_routes.addAll(train_data.get_trainstationidAndTime(train_id));
            if(array_train_routes.size()>0) {
                for (int i = 0; i < array_train_routes.size(); i++) {
                    // array_station is filled index for index with the route rows, so entry 1 of
                    // lookup i, the name, pairs with the times of route row i.
                    array_station.add(train_data.get_stationnameByCode(array_train_routes.get(i).get(0)));
                }

                // day starts at 0, so the first stop gets "show" unless its day is 0. After that,
                // "show" marks only rows whose day differs from the previous row's: days 1, 1, 2
                // give show, hide, show. A day that is not a whole number throws out of this
                // method.
                int day = 0;
                for (int i = 0; i < array_station.size(); i++) {
                    HashMap<String, String> XML_DATA = new HashMap<String, String>();
                    XML_DATA.put(KEY_STATION, array_station.get(i).get(1));
                    XML_DATA.put(KEY_ARRIVAL, array_train_routes.get(i).get(1));
                    XML_DATA.put(KEY_DEPARTURE, array_train_routes.get(i).get(3));
                    XML_DATA.put(KEY_DISTANCE, array_train_routes.get(i).get(4));
                    // The database has no halt or platform, so "-" fills both slots and the
                    // adapter still finds every key.
                    XML_DATA.put(KEY_HALT, "-");
                    XML_DATA.put(KEY_PLATFORM, "-");
                    XML_DATA.put(KEY_DAY, array_train_routes.get(i).get(2));
                    if (day != Integer.parseInt(array_train_routes.get(i).get(2).trim())) {
                        XML_DATA.put(KEY_DAY_POINTER, "show");
                        day = Integer.parseInt((array_train_routes.get(i).get(2)).trim());
                    } else {
                        XML_DATA.put(KEY_DAY_POINTER, "hide");
                    }
                    rowData.add(XML_DATA);
                }
            }
        }
        return rowData;
    }
    /**
     * Runs one schedule load. onPreExecute resets state and parses the preference on the UI
     * thread, doInBackground fills rowdata and data, and onPostExecute binds the list or shows an
     * error. An AsyncTask instance can execute only once, so each retry creates a new one.
     */
    public class ProgressAsyncTask extends AsyncTask<String, Integer, String> {
        /**
         * data_flag tells onPostExecute to show the error dialog instead of binding the list.
         */
        boolean flag = false,code=false,data_flag=false;
        // This is called first, before doInBackground. This is a good place to
        // show a 'loading' animation
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            // A Retry starts from empty lists, so rows and days of a failed attempt are not kept.
            rowdata.clear();
            data.clear();
            traincode=prefs.getString("traincode","12963");
            // The preference is read as "name - code". Text before the last hyphen is the name,
            // and text after it is the code. "ABC EXP - 12345" gives "ABC EXP" and "12345"; a
            // value without a hyphen, like the default, is all code.
            nameTrain = traincode.substring(0, Math.max(traincode.lastIndexOf("-"), 0)).trim();
            traincode = traincode.substring(traincode.lastIndexOf("-") + 1, traincode.length()).trim();

        }

        // This is the function that runs in a background thread. This is where
        // you want to perform any of the work you don't want to do on the UI
        // thread
        @Override
        protected String doInBackground(String... params) {
            try {
                String URL= Constants.ROUTE_URL+"?trainNum="+traincode;
                String response = HttpHandler.get(getActivity().getApplicationContext(),URL);

                // A null response leaves rowdata empty and sets data_flag, which the database
                // fallback below can clear again.
                if (response != null) {
                    JSONObject jsonRootObject = new JSONObject(response);
                    // daysRunning is read as a label and a value joined by ": ". The part after
                    // the separator is split on single spaces, so "X: MON WED" yields "MON" and
                    // "WED". A value without ": " throws into the catch below, which sets
                    // data_flag without trying the database.
                    String daysRunning=jsonRootObject.getString("daysRunning").split(": ")[1];

                    String[] availability=daysRunning.split(" ");

                    for(int i=0;i<availability.length;i++){
                       data.add(availability[i].trim());
                        System.out.println("ABC:: :: data:::"+data.get(i));
                    }
                    System.out.println("ABC:: :: data.size(background)::: "+data.size());
                    //Get the instance of JSONArray that contains JSONObjects
                    JSONArray jsonArray = jsonRootObject.getJSONArray("scheduleData");
                    // Uses the same show/hide rule as getDataOffline: "show" when the day changes
                    // from the previous stop, starting from 0.
                    int day=0;
                    //Iterate the jsonArray and collect one row per station
                    for(int i=0; i < jsonArray.length(); i++){
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        HashMap<String,String> XML_DATA=new HashMap<String, String>();
                        XML_DATA.put(KEY_STATION,jsonObject.getString("stationName"));
                        XML_DATA.put(KEY_ARRIVAL,jsonObject.getString("arrivalTime"));
                        XML_DATA.put(KEY_DEPARTURE,jsonObject.getString("departureTime"));
                        XML_DATA.put(KEY_DISTANCE,jsonObject.getString("distance"));
                        // avgDelay fills the halt slot, so on the online path the halt column
                        // shows this value.
                        XML_DATA.put(KEY_HALT,jsonObject.getString("avgDelay"));
                        XML_DATA.put(KEY_PLATFORM,jsonObject.getString("platform"));
                        XML_DATA.put(KEY_DAY,jsonObject.getString("day"));
                        if(day!=Integer.parseInt(jsonObject.getString("day").trim())) {
                            XML_DATA.put(KEY_DAY_POINTER,"show");
                            day=Integer.parseInt(jsonObject.getString("day").trim());
                        }
                        else{
                            XML_DATA.put(KEY_DAY_POINTER,"hide");
                        }
                        rowdata.add(XML_DATA);
                    }
                }
                else {
                    data_flag=true;
                }
                // Falls back to the database whenever the network gave no rows, whether from a
                // null response or an empty scheduleData. data_flag stays set only if it was
                // already set and the database also has no rows. An empty online schedule with an
                // empty database therefore leaves data_flag false, and an empty list is bound.
                if(rowdata.size()<=0){
                    rowdata=getDataOffline();
                    data_flag=data_flag && rowdata.size()<=0;
                }
            } catch (Exception e) {
                data_flag=true;
            }
            return null;
        }
        // This is called when doInBackground() is finished
        @Override
        protected void onPostExecute(String result) {
            try {
                // data_flag is set on any exception, or on a null response when the database has
                // no rows either.
                if (data_flag) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                    alert.setTitle(getResources().getString(R.string.server_error)).setMessage(getResources().getString(R.string.msg_server_error))
                            .setNegativeButton("Cancel",
                                    new DialogInterface.OnClickListener() {
                                        // Cancel only closes the dialog, and the list stays empty.
                                        public void onClick(
                                                DialogInterface dialog,
                                                int whichButton) {
                                        }
                                    })
                            .setPositiveButton("Retry",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int whichButton) {
                                            // Retry goes back through networkconn, so connectivity
                                            // is checked again before a fresh task instance runs.
                                            networkconn();
                                        }
                                    }).create().show();
                } else {
                    RouteResultListData adapter = new RouteResultListData(getActivity(),
                            rowdata);
                    list.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            }catch (Exception e){}
            progressBar.setVisibility(View.GONE);
        }
    }
}
