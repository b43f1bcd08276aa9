/*
 * Binds the schedule rows built by TimeTable into a vertical timeline list, one row per stop. Each
 * row is a map read with the same key strings TimeTable uses. onBindViewHolder turns the raw
 * values into display text: placeholder platforms and halts become "-", a zero distance becomes
 * "Source", and halts get units. The first and last rows get the start and end timeline images.
 */
package com.fensabex.railways.whereismytrain;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.analytics.HitBuilders;
import com.fensabex.railways.whereismytrain.Utility.Constants;

import java.util.HashMap;
import java.util.List;

public class Timetable_adaptor extends RecyclerView.Adapter<Timetable_adaptor.TimeLineViewHolder> {

    static final String KEY_ARRIVAL = "arrival";
    static final String KEY_DAY = "day";
    static final String KEY_DEPARTURE = "departure";
    static final String KEY_DISTANCE = "distance_str";
    static final String KEY_HALT = "halt";
    static final String KEY_PLATFORM = "platform";
    static final String KEY_STATION = "station";
    private LayoutInflater mLayoutInflater;
    SharedPreferences prefs;
    private Context mContext;

    List<HashMap<String, String>> row;
    Activity con;

    /**
     * Keeps the given list itself, not a copy. A failure while setting up is sent as an analytics
     * event and then printed.
     */
    public Timetable_adaptor(Activity con, List<HashMap<String, String>> row) {
        try {

            this.row = row;
            this.con = con;

            mLayoutInflater = (LayoutInflater) con
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            //SharedPreferences class
            prefs = this.con.getSharedPreferences("com.fensabex.railways.indianrailway.whereismytrain",
                    Context.MODE_PRIVATE);

        } catch (Exception e) {
            AppController.tracker().send(new HitBuilders.EventBuilder(Constants.CATEGORY, Constants.ACTION_EXCEPTION)
                    .setLabel("CATCH - TimeTable-adaptor - constructer - " + e.getMessage()).build());
            e.printStackTrace();

        }

    }


    @Override
    public Timetable_adaptor.TimeLineViewHolder onCreateViewHolder(
            ViewGroup parent, int viewType) {

        // The inflater is taken from the parent's context each time, replacing the one made in the
        // constructor.
        mContext = parent.getContext();
        mLayoutInflater = LayoutInflater.from(mContext);
        //getting id from xml
        View view = mLayoutInflater.inflate(R.layout.timetable_row, parent, false);
        return new TimeLineViewHolder(view, viewType);
    }


    @Override
    public void onBindViewHolder(TimeLineViewHolder TLviewHolder, int R_position) {
        TLviewHolder.station.setText(row.get(R_position).get(KEY_STATION));
        String platform = row.get(R_position).get(KEY_PLATFORM);
        // Both a Java null and the literal text "null", which org.json returns for JSON null, fall
        // back to "-".
        if (platform != null && !platform.equalsIgnoreCase("null")) {
            TLviewHolder.platform.setText(platform);
        } else {
            TLviewHolder.platform.setText("-");
        }
        // Every row must carry a distance, because it is trimmed without a null check. Exactly "0"
        // is shown as "Source".
        String dist = row.get(R_position).get(KEY_DISTANCE).trim();
        if (dist.equalsIgnoreCase("0")) {
            TLviewHolder.dist.setText("Source");
        } else {
            TLviewHolder.dist.setText(dist + " kms");
        }
        String arrival = row.get(R_position).get(KEY_ARRIVAL).trim();
        String departure = row.get(R_position).get(KEY_DEPARTURE).trim();
        // Arrival "source" and departure "destination" are matched ignoring case and shortened to
        // SRC and DST.
        if (arrival.equalsIgnoreCase("source")) {
            TLviewHolder.arr.setText("SRC");
        } else {
            TLviewHolder.arr.setText(arrival);
        }
        if (departure.equalsIgnoreCase("destination")) {
            TLviewHolder.dep.setText("DST");
        } else {
            TLviewHolder.dep.setText(departure);
        }
        String halt = row.get(R_position).get(KEY_HALT);
        if (halt != null && !halt.equalsIgnoreCase("null")) {
            // The unit is chosen from the text: "-" or anything containing "h" is shown as-is, a
            // ':' adds " hr", and anything else adds " m". Examples: "5" shows "5 m", "1:30" shows
            // "1:30 hr", and "2h" stays "2h".
            if (halt.equalsIgnoreCase("-") || halt.contains("h")) {
                TLviewHolder.halt.setText(row.get(R_position).get(KEY_HALT));
            } else if (halt.contains(":")) {
                TLviewHolder.halt.setText((row.get(R_position).get(KEY_HALT)) + " hr");
            } else {
                TLviewHolder.halt.setText((row.get(R_position).get(KEY_HALT)) + " m");
            }
        } else {
            TLviewHolder.halt.setText("-");
        }
        // Position 0 is checked first, so a one-stop list shows only the start image.
        if (R_position == 0) {
            TLviewHolder.timeline_img.setImageResource(R.drawable.route_start);
        } else if (R_position == row.size() - 1) {
            TLviewHolder.timeline_img.setImageResource(R.drawable.route_end);
        } else {
            TLviewHolder.timeline_img.setImageResource(R.drawable.route_mid);
        }


    }



    @Override
    public int getItemCount() {
        return row.size();
    }

    public class TimeLineViewHolder extends RecyclerView.ViewHolder {
        TextView station, dep, arr, platform, dist, halt;
        ImageView timeline_img;

        public TimeLineViewHolder(View itemView, int viewType) {
            super(itemView);

            station = (TextView) itemView.findViewById(R.id.station);
            arr = (TextView) itemView.findViewById(R.id.arr);
            dep = (TextView) itemView.findViewById(R.id.dep);
            halt = (TextView) itemView.findViewById(R.id.halt);
            dist = (TextView) itemView.findViewById(R.id.dist);
            platform = (TextView) itemView.findViewById(R.id.platform);
            timeline_img = (ImageView) itemView.findViewById(R.id.timeline_img);
        }
    }
}
