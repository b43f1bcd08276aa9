package com.fensabex.railways.whereismytrain.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alorma.timeline.RoundTimelineView;
import com.fensabex.railways.whereismytrain.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One row per stop of a live-status day (keys stnName, stnCode, dayCnt, journeyDate, schArrTime,
 * schDepTime, actArr, actDep, delayArr, delayDep, distance, pfNo). The row at currStnID is
 * highlighted with the pulsing pointer.
 */
public class LiveStatusListData extends BaseAdapter {

    Activity activity;
    ArrayList<HashMap<String, String>> rows;
    int currStnID;
    private LayoutInflater inflater = null;

    public LiveStatusListData(Activity activity, ArrayList<HashMap<String, String>> rows, int currStnID) {
        this.activity = activity;
        this.rows = rows;
        this.currStnID = currStnID;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.livestatus_listitem, null);
            holder = new ViewHolder();
            holder.day_ll = (LinearLayout) convertView.findViewById(R.id.day_ll);
            holder.live_status_ll = (LinearLayout) convertView.findViewById(R.id.live_status_ll);
            holder.row_ll = (LinearLayout) convertView.findViewById(R.id.row_ll);
            holder.ll_bottom_space = (LinearLayout) convertView.findViewById(R.id.ll_bottom_space);
            holder.lslv_station_name = (TextView) convertView.findViewById(R.id.lslv_station_name);
            holder.lslv_sch_arrival = (TextView) convertView.findViewById(R.id.lslv_sch_arrival);
            holder.lslv_sch_dep = (TextView) convertView.findViewById(R.id.lslv_sch_dep);
            holder.lslv_act_arrival = (TextView) convertView.findViewById(R.id.lslv_act_arrival);
            holder.lslv_act_dep = (TextView) convertView.findViewById(R.id.lslv_act_dep);
            holder.lslv_distance = (TextView) convertView.findViewById(R.id.lslv_distance);
            holder.lslv_platform = (TextView) convertView.findViewById(R.id.lslv_platform);
            holder.day = (TextView) convertView.findViewById(R.id.day);
            holder.journey_date = (TextView) convertView.findViewById(R.id.journey_date);
            holder.live_status = (TextView) convertView.findViewById(R.id.live_status);
            holder.timeline_img = (RoundTimelineView) convertView.findViewById(R.id.timeline_img);
            holder.pointer = (ImageView) convertView.findViewById(R.id.pointer);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        HashMap<String, String> row = rows.get(position);
        boolean last = position == rows.size() - 1;

        holder.timeline_img.setTimelineType(last ? 3 : 1);
        holder.ll_bottom_space.setVisibility(last ? View.VISIBLE : View.GONE);

        // The day header opens the list and every stop where the day count changes.
        String dayCnt = value(row, "dayCnt");
        if (position == 0 || !dayCnt.equals(value(rows.get(position - 1), "dayCnt"))) {
            holder.day_ll.setVisibility(View.VISIBLE);
            try {
                holder.day.setText("Day " + (Integer.parseInt(dayCnt) + 1));
            } catch (NumberFormatException e) {
                holder.day.setText("Day " + dayCnt);
            }
            holder.journey_date.setText(value(row, "journeyDate"));
        } else {
            holder.day_ll.setVisibility(View.GONE);
        }

        holder.lslv_station_name.setText(value(row, "stnName") + " - " + value(row, "stnCode"));
        holder.lslv_sch_arrival.setText(time(value(row, "schArrTime"), "SRC"));
        holder.lslv_act_arrival.setText(time(value(row, "actArr"), "SRC"));
        holder.lslv_sch_dep.setText(time(value(row, "schDepTime"), "DST"));
        holder.lslv_act_dep.setText(time(value(row, "actDep"), "DST"));
        holder.lslv_distance.setText(value(row, "distance") + " Kms");
        String pfNo = value(row, "pfNo");
        holder.lslv_platform.setText(pfNo.length() == 0 || pfNo.equals("0") ? "NA" : pfNo);

        String delay = delay(value(row, last ? "delayArr" : "delayDep"));
        if (position == currStnID) {
            try {
                holder.pointer.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.pulse));
            } catch (Exception e) {
            }
            holder.pointer.setVisibility(View.VISIBLE);
            holder.row_ll.setBackgroundColor(activity.getResources().getColor(R.color.vlightBlue));
            holder.live_status.setText(delay.length() == 0 ? "Current station" : "Current station - " + delay);
        } else {
            holder.pointer.clearAnimation();
            holder.pointer.setVisibility(View.GONE);
            holder.row_ll.setBackgroundColor(0);
            holder.live_status.setText(delay);
        }
        holder.live_status_ll.setVisibility(holder.live_status.length() == 0 ? View.GONE : View.VISIBLE);

        return convertView;
    }

    private static String value(HashMap<String, String> row, String key) {
        String v = row.get(key);
        return v == null || v.trim().equalsIgnoreCase("null") ? "" : v.trim();
    }

    private static String time(String t, String none) {
        return t.length() == 0 || t.equals("00:00") ? none : t;
    }

    /**
     * Minutes as text: "0" is on time, a negative number is early, a positive one late; anything
     * else is shown unchanged.
     */
    private static String delay(String minutes) {
        try {
            int min = Integer.parseInt(minutes);
            if (min == 0)
                return "On time";
            String hm = (Math.abs(min) >= 60 ? Math.abs(min) / 60 + " hr " : "") + Math.abs(min) % 60 + " min";
            return min < 0 ? hm + " early" : hm + " late";
        } catch (NumberFormatException e) {
            return minutes;
        }
    }

    public static class ViewHolder {
        public LinearLayout day_ll;
        public LinearLayout live_status_ll;
        public LinearLayout row_ll;
        public LinearLayout ll_bottom_space;
        public TextView live_status;
        public TextView lslv_station_name;
        public TextView lslv_sch_arrival;
        public TextView lslv_sch_dep;
        public TextView lslv_act_arrival;
        public TextView lslv_act_dep;
        public TextView lslv_distance;
        public TextView lslv_platform;
        public TextView day;
        public TextView journey_date;
        public RoundTimelineView timeline_img;
        public ImageView pointer;
    }
}
