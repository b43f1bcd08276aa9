package com.fensabex.railways.whereismytrain.Adapters;

import android.app.Activity;
import android.content.Context;

import com.fensabex.railways.whereismytrain.SeatResultListData;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One row per date with the seat status for that date, shown by SeatResultListData; dates and
 * statuses are read by the same index.
 */
public class SeatCustomAdapter extends SeatResultListData {

    public SeatCustomAdapter(Context context, ArrayList<String> dates, ArrayList<String> statuses, String cls) {
        super((Activity) context, rows(dates, statuses), cls, "");
    }

    private static ArrayList<HashMap<String, String>> rows(ArrayList<String> dates, ArrayList<String> statuses) {
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        for (int i = 0; i < dates.size(); i++) {
            HashMap<String, String> row = new HashMap<>();
            row.put("date", dates.get(i));
            row.put("class1", statuses.get(i));
            rows.add(row);
        }
        return rows;
    }
}
