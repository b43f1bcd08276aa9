/*
 * Variant of the station search that keeps the base screen and click handling and replaces only
 * the two hooks. pickers() offers the same station list in both fields. rows() turns each train
 * that the database finds for a source and destination code pair into a row. Both fields must
 * exactly match a listed station before any query runs.
 */
package com.fensabex.railways.whereismytrain.Offline.Pages;

import android.widget.ArrayAdapter;

import com.fensabex.railways.whereismytrain.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Offline page: pick source and destination, list the trains running from one to the other with
 * departure and arrival, from the bundled DB.
 */
public class TrainsBetweenStations extends TrainsAtStation {

    @Override
    void pickers() {
        choices = db.get_stations();
        src.setHint(R.string.offline_hint_source);
        dst.setHint(R.string.offline_hint_destination);
        src.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, choices));
        // Unlike the base screen, dst stays visible, since both ends of the trip are needed.
        dst.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, choices));
    }

    @Override
    ArrayList<HashMap<String, String>> rows() {
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        String s = src.getText().toString().trim();
        String d = dst.getText().toString().trim();
        // If either field is not an exact list entry, no query runs and the empty result shows the
        // message.
        if (choices.contains(s) && choices.contains(d)) {
            // "scode - sname"
            String s_code = s.substring(0, s.indexOf(" - "));
            String d_code = d.substring(0, d.indexOf(" - "));
            for (HashMap<String, String> t : db.get_trainIdsBySrcDest(s_code, d_code)) {
                ArrayList<String> det = db.get_trainDetails(t.get("tid"));
                HashMap<String, String> row = new HashMap<>();
                row.put("title", det.get(1) + " " + det.get(2));
                // Example: codes AAA and BBB with times 06:10 and 09:45 give "AAA Dep 06:10  BBB
                // Arr 09:45".
                row.put("detail", s_code + " Dep " + t.get("src_dep_time") + "  " + d_code + " Arr " + t.get("dst_arr_time"));
                rows.add(row);
            }
        }
        return rows;
    }
}
