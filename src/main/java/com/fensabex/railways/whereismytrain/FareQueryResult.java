/*
 * Shows the fare for one train journey. onCreate sets up the toolbar, the banner ad and the header
 * views, then calls networkconn. When no mobile or Wi-Fi connection is up, networkconn shows a
 * dialog whose Retry runs the check again. When a connection is up, it starts get_fare_details.
 * That task reads the search values from the intent extras, fetches and parses the fare JSON off
 * the UI thread, then either fills the header views and binds FareCustomAdapter to the list, or
 * offers a Retry that goes back through networkconn.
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.fensabex.railways.whereismytrain.Utility.Constants;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.nodes.Element;

public class FareQueryResult extends AppCompatActivity {

    SharedPreferences prefs;
    ListView fare_list;
    String trainno = null, trainname = null, traindate = null,
            source = null, destination = null, quata = null,
            traintype = null, distance = null, type = null;
    Element table = null;
    TextView train, date, from, to, dist,classtv,quotatv;
    LinearLayout main;
    AVLoadingIndicatorView progressBar;
    ArrayList<TextView> view1 = new ArrayList<TextView>(), view2 = new ArrayList<TextView>();
    ArrayList<RelativeLayout> layout = new ArrayList<RelativeLayout>();
    AdView mAdView;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.farequeryresult);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        ActionBar actionbar = getSupportActionBar();

        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.fare_enquiry));
        mAdView = (AdView) findViewById(R.id.adView);
        mAdView.setAdListener(new ToastAdListener(this));
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        main = (LinearLayout) findViewById(R.id.main);
        train = (TextView) findViewById(R.id.trainname);
        date = (TextView) findViewById(R.id.traindate);
        from = (TextView) findViewById(R.id.from);
        to = (TextView) findViewById(R.id.to);
        dist = (TextView) findViewById(R.id.dist);
        classtv=(TextView)findViewById(R.id.classtv);
        quotatv=(TextView)findViewById(R.id.quotatv);

        fare_list = (ListView) findViewById(R.id.fare_list);

        progressBar = (AVLoadingIndicatorView) findViewById(R.id.progressBar1);

        // Same preferences file that FindTrain reads from and writes its last search to.
        prefs = this.getSharedPreferences("com.fensabex.railways.indianrailway.whereismytrain", MODE_PRIVATE);


        // The fetch only starts after the connectivity check, so an offline device gets the dialog
        // rather than a request.
        FareQueryResult.this.networkconn();
    }

    /**
     * Retry calls this method again, so the check repeats until a connection is found or the user
     * picks Back. setCancelable(false) means the dialog cannot be dismissed without one of those
     * two choices.
     */
    public void networkconn() {
        if (!isNetworkConnected(FareQueryResult.this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(FareQueryResult.this);
            builder
                    .setMessage(
                            "Internet not available" + "\n\n" + "Cross check your internet connectivity and try again")
                    .setCancelable(false)
                    .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            FareQueryResult.this.networkconn();
                        }
                    })
                    .setNegativeButton("Back", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            FareQueryResult.this.finish();
                        }
                    });
            final AlertDialog alert = builder.create();
            alert.show();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // From Honeycomb on, the thread pool lets this task run in parallel rather than
                // queueing behind other AsyncTasks on the default serial executor. The "" argument
                // is ignored by doInBackground.
                new get_fare_details().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
            } else {
                new get_fare_details().execute();
            }
        }
    }

    /**
     * Returns true only when the mobile or the Wi-Fi NetworkInfo reports connected. A null
     * context, a null ConnectivityManager or a null NetworkInfo counts as not connected. Network
     * types other than these two are not queried.
     */
    public static final boolean isNetworkConnected(final Context context) {
        if (context != null) {
            final ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                final NetworkInfo mobileNetwork =
                        connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                final NetworkInfo wifiNetwork =
                        connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                boolean mobileAvailable = mobileNetwork != null ? mobileNetwork
                        .isConnected() : false;
                boolean wifiAvailable = wifiNetwork != null ? wifiNetwork.isConnected()
                        : false;
                return mobileAvailable || wifiAvailable;

            }
        }

        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow closes this screen, back to whichever activity started it.
            case android.R.id.home: {
                this.finish();
                return true;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    /**
     * State flows through fields rather than parameters. onPreExecute fills the url_ values on the
     * UI thread, doInBackground fills the cs_, tt_ and fare lists, and failed marks any failure for
     * onPostExecute.
     */
    private class get_fare_details extends AsyncTask<String, Integer, String> {

        /**
         * The cs_ and tt_ values start as "" so that they still display as empty text if the JSON
         * carries no entries for them.
         */
        String url_trainno, url_date, url_source_code, url_destination_code,
                url_class, url_quota, cs_trainNo = "", cs_trainName = "", cs_dt = ""
                , cs_sourceStation = "", cs_destinationStation = "", cs_quota = "",
                tt_trainType = "", tt_distance = "";
        ArrayList<String> fareType = new ArrayList<String>();
        ArrayList<String> fare = new ArrayList<String>();
        boolean failed = false;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                progressBar.setVisibility(View.VISIBLE);
                url_trainno = FareQueryResult.this.getIntent().getStringExtra(
                        "train_name_no");
                // Keeps only the text after the last hyphen, trimmed: "NAME - 12345" gives
                // "12345". With no hyphen, lastIndexOf returns -1 and the whole string is kept.
                url_trainno = url_trainno.substring(url_trainno.lastIndexOf("-") + 1, url_trainno.length()).trim();
                String day = getIntent().getStringExtra("day");
                String month = getIntent().getStringExtra("month");
                // Single-digit parts get a leading zero, so a day of "5" becomes "05" while "12"
                // is unchanged, giving a DD-MM-year date. A non-numeric day or month makes
                // parseInt throw, which the empty catch absorbs, leaving the later url_ fields
                // unset.
                if (Integer.parseInt(day) < 10) {
                    day = "0" + day;
                }
                if (Integer.parseInt(month) < 10) {
                    month = "0" + month;
                }
                url_date = day.trim() + "-" + month.trim()
                        + "-" + FareQueryResult.this.getIntent().getStringExtra("year").trim();
                url_source_code = FareQueryResult.this.getIntent().getStringExtra(
                        "src");
                // Unlike the train number, station text is cut after the first hyphen, so "AAA -
                // BBB" gives "BBB".
                url_source_code = url_source_code.substring(url_source_code.indexOf("-") + 1, url_source_code.length()).trim();
                url_destination_code = FareQueryResult.this.getIntent()
                        .getStringExtra("dst");
                url_destination_code = url_destination_code.substring(url_destination_code.indexOf("-") + 1, url_destination_code.length()).trim();
                url_class = FareQueryResult.this.getIntent()
                        .getStringExtra("class").trim();
                url_quota = FareQueryResult.this.getIntent().getStringExtra(
                        "quota").trim();


            } catch (Exception e) {
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Every search value goes into the query string under the parameter names the fare
                // service expects, appended as it stands.
                String url_ = Constants.FARE_URL + "?trainNo=" + url_trainno + "&dt=" + url_date + "&sourceStation=" + url_source_code
                        + "&destinationStation=" + url_destination_code + "&class=" + url_class + "&quota=" + url_quota;
                System.out.println("sdfsdfsdfsdfsdf:::: 2: "+ url_ );
                String jsonStr2 = HttpHandler.get(FareQueryResult.this, url_);
                System.out.println("sdfsdfsdfsdfsdf:::: jsonStr2: "+ jsonStr2 );
                // A null response body is treated the same as a parse failure.
                if (jsonStr2 != null) {

                    JSONObject jsonObj = new JSONObject(jsonStr2);
                    // Getting JSON Array node
                    JSONArray c_s = jsonObj.getJSONArray("clusterStation");

                    // looping through All objects
                    for (int i = 0; i < c_s.length(); i++) {
                        JSONObject c = c_s.getJSONObject(i);
                        // Each entry overwrites the cs_ fields, so with several clusterStation
                        // entries only the last one is displayed.
                        cs_trainNo = c.getString("trainNo");
                        cs_trainName = c.getString("trainName");
                        cs_dt = c.getString("dt");
                        cs_sourceStation = c.getString("sourceStation");
                        cs_destinationStation = c.getString("destinationStation");
                        cs_quota = c.getString("quota");
                    }
                    JSONArray t_t = jsonObj.getJSONArray("trainType");
                    // Only the first trainType entry is read. An empty array throws here and sets
                    // failed.
                    JSONObject trainTypeObj = t_t.getJSONObject(0);
                    // distance is kept as the raw string and later shown with a " Km" suffix.
                    tt_distance = trainTypeObj.getString("distance");

                    JSONArray f_d = jsonObj.getJSONArray("fareDetail");

                    // looping through All objects, skipping zero fares
                    for (int i = 0; i < f_d.length(); i++) {
                        JSONObject fareObj = f_d.getJSONObject(i);
                        // The comparison is on the string, so only an exact "0" is skipped.
                        // fareType and fare are always added together, so they stay the same
                        // length and aligned by index. For example, entries ("A","0") and ("Total
                        // Fare","500") leave one row, Total Fare at 500.
                        if(!fareObj.getString("fare").equals("0")){
                            fareType.add(fareObj.getString("fareType"));
                            fare.add(fareObj.getString("fare"));
                        }

                    }

                } else {
                    failed = true;
                }

            } catch (Exception e) {
                // Any missing key or malformed JSON ends parsing here. Lists already partly filled
                // are not shown, because failed takes the error branch.
                failed = true;
            }
            // The result is unused; onPostExecute reads the fields filled above instead.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {

                // The spinner is hidden in both branches, before either the error dialog or the
                // results appear.
                progressBar.setVisibility(View.GONE);
                if (failed) {
                    // ask the user to retry or leave
                    AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(
                            FareQueryResult.this);
                    dialogbuilder
                            .setTitle(getResources().getString(R.string.server_error))
                            .setMessage(
                                    getResources()
                                            .getString(R.string.msg_server_error))
                            .setNegativeButton("Cancel",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                final DialogInterface arg0, final int arg1) {

                                            FareQueryResult.this.finish();
                                        }
                                    })
                            .setPositiveButton("Retry",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                final DialogInterface arg0, final int arg1) {


                                            // Going back through networkconn re-checks
                                            // connectivity and builds a new task instance, since
                                            // an AsyncTask can execute only once.
                                            FareQueryResult.this.networkconn();
                                        }
                                    }).create().show();
                } else {
                    // The adapter is given the task's own list instances, not copies.
                    FareCustomAdapter fareAdapter = new FareCustomAdapter(FareQueryResult.this, fareType, fare);

                    // The header shows the train number from the response, not the train name.
                    train.setText(cs_trainNo);
                    date.setText(cs_dt);
                    from.setText(cs_sourceStation);
                    to.setText(cs_destinationStation);
                    // If distance is missing, the view shows just " Km".
                    dist.setText(tt_distance+" Km");
                    // Class comes from the intent extra rather than the response, while quota
                    // comes from the response.
                    classtv.setText(url_class);
                    quotatv.setText(cs_quota);
                    fare_list.setAdapter(fareAdapter);


                }

            } catch (Exception e) {

            }
        }
    }



    /**
     * Renders one row per kept fare, pairing ca_fareType and ca_fare by position.
     */
    private class FareCustomAdapter extends BaseAdapter {

        ArrayList<String> ca_fareType = new ArrayList<String>();
        ArrayList<String> ca_fare = new ArrayList<String>();

        public class ViewHolder {
            public TextView tv_faretype, tv_fare;
        }

        private Context activity;
        private LayoutInflater inflater = null;

        public FareCustomAdapter(Context context, ArrayList<String> fareType,
                                 ArrayList<String> fare) {

            activity = context;
            ca_fareType = fareType;
            ca_fare = fare;

        }

        // one placeholder row when there is no fare
        public int getCount() {
            // With no fares it reports one row, so the list shows a no-data row instead of being
            // blank.
            return ca_fareType.size()<=0?1:ca_fareType.size();
        }

        /**
         * Rows are not looked up by item or id; getView reads the lists directly.
         */
        public Object getItem(int arg0) {
            return null;
        }

        public long getItemId(int arg0) {
            return 0;
        }

        public View getView(final int position, View rowView, ViewGroup parent) {
            ViewHolder holder;
            // Standard view-holder recycling: a row is inflated and its TextViews looked up once,
            // then the holder is stored in the tag and reused when the ListView hands the row
            // back.
            if (rowView == null) {
                inflater = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.fare_list_item, null);
                holder = new ViewHolder();
                holder.tv_faretype = (TextView) rowView
                        .findViewById(R.id.fare_list_faretype);
                holder.tv_fare = (TextView) rowView
                        .findViewById(R.id.fare_list_fare);

                rowView.setTag(holder);

            } else {
                holder = (ViewHolder) rowView.getTag();
            }
            // Placeholder row for the empty case, matching the single row reported by getCount.
            if(ca_fareType.size()<=0){
                holder.tv_faretype.setText(getResources().getString(R.string.text_no_data));
                holder.tv_fare.setText("Rs. " + "00");
            }else{
                // The "Total Fare" row, matched case-insensitively, is drawn in the primary color.
                // The else branch resets the colors, which a recycled row needs because it may
                // still carry the highlight from an earlier position.
                if (ca_fareType.get(position).equalsIgnoreCase("Total Fare")) {
                    holder.tv_faretype.setTextColor(ContextCompat.getColor(activity, R.color.primary));
                    holder.tv_fare.setTextColor(ContextCompat.getColor(activity, R.color.primary));
                } else {
                    holder.tv_faretype.setTextColor(ContextCompat.getColor(activity, R.color.text_subheading));
                    holder.tv_fare.setTextColor(ContextCompat.getColor(activity, R.color.black));
                }

                holder.tv_faretype.setText(ca_fareType.get(position));
                // Relies on ca_fare having an entry at every position in ca_fareType, which the
                // paired adds in doInBackground keep true.
                holder.tv_fare.setText("Rs. " + ca_fare.get(position));
            }
            return rowView;
        }
    }
}
