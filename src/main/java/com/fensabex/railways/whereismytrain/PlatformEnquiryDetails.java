/*
 * Fetches a train's schedule over HTTP and lists each stop's station, arrival, departure and
 * platform. onCreate reads the train number, sets the title and starts ProgressAsyncTask. The task
 * shows the spinner, downloads and parses the JSON off the main thread, then either binds the rows
 * or offers a retry dialog. KEYS is used both to read the JSON fields and as the adapter's source
 * keys, so its order must match the view id array in onPostExecute.
 */
package com.fensabex.railways.whereismytrain;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.wang.avi.AVLoadingIndicatorView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Platform of each stop of the train in the extras "train_no" / "train_name", from prefs
 * "link_platform" + "?trainNum=".
 */
public class PlatformEnquiryDetails extends AppCompatActivity {

    /**
     * Every stop must carry all four keys; getString throws on a missing one, and the whole fetch
     * then counts as failed.
     */
    static final String[] KEYS = {"stationName", "arrivalTime", "departureTime", "platform"};

    String train_no;
    ListView list;
    AVLoadingIndicatorView progressBar;
    SharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.platform_details);
        train_no = getIntent().getStringExtra("train_no");
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra("train_name") + " - " + train_no);
        // When "link_platform" is not stored in these prefs, the hard-coded default base is used.
        prefs = getSharedPreferences("com.fensabex.railways.indianrailway.whereismytrain", MODE_PRIVATE);
        progressBar = findViewById(R.id.progressBar1);
        list = findViewById(R.id.list);
        new ProgressAsyncTask().execute();
    }

    class ProgressAsyncTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected ArrayList<HashMap<String, String>> doInBackground(Void... voids) {
            try {
                // The train number is appended as is, for example base + "?trainNum=12345".
                String url = prefs.getString("link_platform", "https://api.indianrails.in/v1/newtrainschedule") + "?trainNum=" + train_no;
                // The response must be an object with a "scheduleData" array; anything else throws
                // and is reported as failure.
                JSONArray stops = new JSONObject(HttpHandler.get(PlatformEnquiryDetails.this, url)).getJSONArray("scheduleData");
                ArrayList<HashMap<String, String>> rows = new ArrayList<>();
                for (int i = 0; i < stops.length(); i++) {
                    HashMap<String, String> row = new HashMap<>();
                    for (String key : KEYS)
                        row.put(key, stops.getJSONObject(i).getString(key));
                    rows.add(row);
                }
                return rows;
            } catch (Exception e) {
                // Any exception, whether from the network or from parsing, becomes null, which
                // onPostExecute treats as a server error.
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<HashMap<String, String>> rows) {
            // The spinner is hidden on both paths, before either the dialog or the list appears.
            progressBar.setVisibility(View.GONE);
            if (rows == null) {
                new AlertDialog.Builder(PlatformEnquiryDetails.this)
                        .setTitle(getResources().getString(R.string.server_error))
                        .setMessage(getResources().getString(R.string.msg_server_error))
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Retry starts a new task because an AsyncTask instance can
                                // execute only once.
                                new ProgressAsyncTask().execute();
                            }
                        }).create().show();
                // Returns so a null list never reaches the adapter.
                return;
            }
            // Columns follow KEYS order: stationName to station, arrivalTime to arrival,
            // departureTime to departure, platform to platform.
            list.setAdapter(new SimpleAdapter(PlatformEnquiryDetails.this, rows, R.layout.platform_row, KEYS,
                    new int[]{R.id.station, R.id.arrival, R.id.departure, R.id.platform}));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
