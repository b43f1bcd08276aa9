/*
 * Feeds a list with one row per station of a train run, taken from rowStationData, while rowdata
 * holds train-wide values such as the departed flag. getView inflates a row layout once, caches
 * its child views in a ViewHolder stored as the view's tag, and on every call resets each widget
 * from the station map at that position. The row flagged as current station gets a pulsing
 * pointer, a tinted background and a status line, and every other row has those cleared. Clearing
 * matters because recycled views keep whatever an earlier position set. Placeholder times and
 * platforms are shown as SRC, DST or NA.
 */
package com.fensabex.railways.whereismytrain;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alorma.timeline.RoundTimelineView;

import java.util.ArrayList;
import java.util.HashMap;

public class LiveStatusCustomAdapter extends BaseAdapter {

    Activity activity;
    ArrayList<HashMap<String, String>> rowStationData;
    HashMap<String, String> rowdata;
    /**
     * Static, so one inflater is shared by every instance of this adapter; it is fetched again
     * each time a row is inflated.
     */
    private static LayoutInflater inflater = null;

    /**
     * The adapter keeps the given map and list as they are; the list's size becomes getCount, so
     * rowStationData must not be null.
     */
    public LiveStatusCustomAdapter(Activity activity, HashMap<String, String> rowdata, ArrayList<HashMap<String, String>> rowStationData) {

        this.activity = activity;
        this.rowdata = rowdata;
        this.rowStationData = rowStationData;

    }

    @Override
    public int getCount() {
        return rowStationData.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns no item; getView reads rowStationData by position itself.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup collection) {
        final ViewHolder viewHolder;
        if (convertView == null) {

            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent means the root layout parameters of the row layout are
            // not applied from a parent.
            convertView = inflater.inflate(R.layout.livestatus_listitem, null);

            viewHolder = new ViewHolder();
            viewHolder.day_ll = (LinearLayout) convertView.findViewById(R.id.day_ll);
            viewHolder.live_status_ll = (LinearLayout) convertView.findViewById(R.id.live_status_ll);
            viewHolder.row_ll = (LinearLayout) convertView.findViewById(R.id.row_ll);
            viewHolder.ll_bottom_space = (LinearLayout) convertView.findViewById(R.id.ll_bottom_space);
            viewHolder.lslv_station_name = (TextView) convertView.findViewById(R.id.lslv_station_name);
            viewHolder.lslv_sch_arrival = (TextView) convertView.findViewById(R.id.lslv_sch_arrival);
            viewHolder.lslv_sch_dep = (TextView) convertView.findViewById(R.id.lslv_sch_dep);
            viewHolder.lslv_act_arrival = (TextView) convertView.findViewById(R.id.lslv_act_arrival);
            viewHolder.lslv_act_dep = (TextView) convertView.findViewById(R.id.lslv_act_dep);
            viewHolder.lslv_distance = (TextView) convertView.findViewById(R.id.lslv_distance);
            viewHolder.lslv_platform = (TextView) convertView.findViewById(R.id.lslv_platform);
            viewHolder.day = (TextView) convertView.findViewById(R.id.day);
            viewHolder.journey_date = (TextView) convertView.findViewById(R.id.journey_date);
            viewHolder.live_status = (TextView) convertView.findViewById(R.id.live_status);
            viewHolder.timeline_img = (RoundTimelineView) convertView.findViewById(R.id.timeline_img);
            viewHolder.pointer = (ImageView) convertView.findViewById(R.id.pointer);

            // The holder rides on the view as its tag, so a recycled view reaches its widgets
            // through getTag without another findViewById.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        // With no station rows the row falls back to dashes and hides both the day header and the
        // status bar.
        if (rowStationData.size() <= 0) {
            viewHolder.day_ll.setVisibility(View.GONE);
            viewHolder.live_status_ll.setVisibility(View.GONE);
            viewHolder.lslv_station_name.setText("-");
            viewHolder.lslv_sch_arrival.setText("-");
            viewHolder.lslv_sch_dep.setText("-");
            viewHolder.lslv_act_arrival.setText("-");
            viewHolder.lslv_act_dep.setText("-");
            viewHolder.lslv_distance.setText("-");
            viewHolder.lslv_platform.setText("-");


        } else {


            // The last station gets timeline type 3 and a visible bottom spacer, and every other
            // row gets type 1 with the spacer hidden. Both values are set on each call because a
            // recycled row may have been the last one before.
            if (position == rowStationData.size() - 1) {
                viewHolder.timeline_img.setTimelineType(3);
                viewHolder.ll_bottom_space.setVisibility(View.VISIBLE);
            } else {
                viewHolder.timeline_img.setTimelineType(1);
                viewHolder.ll_bottom_space.setVisibility(View.GONE);
            }

            // dayCnt is zero-based: "0" shows "Day 1" and "2" shows "Day 3"; a non-numeric or
            // missing value makes Integer.parseInt throw.
            viewHolder.day.setText("Day " + String.valueOf((Integer.parseInt(rowStationData.get(position).get("dayCnt")) + 1)));
            viewHolder.journey_date.setText(String.valueOf(rowStationData.get(position).get("journeyDate")));
            // Only rows whose dayDisplay equals "show", ignoring case, reveal the day header with
            // its journey date.
            if (rowStationData.get(position).get("dayDisplay").equalsIgnoreCase("show")) {
                viewHolder.day_ll.setVisibility(View.VISIBLE);
            } else {
                viewHolder.day_ll.setVisibility(View.GONE);
            }
            // The key isCurStn is read with equalsIgnoreCase("true"), so every row map has to
            // contain it.
            if (rowStationData.get(position).get("isCurStn").equalsIgnoreCase("true")) {
                // Animation failures are swallowed so the row still renders.
                try {
                    viewHolder.pointer.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.pulse));

                } catch (Exception e) {

                }
                viewHolder.pointer.setVisibility(View.VISIBLE);
                // For the status text, the last position always reads "Destination Reached".
                // Otherwise the train-wide departed flag picks "Departed from X" or "Currently on
                // X", with X taken from this row's stnName.
                String isDeparted = rowdata.get("departed");
                String live_status = "";
                if (position == rowStationData.size() - 1) {

                    live_status = "Destination Reached";
                } else {
                    if (isDeparted.equalsIgnoreCase("true")) {
                        live_status = "Departed from " + String.valueOf(rowStationData.get(position).get("stnName"));
                    } else {
                        live_status = "Currently on " + String.valueOf(rowStationData.get(position).get("stnName"));
                    }
                }
                viewHolder.live_status_ll.setVisibility(View.VISIBLE);
                viewHolder.live_status.setText(live_status);
                viewHolder.row_ll.setBackgroundColor(activity.getResources().getColor(R.color.vlightBlue));


            } else {
                // Undoes what a recycled current-station row may have left: the pulse, the
                // pointer, the status bar and text, and the tint.
                try {
                    viewHolder.pointer.clearAnimation();

                } catch (Exception e) {

                }
                viewHolder.pointer.setVisibility(View.GONE);
                viewHolder.live_status_ll.setVisibility(View.GONE);
                viewHolder.live_status.setText("");
                viewHolder.row_ll.setBackgroundColor(Color.TRANSPARENT);


            }
            viewHolder.lslv_station_name.setText(String.valueOf(rowStationData.get(position).get("stnName")));
            // Each value goes through String.valueOf, so a missing key becomes the text "null"; it
            // is then trimmed for the checks below.
            String schArrTime = String.valueOf(rowStationData.get(position).get("schArrTime")).trim();
            String schDepTime = String.valueOf(rowStationData.get(position).get("schDepTime")).trim();
            String actArr = String.valueOf(rowStationData.get(position).get("actArr")).trim();
            String actDep = String.valueOf(rowStationData.get(position).get("actDep")).trim();
            // A scheduled arrival of "00:00" or "null" marks the origin and shows SRC. The else
            // branch shows the untrimmed original, so " 10:15" keeps its space.
            if (schArrTime.equalsIgnoreCase("00:00") || schArrTime.equalsIgnoreCase("null")) {
                viewHolder.lslv_sch_arrival.setText("SRC");
            } else {
                viewHolder.lslv_sch_arrival.setText(String.valueOf(rowStationData.get(position).get("schArrTime")));
            }

            // A scheduled departure of "00:00" or "null" shows DST for the final stop.
            if (schDepTime.equalsIgnoreCase("00:00") || schDepTime.equalsIgnoreCase("null")) {
                viewHolder.lslv_sch_dep.setText("DST");
            } else {
                viewHolder.lslv_sch_dep.setText(String.valueOf(rowStationData.get(position).get("schDepTime")));
            }

            // Actual times follow the same rule: SRC for a blank arrival and DST for a blank
            // departure.
            if (actArr.equalsIgnoreCase("00:00") || actArr.equalsIgnoreCase("null")) {
                viewHolder.lslv_act_arrival.setText("SRC");
            } else {
                viewHolder.lslv_act_arrival.setText(String.valueOf(rowStationData.get(position).get("actArr")));
            }
            if (actDep.equalsIgnoreCase("00:00") || actDep.equalsIgnoreCase("null")) {
                viewHolder.lslv_act_dep.setText("DST");
            } else {
                viewHolder.lslv_act_dep.setText(String.valueOf(rowStationData.get(position).get("actDep")));
            }

            // The distance is shown as given with " Kms" appended, so "412" becomes "412 Kms".
            viewHolder.lslv_distance.setText(String.valueOf(rowStationData.get(position).get("distance") + " Kms"));

            String platformNo = String.valueOf(rowStationData.get(position).get("pfNo")).trim();
            // A platform of "0" or a missing value shows "NA"; otherwise the trimmed number is
            // shown.
            if (platformNo.equalsIgnoreCase("0") || platformNo.equalsIgnoreCase("null")) {
                viewHolder.lslv_platform.setText("NA");
            } else {
                viewHolder.lslv_platform.setText(platformNo);
            }

        }
        return convertView;
    }

    /**
     * Plain cache of one row's child views, filled once per inflated row.
     */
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
