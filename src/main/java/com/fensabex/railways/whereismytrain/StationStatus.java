/*
 * Lets the user pick a station by autocomplete and opens StationStatusResult with the chosen
 * entry. onCreate sets up the field's clear-on-tap drawable. It then loads every station from
 * DataAdapter on a background thread and attaches the "Name - CODE" strings as the field's
 * suggestions once they are loaded. submit accepts the text only if it contains the " - "
 * separator that every suggestion carries, and passes it on unchanged as the "src" extra.
 */
package com.fensabex.railways.whereismytrain;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dorrelix.db.DataAdapter;

import java.util.ArrayList;

import es.dmoral.toasty.Toasty;

/**
 * Station input: a station from stations.json, then StationStatusResult with "src" = "Name - CODE".
 */
public class StationStatus extends AppCompatActivity {

    AutoCompleteTextView station_name;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stationstatus_input);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.station_status1));

        station_name = findViewById(R.id.station_name);
        station_name.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getCompoundDrawables() returns left, top, right and bottom, so index 2 is the
                // right-hand drawable. A press whose x is at least getRight() minus that
                // drawable's width (for example 500 - 48 = 452) counts as a tap on it. It clears
                // the text and consumes the event, so no further touch handling follows.
                if (event.getAction() == MotionEvent.ACTION_DOWN && station_name.getCompoundDrawables()[2] != null
                        && event.getX() >= (station_name.getRight() - station_name.getCompoundDrawables()[2].getBounds().width())) {
                    station_name.getText().clear();
                    return true;
                }
                return false;
            }
        });

        new AsyncTask<Void, Void, Void>() {
            ArrayList<String> stations = new ArrayList<>();

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    DataAdapter dataAdapter = new DataAdapter(StationStatus.this);
                    // If any step here throws, stations keeps the rows added before it, and
                    // onPostExecute still installs that list, which may be empty.
                    dataAdapter.createDatabase();
                    dataAdapter.open();
                    for (ArrayList<String> row : dataAdapter.get_station_names())
                        stations.add(row.get(0) + " - " + row.get(1));
                    dataAdapter.close();
                } catch (Exception e) {
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // A threshold of 1 shows suggestions after the first typed character.
                station_name.setThreshold(1);
                station_name.setAdapter(new ArrayAdapter<>(StationStatus.this, android.R.layout.simple_dropdown_item_1line, stations));
            }
        }.execute();
    }

    public void submit(View view) {
        String station = station_name.getText().toString().trim();
        // Only the separator is checked: "Jhansi" is rejected with a toast, while "Jhansi Junction
        // - JHS", or any typed text containing " - ", is sent on.
        if (!station.contains(" - ")) {
            Toasty.warning(this, getResources().getString(R.string.toast_select_station), Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, StationStatusResult.class);
        intent.putExtra("src", station);
        startActivity(intent);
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
