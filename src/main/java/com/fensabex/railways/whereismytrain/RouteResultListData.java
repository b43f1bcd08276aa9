/*
 * Binds the stop maps built by RouteResult to routeresult_row views for its ListView. Each call to
 * getView reuses a cached ViewHolder and formats one stop. It sets a day header when the row marks
 * a new day, a different timeline type for the last stop, SRC and DST markers, a distance with a
 * KM suffix, and the platform or "-".
 */
package com.fensabex.railways.whereismytrain;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alorma.timeline.RoundTimelineView;

import java.util.HashMap;
import java.util.List;

public class RouteResultListData extends BaseAdapter {
    Activity con;
    private static LayoutInflater inflater = null;
    /**
     * The caller's own list; getCount and getView read it on every call.
     */
    List<HashMap<String,String >> row;
    final static String KEY_STATION="station";
    final static String KEY_ARRIVAL="arrival";
    final static String KEY_DEPARTURE="departure";
    final static String KEY_HALT="halt";
    final static String KEY_PLATFORM="platform";
    final static String KEY_DISTANCE="distance_str";
    final static String KEY_DAY="day";
    /**
     * These must equal RouteResult's keys; getView also reads "day" and "day_pointer" as literal
     * strings.
     */
    final static String KEY_DAY_POINTER="day_pointer";

    SharedPreferences prefs;
    public RouteResultListData(Activity con, List<HashMap<String,String >> row) {
        this.row=row;
        this.con = con;
        prefs=con.getSharedPreferences("com.fensabex.railways.indianrailway.whereismytrain", Context.MODE_PRIVATE);
    }

    public int getCount() {
        return row.size();
    }

    /**
     * Returns the position, not the row map, so callers of getItem get an Integer.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates and caches child views only when the ListView passes no recycled view. Otherwise it
     * reuses the holder stored in the view's tag.
     */
    public View getView(final int position, View vi, ViewGroup parent) {
        ViewHolder holder = null;


        if (vi == null) {
            inflater = (LayoutInflater) con
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = inflater.inflate(R.layout.routeresult_row, null);

            holder = new ViewHolder();
            holder.day_ll=(LinearLayout)vi.findViewById(R.id.day_ll);
            holder.station = (TextView) vi.findViewById(R.id.station);
            holder.arr = (TextView) vi.findViewById(R.id.arr);
            holder.dep = (TextView) vi.findViewById(R.id.dep);
            holder.halt = (TextView) vi.findViewById(R.id.halt);
            holder.dist = (TextView) vi.findViewById(R.id.dist);
            holder.days = (TextView) vi.findViewById(R.id.days);

            holder.timeline_img = (RoundTimelineView) vi.findViewById(R.id.timeline_img);
            // set tag
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }
        if (row.size() > 0) {
            // Every row must hold a numeric day, or parseInt throws out of getView.
            int day= Integer.parseInt(row.get(position).get("day").trim());


            holder.days.setText("Day "+String.valueOf(day));

            // The day header is shown only on rows marked "show", which is the first stop of each
            // day.
            if(row.get(position).get("day_pointer").trim().equalsIgnoreCase("show"))
                holder.day_ll.setVisibility(View.VISIBLE);

            else
                holder.day_ll.setVisibility(View.GONE);


            // Only the last stop gets timeline type 3; every other stop gets type 1.
            if(position==row.size()-1)
                holder.timeline_img.setTimelineType(3);

            else
                holder.timeline_img.setTimelineType(1);


            // The literal words Source and Destination, in any case, are shortened to SRC and DST.
            if (row.get(position).get(KEY_ARRIVAL).trim().equalsIgnoreCase("Source"))
                holder.arr.setText("SRC");
            else
                holder.arr.setText(row.get(position).get(KEY_ARRIVAL).trim());

            if (row.get(position).get(KEY_DEPARTURE).trim().equalsIgnoreCase("Destination"))
                holder.dep.setText("DST");
            else
                holder.dep.setText(row.get(position).get(KEY_DEPARTURE).trim());

            String halt=row.get(position).get(KEY_HALT).trim();

            // Each non-ASCII character in the station name becomes a space.
            holder.station.setText(row.get(position).get(KEY_STATION).replaceAll("[^\\p{ASCII}]"," "));
            // A distance without "KM" or "km" gets the suffix, so "120" shows as "120 KM", while
            // "120 km" is shown as is.
            if(!row.get(position).get(KEY_DISTANCE).trim().contains("KM") && !row.get(position).get(KEY_DISTANCE).trim().contains("km")){
                holder.dist.setText(row.get(position).get(KEY_DISTANCE).trim()+" KM");
            }else{
                holder.dist.setText(row.get(position).get(KEY_DISTANCE).trim());
            }

            String platform=row.get(position).get(KEY_PLATFORM).trim();
            // The text "null", in any case, is shown as "-". Offline rows already carry "-". The
            // platform goes into the halt view.
            if(platform != null && !platform.equalsIgnoreCase("null")){
                holder.halt.setText(row.get(position).get(KEY_PLATFORM).trim());

            }else{
                holder.halt.setText("-");
            }


        }
        return vi;
    }

    public static class  ViewHolder{
        LinearLayout day_ll;
        TextView station,arr,dep,halt,platform,dist,days;
        RoundTimelineView timeline_img;

    }
}
