/*
 * Search screen where a train is chosen before TimeTable opens. onCreate restores the last entered
 * text from the "src5" preference and lets a tap on the right icon clear the field. It also loads
 * every train name from the bundled database on a background task to feed the autocomplete
 * dropdown. submit, a click handler taking a View, stores the text under "src5" and "traincode".
 * It starts TimeTable only when the text is longer than one character and contains a '-', which
 * TimeTable splits on to find the train number.
 */
package com.fensabex.railways.whereismytrain;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.fensabex.railways.whereismytrain.Utility.NonScrollListView;
import com.dorrelix.db.DataAdapter;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

public class TimeTable_Activity extends AppCompatActivity {

    AutoCompleteTextView trainname;
    TextView clear_search;
    SharedPreferences prefs;
    AdView mAdView;
    NonScrollListView recent_search_lv;
    protected static final String TAG = "TimeTable_Activity";
    /**
     * True while the screen is started or resumed, and false once it pauses, stops or is
     * destroyed.
     */
    boolean isActive;

    @Override
    protected void onDestroy() {
        isActive = false;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        isActive = true;
        super.onResume();
    }

    @Override
    protected void onStart() {
        isActive = true;
        super.onStart();
    }

    @Override
    protected void onStop() {
        isActive = false;
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActive = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.searchtrainshedule);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //go back with tool bar back_button
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.time_table1));
        //fetching data
        prefs = getSharedPreferences("com.fensabex.railways.indianrailway.whereismytrain", MODE_PRIVATE);

        mAdView = findViewById(R.id.adView);
        mAdView.setAdListener(new ToastAdListener(this));
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mAdView.loadAd(adRequest);

        trainname = (AutoCompleteTextView) findViewById(R.id.trainname);

        //set search text if stopped last time

        trainname.setText(prefs.getString("src5", ""));

        //clear auto complete textview when the right drawable is touched
        trainname.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Index 2 of getCompoundDrawables is the right drawable, since the order is left,
                // top, right, bottom. The field must have one set, because its bounds are read on
                // every press.
                final int DRAWABLE_RIGHT = 2;

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // A press within the drawable's width from the right edge clears the text and
                    // consumes the event. Any other touch returns false, so normal editing carries
                    // on.
                    if (event.getX() >= (trainname.getWidth() - trainname.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        trainname.getText().clear();
                        return true;
                    }
                }

                return false;
            }
        });

        //async train name ...start
        try {
            // The database is opened and queried off the main thread, and the adapter is attached
            // in onPostExecute. If loading fails, trains stays an empty list and no suggestions
            // appear.
            new AsyncTask<Void, Void, Void>() {
                List<String> trains = new ArrayList<>();

                @Override
                protected Void doInBackground(Void... voids) {
                    try {

                        DataAdapter baseHelper = new DataAdapter(TimeTable_Activity.this);
                        baseHelper.createDatabase();
                        baseHelper.open();
                        trains = baseHelper.getTrainname();
                        // The database is closed only when every earlier step succeeds, because an
                        // exception jumps straight to the catch.
                        baseHelper.close();
                    } catch (Exception e) {
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    try {

                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(TimeTable_Activity.this,
                                android.R.layout.simple_dropdown_item_1line, trains);
                        // A threshold of 1 shows suggestions from the first typed character.
                        trainname.setThreshold(1);
                        trainname.setAdapter(adapter);

                    } catch (Exception ignored) {
                    }

                }
            }.execute();
        } catch (Exception ignored) {
        }
        //async train name ...end

    }


    public void submit(View view) {
        Intent timetable = new Intent(this, TimeTable.class);
        // Both keys are written before validation, so rejected text is also restored next time.
        // commit returns only after the write, so TimeTable reads the new traincode.
        prefs.edit().putString("src5", trainname.getText().toString().trim()).commit();
        prefs.edit().putString("traincode", trainname.getText().toString().trim()).commit();
        //get timetable according to the input if not empty
        if (trainname.getText().toString().length() <= 1) {

            // The length check counts untrimmed text. For example, "A" is rejected here, while
            // "AB" passes on to the '-' check.
            Toasty.normal(this, getResources().getString(R.string.toast_train_nn_empty), Toast.LENGTH_LONG).show();
        } else {
            //check if the user has selected a particular train name from suggestions or not
                if (!trainname.getText().toString().trim().contains("-")) {

                    // Text without a '-' is refused because TimeTable takes the number from after
                    // the last '-'. Without one, the whole text would be sent as the train number.
                    Toasty.normal(this, getResources().getString(R.string.toast_select_trainno), Toast.LENGTH_SHORT).show();
                } else {
                    // The Intent carries no extras; TimeTable reads the train from the preferences
                    // written above.
                    startActivity(timetable);

                }
            }
        }



    private void loadRecentSearch() {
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


}
