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
 * Offline page: pick source and destination, list the trains running from one to the other with
 * departure and arrival, from the bundled DB.
 */
public class TrainsBetweenStations extends AppCompatActivity {

    DataAdapter db;
    AutoCompleteTextView src, dst;
    ListView list;
    TextView msg;
    ArrayList<String> stations;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.offline_page);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra("class_name"));

        db = new DataAdapter(this);
        db.createDatabase();
        db.open();
        stations = db.get_stations();

        src = (AutoCompleteTextView) findViewById(R.id.offline_src);
        dst = (AutoCompleteTextView) findViewById(R.id.offline_dst);
        src.setHint(R.string.offline_hint_source);
        dst.setHint(R.string.offline_hint_destination);
        src.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, stations));
        dst.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, stations));
        list = (ListView) findViewById(R.id.offline_list);
        msg = (TextView) findViewById(R.id.offline_msg);
        findViewById(R.id.offline_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
    }

    void search() {
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        String s = src.getText().toString().trim();
        String d = dst.getText().toString().trim();
        if (stations.contains(s) && stations.contains(d)) {
            // "scode - sname"
            String s_code = s.substring(0, s.indexOf(" - "));
            String d_code = d.substring(0, d.indexOf(" - "));
            for (HashMap<String, String> t : db.get_trainIdsBySrcDest(s_code, d_code)) {
                ArrayList<String> det = db.get_trainDetails(t.get("tid"));
                if (det.size() < 3) continue;
                HashMap<String, String> row = new HashMap<>();
                row.put("title", det.get(1) + " " + det.get(2));
                row.put("detail", s_code + " Dep " + t.get("src_dep_time") + "  " + d_code + " Arr " + t.get("dst_arr_time"));
                rows.add(row);
            }
        }
        list.setAdapter(new SimpleAdapter(this, rows, R.layout.offline_row,
                new String[]{"title", "detail"}, new int[]{R.id.offline_row_title, R.id.offline_row_detail}));
        msg.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        db.close();
        super.onDestroy();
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
