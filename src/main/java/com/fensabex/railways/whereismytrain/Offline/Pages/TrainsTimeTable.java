/*
 * Variant of the station search that picks a train instead. pickers() loads the train list, hides
 * the second field and sets the empty-result text. rows() finds the train's details by the number
 * before " - ", then builds one row per stop, looking up each station's name by its code.
 */
package com.fensabex.railways.whereismytrain.Offline.Pages;

import android.view.View;
import android.widget.ArrayAdapter;

import com.fensabex.railways.whereismytrain.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Offline page: pick a train, list its stops with arrival, departure, day and distance, from the
 * bundled DB.
 */
public class TrainsTimeTable extends TrainsAtStation {

    @Override
    void pickers() {
        choices = db.get_trains_list();
        src.setHint(R.string.offline_hint_train);
        src.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, choices));
        dst.setVisibility(View.GONE);
        // Replaces the text the base screen shows for an empty result; it appears when the pick is
        // not a listed train, no details are found, or the train has no stops.
        msg.setText(R.string.offline_no_stops);
    }

    @Override
    ArrayList<HashMap<String, String>> rows() {
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        String pick = src.getText().toString().trim();
        if (choices.contains(pick)) {
            // "tno - tname"
            ArrayList<String> det = db.get_train_details(pick.substring(0, pick.indexOf(" - ")));
            // An empty details list stops the search with no rows; otherwise det.get(0) is the id
            // passed to the stop query.
            if (det.size() > 0) {
                // each stop: [scode, arrive|SRC, day, depart|DST, distance]
                for (ArrayList<String> s : db.get_trainstationidAndTime(det.get(0))) {
                    ArrayList<String> name = db.get_stationnameByCode(s.get(0));
                    HashMap<String, String> row = new HashMap<>();
                    // Station name is field 1 of the lookup, so a stop shows as, for example,
                    // "Some Station (ABC)".
                    row.put("title", name.get(1) + " (" + s.get(0) + ")");
                    row.put("detail", "Arr " + s.get(1) + "  Dep " + s.get(3) + "  Day " + s.get(2) + "  " + s.get(4) + " km");
                    rows.add(row);
                }
            }
        }
        return rows;
    }
}
