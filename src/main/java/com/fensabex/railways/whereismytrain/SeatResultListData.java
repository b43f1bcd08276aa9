/*
 * Feeds a list view with seat-availability rows, one per map in the supplied list; each row shows
 * the map's "class1" and "date" values. Rows are inflated from seatresult_row only when no
 * recycled view is passed in. Both construction and binding catch errors and print the stack
 * trace.
 */
package com.fensabex.railways.whereismytrain;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

public class SeatResultListData extends BaseAdapter {

    /**
     * Keys expected in each row map; only class1 and date are displayed.
     */
    static final String KEY_CLASS1 = "class1";

    static final String KEY_CLASS2 = "class2";

    static final String KEY_DATE = "date";

    String class1;
    String class2;
    SharedPreferences prefs;
    Activity con;
    LayoutInflater inflater;

    List<HashMap<String, String>> row;

    public SeatResultListData(Activity con, List<HashMap<String, String>> row, String class1, String class2) {
        try {
            this.row = row;
            this.con = con;
            this.class1 = class1;
            this.class2 = class2;
            inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            prefs = this.con.getSharedPreferences("com.fensabex.railways.indianrailway.whereismytrain", con.MODE_PRIVATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }//constructor

    @Override
    public int getCount() {
        return row.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the row map, the same value getItemId gives.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        try {
            // A recycled row is reused as it is; both of its text views are overwritten below, so
            // no old values remain.
            if (convertView == null) {
                vi = inflater.inflate(R.layout.seatresult_row, null);
            }

            TextView status1 = (TextView) vi.findViewById(R.id.status1);
            TextView date1 = (TextView) vi.findViewById(R.id.date);

            // A missing key yields null, which the TextView shows as empty text.
            HashMap<String, String> item = row.get(position);
            status1.setText(item.get(KEY_CLASS1));
            date1.setText(item.get(KEY_DATE));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return vi;
    }
}
