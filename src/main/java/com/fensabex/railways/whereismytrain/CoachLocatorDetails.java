/*
 * Fetches a train's coach order on a background task and draws it as a row of numbered boxes.
 * onCreate reads the train number from the intent, opens the preferences and starts
 * ProgressAsyncTask. The task builds the URL from a preference override, parses the coachPosition
 * array off the main thread and passes it to onPostExecute. A null result opens a dialog that
 * either closes the screen or starts a fresh task. A null result comes from a network failure, a
 * non-2xx status or unparsable JSON.
 */
package com.fensabex.railways.whereismytrain;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.wang.avi.AVLoadingIndicatorView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Coach order from the engine of the train in the extras "coach_no" / "coach_name", from prefs
 * "link_coach" + "?trainNum=" ("coachPosition"), one numbered box per coach.
 */
public class CoachLocatorDetails extends AppCompatActivity {

    String coach_no;
    LinearLayout coach_ll;
    AVLoadingIndicatorView progressBar;
    SharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coach_details);
        coach_no = getIntent().getStringExtra("coach_no");
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra("coach_name"));
        prefs = getSharedPreferences("com.fensabex.railways.indianrailway.whereismytrain", MODE_PRIVATE);
        progressBar = findViewById(R.id.progressBar1);
        coach_ll = findViewById(R.id.coach_ll);
        new ProgressAsyncTask().execute();
    }

    class ProgressAsyncTask extends AsyncTask<Void, Void, JSONArray> {

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONArray doInBackground(Void... voids) {
            try {
                // The endpoint can be replaced through the link_coach preference. The train number
                // is appended unencoded, so number 12951 gives the base URL followed by
                // ?trainNum=12951.
                String url = prefs.getString("link_coach", "https://api.indianrails.in/v1/newtrainschedule") + "?trainNum=" + coach_no;
                // HttpHandler returns null on failure, which makes the JSONObject constructor
                // throw. That case and a missing coachPosition key both end in the catch, which
                // returns null.
                return new JSONObject(HttpHandler.get(CoachLocatorDetails.this, url)).getJSONArray("coachPosition");
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONArray coaches) {
            progressBar.setVisibility(View.GONE);
            // Retry builds a new task instance because an AsyncTask can run only once.
            if (coaches == null) {
                new AlertDialog.Builder(CoachLocatorDetails.this)
                        .setTitle(getResources().getString(R.string.server_error))
                        .setMessage(getResources().getString(R.string.msg_server_error))
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                new ProgressAsyncTask().execute();
                            }
                        }).create().show();
                return;
            }
            // Cleared before adding, so the layout holds only this response's coaches.
            coach_ll.removeAllViews();
            for (int i = 0; i < coaches.length(); i++) {
                TextView box = new TextView(CoachLocatorDetails.this);
                // The label is the 1-based position, a line break, then the entry text. For
                // example, index 0 holding "SL1" shows "1" over "SL1". optString does not throw,
                // so every array entry still gets a box.
                box.setText((i + 1) + "\n" + coaches.optString(i));
                box.setGravity(Gravity.CENTER);
                box.setTextColor(Color.WHITE);
                box.setBackgroundColor(ContextCompat.getColor(CoachLocatorDetails.this, R.color.primary));
                // 56 dp is converted to pixels, so the minimum width looks similar on every screen
                // density. The padding and margins below are raw pixels.
                box.setMinWidth((int) (56 * getResources().getDisplayMetrics().density));
                box.setPadding(12, 12, 12, 12);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(4, 4, 4, 4);
                coach_ll.addView(box, lp);
            }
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
