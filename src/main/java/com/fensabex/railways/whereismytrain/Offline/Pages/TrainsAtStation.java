/*
 * Offline lookup screen that fills a list from the local database. onCreate prepares and opens the
 * database, finds the views, and calls pickers() to set up the input fields. Each search click
 * then calls rows() and binds the returned maps to two-line rows. pickers() and rows() are the two
 * hooks that subclasses override, and both work on the shared fields db, src, dst, list, msg and
 * choices, so pickers() must fill choices before any search runs. The database stays open for the
 * activity's whole life and is closed in onDestroy.
 */
package com.fensabex.railways.whereismytrain.Offline.Pages;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.fensabex.railways.whereismytrain.Offline.SQLite.DataAdapter;
import com.fensabex.railways.whereismytrain.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Offline page: pick a station, list the trains calling there with their arrival, from the
 * bundled DB. The other offline pages change only their pickers and rows.
 */
public class TrainsAtStation extends AppCompatActivity {

    DataAdapter db;
    AutoCompleteTextView src, dst;
    ListView list;
    TextView msg;
    /**
     * Entries offered in the picker dropdown; rows() accepts only text equal to one of them, so
     * typed text that matches no entry gives no rows.
     */
    ArrayList<String> choices;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.offline_page);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Title comes from the caller's "class_name" extra rather than from a string resource.
        getSupportActionBar().setTitle(getIntent().getStringExtra("class_name"));

        // createDatabase must run before open so the file exists when opened, and both must finish
        // before pickers() below queries db.
        db = new DataAdapter(this);
        db.createDatabase();
        db.open();

        src = (AutoCompleteTextView) findViewById(R.id.offline_src);
        dst = (AutoCompleteTextView) findViewById(R.id.offline_dst);
        list = (ListView) findViewById(R.id.offline_list);
        msg = (TextView) findViewById(R.id.offline_msg);
        // Called only after every view is found, because the overrides of pickers() use src, dst
        // and msg.
        pickers();
        findViewById(R.id.offline_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<HashMap<String, String>> rows = rows();
                list.setAdapter(new SimpleAdapter(TrainsAtStation.this, rows, R.layout.offline_row,
                        new String[]{"title", "detail"}, new int[]{R.id.offline_row_title, R.id.offline_row_detail}));
                // The message shows only for an empty result, so a search that returns rows hides
                // a message left from an earlier search.
                msg.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    void pickers() {
        choices = db.get_stations();
        src.setHint(R.string.offline_hint_station);
        src.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, choices));
        dst.setVisibility(View.GONE);
    }

    ArrayList<HashMap<String, String>> rows() {
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        String pick = src.getText().toString().trim();
        // Only an exact picker entry gets through, and the code cut below depends on that entry
        // containing " - ", since indexOf returning -1 would make substring throw; for example
        // "ABC - Some Station" gives code "ABC".
        if (choices.contains(pick)) {
            // "scode - sname"
            String code = pick.substring(0, pick.indexOf(" - "));
            // Each result is [train id, arrival time]; the id is looked up again for the name
            // fields, so every listed train costs one extra query.
            for (ArrayList<String> t : db.get_trainidAndTime(code)) {
                ArrayList<String> d = db.get_trainDetails(t.get(0));
                HashMap<String, String> row = new HashMap<>();
                // Title joins fields 1 and 2 of the train details with a space; field 0 is not
                // shown.
                row.put("title", d.get(1) + " " + d.get(2));
                row.put("detail", "Arr " + t.get(1));
                rows.add(row);
            }
        }
        return rows;
    }

    @Override
    protected void onDestroy() {
        // Closed before super.onDestroy so the database opened in onCreate does not outlive the
        // activity.
        db.close();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow simply finishes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
