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
 * Offline page: pick a train, list its stops with arrival, departure, day and distance, from the
 * bundled DB.
 */
public class TrainsTimeTable extends AppCompatActivity {

    DataAdapter db;
    AutoCompleteTextView train;
    ListView list;
    TextView msg;
    ArrayList<String> trains;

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
        trains = db.get_trains_list();

        train = (AutoCompleteTextView) findViewById(R.id.offline_src);
        train.setHint(R.string.offline_hint_train);
        train.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, trains));
        findViewById(R.id.offline_dst).setVisibility(View.GONE);
        list = (ListView) findViewById(R.id.offline_list);
        msg = (TextView) findViewById(R.id.offline_msg);
        msg.setText(R.string.offline_no_stops);
        findViewById(R.id.offline_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
    }

    void search() {
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        String pick = train.getText().toString().trim();
        if (trains.contains(pick)) {
            // "tno - tname"
            ArrayList<String> det = db.get_train_details(pick.substring(0, pick.indexOf(" - ")));
            if (det.size() > 0) {
                // each stop: [scode, arrive|SRC, day, depart|DST, distance]
                for (ArrayList<String> s : db.get_trainstationidAndTime(det.get(0))) {
                    ArrayList<String> name = db.get_stationnameByCode(s.get(0));
                    HashMap<String, String> row = new HashMap<>();
                    row.put("title", (name.size() > 1 ? name.get(1) : "") + " (" + s.get(0) + ")");
                    row.put("detail", "Arr " + s.get(1) + "  Dep " + s.get(3) + "  Day " + s.get(2) + "  " + s.get(4) + " km");
                    rows.add(row);
                }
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
