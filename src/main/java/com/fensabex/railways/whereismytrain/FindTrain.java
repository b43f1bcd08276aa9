/*
 * A train search form with source and destination fields that auto-complete from a station list.
 * The station list is loaded from the bundled database on a background task and then attached to
 * both fields. Tapping a field's right-hand drawable clears it, and the date field opens a date
 * picker that cannot go below today. submit checks both stations, passes them and the chosen date
 * to Trainresult as extras, and saves the choices to preferences, where onCreate restores the
 * stations next time.
 */
package com.fensabex.railways.whereismytrain;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dorrelix.db.DataAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FindTrain extends AppCompatActivity implements View.OnClickListener {
    AutoCompleteTextView src, dst, datepick;
    TextView clear_search;
    AdView mAdView;
    SharedPreferences prefs;
    List<String> station = new ArrayList<String>();
    ArrayList<ArrayList<String>> data = new ArrayList<ArrayList<String>>();
    /**
     * True between onStart/onResume and onPause/onStop/onDestroy.
     */
    boolean resumed;
    /**
     * Set to today in onCreate and replaced by the picker. mMonth is zero-based like
     * Calendar.MONTH, which is why submit adds 1.
     */
    private int mYear, mMonth, mDay;

    @Override
    protected void onDestroy() {
        resumed = false;
        super.onDestroy();
    }

    @Override
    public void onResume() {

        try {
            resumed = true;

        } catch (Exception e) {
        }
        super.onResume();
    }

    @Override
    protected void onStart() {
        resumed = true;
        super.onStart();
    }

    @Override
    protected void onStop() {
         resumed = false;
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.searchtrains_new);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        ActionBar actionbar = getSupportActionBar();

        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.search_trains1));
        mAdView = (AdView) findViewById(R.id.adView);
        mAdView.setAdListener(new ToastAdListener(this));
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        prefs = this.getSharedPreferences("com.fensabex.railways.indianrailway.whereismytrain", MODE_PRIVATE);

        src = (AutoCompleteTextView) findViewById(R.id.src);
        // Restores the source last saved by submit, or empty text on first use.
        src.setText(prefs.getString("src", ""));
        // tapping the right-hand drawable clears the field
        src.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Index 2 of getCompoundDrawables is the right drawable. A press whose x falls
                    // within that drawable's width from the right edge clears the text and
                    // consumes the event. Any other touch returns false so normal editing goes on.
                    if (event.getX() >= (src.getWidth() - src.getCompoundDrawables()[2].getBounds().width())) {
                        src.getText().clear();
                        return true;
                    }
                }
                return false;
            }
        });

        dst = (AutoCompleteTextView) findViewById(R.id.dst);
        dst.setText(prefs.getString("dst", ""));
        dst.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (event.getX() >= (dst.getWidth() - dst.getCompoundDrawables()[2].getBounds().width())) {
                        dst.getText().clear();
                        return true;
                    }
                }
                return false;
            }
        });
        datepick = (AutoCompleteTextView) findViewById(R.id.date);
        datepick.setOnClickListener(this);
        try {
            // The database is created if needed, opened, read and closed off the UI thread. Each
            // row becomes "column0 - column1", the hyphenated form that submit requires and that
            // FareQueryResult later splits. The adapter is only built in onPostExecute, after the
            // station list has been filled.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    try {
                        prefs = FindTrain.this.getSharedPreferences(
                                "com.fensabex.railways.indianrailway.whereismytrain", MODE_PRIVATE);

                        DataAdapter mDbHelper = new DataAdapter(FindTrain.this);
                        mDbHelper.createDatabase();

                        mDbHelper.open();
                        ArrayList<ArrayList<String>> stationRows = mDbHelper.get_station_names();
                        mDbHelper.close();
                        for (int i = 0; i < stationRows.size(); i++) {
                            station.add(stationRows.get(i).get(0) + " - " + stationRows.get(i).get(1));
                        }
                    } catch (Exception e) {

                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    try {
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>
                                (FindTrain.this, android.R.layout.simple_dropdown_item_1line, station);
                        // A threshold of 1 offers suggestions after the first typed character.
                        // Both fields share the same adapter over the same station list.
                        src.setThreshold(1);
                        src.setAdapter(adapter);
                        dst.setThreshold(1);
                        dst.setAdapter(adapter);

                    } catch (Exception e) {

                    }

                }
            }.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Current Date
        final Calendar c = Calendar.getInstance();
        // Today is the default date, both for the picker's starting day and for what is saved to
        // preferences.
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

    }


    public void submit(View v) {
        try {
            Intent myIntent = new Intent(this, Trainresult.class);
            // Both fields need at least 2 characters and a hyphen, so free text not in the
            // suggestion format is rejected silently, with nothing started and nothing saved.
            if (!(src.getText().toString().length() < 2 || dst.getText().toString().length() < 2)) {

                if (src.getText().toString().trim().contains("-") &&
                        dst.getText().toString().trim().contains("-")) {

                    myIntent.putExtra("src", src.getText().toString());
                    myIntent.putExtra("dst", dst.getText().toString());
                    // With the date field empty, "ZZ" is sent for day and month and "" for year.
                    // Otherwise the picked (or default) values are sent, with the month made
                    // one-based.
                    String day = "ZZ";
                    String month = "ZZ";
                    String year = "";
                    if (this.datepick.getText().toString().trim().length() > 0) {
                        day = String.valueOf(mDay);
                        month = String.valueOf(mMonth + 1);
                        year = String.valueOf(mYear);
                    }
                    myIntent.putExtra("day", day);
                    myIntent.putExtra("month", month);
                    myIntent.putExtra("year", year);
                    // The date is saved even when the extras carry the "ZZ" markers, so the
                    // preferences always hold a numeric date.
                    prefs.edit().putString("day", String.valueOf(mDay)).commit();
                    prefs.edit().putString("month", String.valueOf(mMonth + 1)).commit();
                    prefs.edit().putString("year", String.valueOf(mYear)).commit();

                    // Each new search resets the stored class option to "ZZ".
                    prefs.edit().putString("classopt", "ZZ").commit();


                    System.out.println("source:::::::::::::::" + src.getText().toString());
                    System.out.println("destination:::::::::::::::" + dst.getText().toString());
                    this.startActivity(myIntent);
                    // The stations are saved only after a valid submit, and onCreate reads them
                    // back into the fields.
                    prefs.edit().putString("src", src.getText().toString()).commit();
                    prefs.edit().putString("dst", dst.getText().toString()).commit();
                }


            }
        } catch (Exception e) {
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow closes this screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View v) {

        // The picker opens on the last chosen date, or on today before any choice.
        DatePickerDialog dialog = new DatePickerDialog(FindTrain.this,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        {
                            view.setMinDate(System.currentTimeMillis() - 1000);
                            mDay = dayOfMonth;
                            mMonth = monthOfYear;
                            mYear = year;

                            // Parts are shown without padding: day 5 of month index 2 appears as
                            // "5-3-" followed by the year.
                            datepick.setText(dayOfMonth + "-"
                                    + (monthOfYear + 1) + "-" + year);
                        }
                    }
                }, mYear, mMonth, mDay);
        // The minimum is one second before now, so today stays selectable while earlier days are
        // blocked.
        dialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        dialog.show();

    }

}
