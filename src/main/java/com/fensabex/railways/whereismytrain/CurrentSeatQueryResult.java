/*
 * Shows one seat-availability status for today and fills in readable names where it can. onCreate
 * takes each query value from an intent extra, falling back to a saved preference or a fixed
 * default. It paints the raw codes at once and then starts ProgressAsyncTask. The task looks up
 * the train and station names in the bundled database and then calls the seat service.
 * onPostExecute replaces the codes with names only where the lookup produced text, then shows
 * either the status or a retry dialog.
 */
package com.fensabex.railways.whereismytrain;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dorrelix.db.DataAdapter;
import com.fensabex.railways.whereismytrain.Utility.Constants;
import com.wang.avi.AVLoadingIndicatorView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Today's seat availability of one train between two stations in one class and quota, from the
 * seat service. Extras src_code, dst_code, train_code, cls, quota; prefs srccode, dstcode,
 * traincode, quata where an extra is missing.
 */
public class CurrentSeatQueryResult extends AppCompatActivity {

    String src_code, dst_code, train_code, cls, quota, today;
    TextView train, stations, seat_class, quota_tv, date, status;
    AVLoadingIndicatorView progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.current_seat_result);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.current_availability));

        SharedPreferences prefs = getSharedPreferences("com.fensabex.railways.indianrailway.whereismytrain", MODE_PRIVATE);
        // Train and station codes are trimmed before they go into the URL. Class and quota are
        // used as given and default to SL and GN.
        src_code = extra("src_code", prefs.getString("srccode", "")).trim();
        dst_code = extra("dst_code", prefs.getString("dstcode", "")).trim();
        train_code = extra("train_code", prefs.getString("traincode", "")).trim();
        cls = extra("cls", "SL");
        quota = extra("quota", prefs.getString("quata", "GN"));
        // A fixed US locale keeps the digits and separators stable whatever the device language.
        // The same string is shown on screen and sent as the dt parameter.
        today = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date());

        progressBar = findViewById(R.id.progressBar1);
        train = findViewById(R.id.train);
        stations = findViewById(R.id.stations);
        seat_class = findViewById(R.id.seat_class);
        quota_tv = findViewById(R.id.quota);
        date = findViewById(R.id.date);
        status = findViewById(R.id.status);
        train.setText(train_code);
        stations.setText(src_code + " → " + dst_code);
        seat_class.setText(cls);
        quota_tv.setText(quota);
        date.setText(today);
        new ProgressAsyncTask().execute();
    }

    /**
     * getStringExtra yields null for a missing key, and only then is the fallback used. An extra
     * that is present but empty is kept as empty.
     */
    String extra(String key, String fallback) {
        String value = getIntent().getStringExtra(key);
        return value != null ? value : fallback;
    }

    class ProgressAsyncTask extends AsyncTask<Void, Void, String> {
        /**
         * Written on the background thread and read in onPostExecute. They start empty, so a
         * failed lookup leaves the code text on screen.
         */
        String trainName = "", stationNames = "", day = "";

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                // The database lookup has its own try, so a failure here still lets the seat
                // request run. Any name set before the failure is kept.
                DataAdapter dataAdapter = new DataAdapter(CurrentSeatQueryResult.this);
                dataAdapter.createDatabase();
                dataAdapter.open();
                trainName = dataAdapter.getTrainnameByNumber(train_code);
                // Builds "Name (CODE) → Name (CODE)" from the two looked-up station names.
                stationNames = dataAdapter.getStationnameByCode(src_code).trim() + " (" + src_code + ") → "
                        + dataAdapter.getStationnameByCode(dst_code).trim() + " (" + dst_code + ")";
                dataAdapter.close();
            } catch (Exception e) {
            }
            // Values go into the query string as they are, with no URL encoding.
            String url = Constants.SEAR_URL + "?trainNo=" + train_code + "&dt=" + today + "&sourceStation=" + src_code
                    + "&destinationStation=" + dst_code + "&class=" + cls + "&quota=" + quota;
            try {
                JSONObject object = new JSONObject(HttpHandler.newget(CurrentSeatQueryResult.this, url));
                // A service-side error message is returned as the result, so it is shown in the
                // status field instead of opening the server-error dialog.
                if (object.has("error"))
                    return object.getString("error");
                JSONArray seats = object.getJSONArray("seatAvailability");
                // An empty list yields the no-data text, which is also shown as a status.
                if (seats.length() == 0)
                    return getResources().getString(R.string.text_no_data);
                // Only the first entry is used, and its date replaces today's date on screen.
                day = seats.getJSONObject(0).getString("date");
                return seats.getJSONObject(0).getString("status");
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            progressBar.setVisibility(View.GONE);
            if (trainName.length() > 0)
                train.setText(trainName);
            if (stationNames.length() > 0)
                stations.setText(stationNames);
            if (day.length() > 0)
                date.setText(day);
            // Null means the request or the parsing failed. Names found in the database were
            // already applied above, so they stay visible behind the dialog.
            if (result == null) {
                new AlertDialog.Builder(CurrentSeatQueryResult.this)
                        .setTitle(getResources().getString(R.string.server_error))
                        .setMessage(getResources().getString(R.string.msg_server_error))
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // A new instance is needed because an AsyncTask runs only once.
                                // The retry repeats the database lookup as well.
                                new ProgressAsyncTask().execute();
                            }
                        }).create().show();
                return;
            }
            status.setText(result);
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
