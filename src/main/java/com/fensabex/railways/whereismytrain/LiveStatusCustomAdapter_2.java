/*
 * Renders the stations of a run as timeline rows with a smaller layout than
 * LiveStatusCustomAdapter, without a day header or distance. getView inflates
 * livestatus_listitem_2 once per recycled view, keeps its child views in a ViewHolder tag, and
 * refills them per position from rowStationData. The row flagged isCurStn pulses both its pointer
 * and its status text, is tinted, and shows the title given to the constructor. That means one
 * fixed status line is shown rather than one built per row. Time and platform placeholders are
 * mapped to SRC, DST and NA.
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

public class LiveStatusCustomAdapter_2 extends BaseAdapter {

    Activity activity;
    ArrayList<HashMap<String, String>> rowStationData;
    HashMap<String, String> rowdata;
    private static LayoutInflater inflater = null;
    /**
     * Status text for the current-station row; a blank title hides the status bar instead.
     */
    String title = "";

    /**
     * Only the list and the title are kept, and the list's size becomes getCount.
     */
    public LiveStatusCustomAdapter_2(Activity activity, ArrayList<HashMap<String, String>> rowStationData, String title) {

        this.activity = activity;

        this.rowStationData = rowStationData;
        this.title = title;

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
            convertView = inflater.inflate(R.layout.livestatus_listitem_2, null);

            viewHolder = new ViewHolder();
            viewHolder.row_ll = (LinearLayout) convertView.findViewById(R.id.row_ll);
            viewHolder.ll_bottom_space = (LinearLayout) convertView.findViewById(R.id.ll_bottom_space);
            viewHolder.live_status_ll = (LinearLayout) convertView.findViewById(R.id.live_status_ll);
            viewHolder.lslv_station_name = (TextView) convertView.findViewById(R.id.lslv_station_name);
            viewHolder.lslv_sch_arrival = (TextView) convertView.findViewById(R.id.lslv_sch_arrival);
            viewHolder.lslv_sch_dep = (TextView) convertView.findViewById(R.id.lslv_sch_dep);
            viewHolder.lslv_act_arrival = (TextView) convertView.findViewById(R.id.lslv_act_arrival);
            viewHolder.lslv_act_dep = (TextView) convertView.findViewById(R.id.lslv_act_dep);
            viewHolder.lslv_platform = (TextView) convertView.findViewById(R.id.lslv_platform);
            viewHolder.live_status = (TextView) convertView.findViewById(R.id.live_status);
            viewHolder.timeline_img = (RoundTimelineView) convertView.findViewById(R.id.timeline_img);
            viewHolder.pointer = (ImageView) convertView.findViewById(R.id.pointer);

            // The holder is stored as the tag so a recycled view skips the findViewById calls.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        // With no station rows every text falls back to a dash.
        if (rowStationData.size() <= 0) {

            viewHolder.lslv_station_name.setText("-");
            viewHolder.lslv_sch_arrival.setText("-");
            viewHolder.lslv_sch_dep.setText("-");
            viewHolder.lslv_act_arrival.setText("-");
            viewHolder.lslv_act_dep.setText("-");
            viewHolder.lslv_platform.setText("-");
        } else {


            // There are three timeline shapes: position 0 gets type 0, the last position gets type
            // 3 with the bottom spacer, and any other row gets type 1. A one-row list takes the
            // position 0 branch, so its only row gets type 0 and no spacer.
            if (position == 0) {
                viewHolder.timeline_img.setTimelineType(0);
                viewHolder.ll_bottom_space.setVisibility(View.GONE);
            } else {
                if (position == rowStationData.size() - 1) {
                    viewHolder.timeline_img.setTimelineType(3);
                    viewHolder.ll_bottom_space.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.timeline_img.setTimelineType(1);
                    viewHolder.ll_bottom_space.setVisibility(View.GONE);
                }

            }


            // A match ignores case; any failure while starting the pulse on the pointer or the
            // status text is swallowed.
            if (rowStationData.get(position).get("isCurStn").equalsIgnoreCase("true")) {
                try {
                    viewHolder.pointer.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.pulse));
                    viewHolder.live_status.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.pulse));

                } catch (Exception e) {

                }
                viewHolder.pointer.setVisibility(View.VISIBLE);
                viewHolder.row_ll.setBackgroundColor(activity.getResources().getColor(R.color.vlightBlue));

                // A title made only of whitespace counts as empty, so "  " hides the status bar.
                if (title.trim().equalsIgnoreCase("")) {
                    viewHolder.live_status_ll.setVisibility(View.GONE);
                } else {
                    viewHolder.live_status_ll.setVisibility(View.VISIBLE);
                    viewHolder.live_status.setText(title);
                }

            } else {
                // Resets what a recycled current-station row may have left: the status bar, the
                // pointer pulse and the tint.
                viewHolder.live_status_ll.setVisibility(View.GONE);
                try {
                    viewHolder.pointer.clearAnimation();

                } catch (Exception e) {

                }
                viewHolder.pointer.setVisibility(View.GONE);
                viewHolder.row_ll.setBackgroundColor(Color.TRANSPARENT);


            }
            viewHolder.lslv_station_name.setText(String.valueOf(rowStationData.get(position).get("stnName")));
            // String.valueOf turns a missing key into the text "null", which is trimmed before the
            // placeholder checks.
            String schArrTime = String.valueOf(rowStationData.get(position).get("schArrTime")).trim();
            String schDepTime = String.valueOf(rowStationData.get(position).get("schDepTime")).trim();
            String actArr = String.valueOf(rowStationData.get(position).get("actArr")).trim();
            String actDep = String.valueOf(rowStationData.get(position).get("actDep")).trim();
            // "00:00" or "null" becomes SRC for an arrival and DST for a departure; otherwise the
            // untrimmed original is shown.
            if (schArrTime.equalsIgnoreCase("00:00") || schArrTime.equalsIgnoreCase("null")) {
                viewHolder.lslv_sch_arrival.setText("SRC");
            } else {
                viewHolder.lslv_sch_arrival.setText(String.valueOf(rowStationData.get(position).get("schArrTime")));
            }

            if (schDepTime.equalsIgnoreCase("00:00") || schDepTime.equalsIgnoreCase("null")) {
                viewHolder.lslv_sch_dep.setText("DST");
            } else {
                viewHolder.lslv_sch_dep.setText(String.valueOf(rowStationData.get(position).get("schDepTime")));
            }

            // Actual times use the same SRC and DST mapping as the scheduled ones.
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


            // A platform of "0" or a missing value shows "NA".
            String platformNo = String.valueOf(rowStationData.get(position).get("pfNo")).trim();
            if (platformNo.equalsIgnoreCase("0") || platformNo.equalsIgnoreCase("null")) {
                viewHolder.lslv_platform.setText("NA");
            } else {
                viewHolder.lslv_platform.setText(platformNo);
            }


        }
        return convertView;
    }

    /**
     * Cache of one row's child views, filled once when the row is inflated.
     */
    public static class ViewHolder {
        public LinearLayout row_ll;
        public LinearLayout ll_bottom_space;
        public LinearLayout live_status_ll;
        public TextView live_status;
        public TextView lslv_station_name;
        public TextView lslv_sch_arrival;
        public TextView lslv_sch_dep;
        public TextView lslv_act_arrival;
        public TextView lslv_act_dep;
        public TextView lslv_platform;
        public RoundTimelineView timeline_img;
        public ImageView pointer;
    }

}
