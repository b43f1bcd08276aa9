/*
 * Binds a list of train search results to expandable rows, one row per map in row, with that row's
 * fare strings taken from fares at the same position. getView fills each row from string keys:
 * "green" flags colour the weekday dots and reveal class rows, and the header toggles a collapsed
 * detail section. The live-status, route, seat and current-availability buttons copy the row's
 * train data into a private SharedPreferences file before opening another activity or a query
 * dialog, so the selection is left in that shared state when the next screen opens. row and fares
 * must stay index-aligned, since both are read with the same position.
 */
package com.fensabex.railways.whereismytrain;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class FindTrainResultListData extends BaseAdapter {

    LayoutInflater inflater;
    /**
     * One map per result row, keyed by the KEY_ constants below; a key read in getView that is
     * absent yields null, and the following equals or concat call throws.
     */
    List<HashMap<String,String>>row;
    Context context;
    FragmentManager fragmentManager;
    ImageView  thumb_image;
    List<Integer> imgid;
    /**
     * Fare strings per row, indexed like row; the inner list follows the fixed class order
     * described in getView and may hold fewer than eight entries.
     */
    ArrayList<ArrayList<String>> fares;
    /**
     * Private preferences file used as a hand-off area: the click listeners write the selected
     * train's fields here and commit them before opening the next screen.
     */
    SharedPreferences prefs;
    // keys of the row maps
    static final String KEY_TIME = "time";
    static final String KEY_DEP = "departure";
    static final String KEY_ARR = "arrivel";
    /**
     * Per-class flags; only the exact value "green" makes that class's fare row visible.
     */
    static final String KEY_CC_COLOR = "color_cc";
    static final String KEY_FC_COLOR = "color_fc";
    static final String KEY_SL_COLOR = "color_sl";
    static final String KEY_2S_COLOR = "color_2s";
    static final String KEY_1A_COLOR = "color_1a";
    static final String KEY_2A_COLOR = "color_2a";
    static final String KEY_3A_COLOR = "color_3a";
    static final String KEY_3E_COLOR = "color_3e";

    /**
     * Per-weekday flags; "green" paints that day's dot green and any other value paints it red.
     */
    static final String KEY_MON_COLOR = "Mon";
    static final String KEY_TUE_COLOR = "Tue";
    static final String KEY_WED_COLOR = "Wed";
    static final String KEY_THU_COLOR = "Thu";
    static final String KEY_FRI_COLOR = "Fri";
    static final String KEY_SUT_COLOR = "Sat";
    static final String KEY_SUN_COLOR = "Sun";

    static final String KEY_DISTANCE  ="distance_str";

    static final String KEY_SPEED = "speed";
    static final String KEY_PANTRY = "pantry";
    static final String KEY_TRA = "travel";
    static final String KEY_TRAIN_CODE = "traincode";
    static final String KEY_TRAIN_SRCCODE = "srccode";
    static final String KEY_TRAIN_DSTCODE = "dstcode";
    static final String KEY_STATION = "stationname";

    /**
     * Day and month of the search, copied to preferences under "day" and "month" by the
     * availability buttons.
     */
    static final String KEY_DATE = "date";
    static final String KEY_MONTH = "month";


    public  FindTrainResultListData(Context context, List<HashMap<String,String>>row, ArrayList<ArrayList<String>> fares, FragmentManager fragmentManager)
    {

        // The four plain fields are assigned before the context calls that can throw; an exception
        // is only printed, so inflater or prefs stays null if getSystemService or
        // getSharedPreferences fails.
        try {

            	this.row = row;
            	this.context = context;
                this.fares = fares;
                this.fragmentManager = fragmentManager;
            	inflater = (LayoutInflater) this.context

                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            	prefs = this.context.getSharedPreferences(

                    "com.fensabex.railways.indianrailway.whereismytrain", Context.MODE_PRIVATE);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }
    @Override
    public int getCount() {
        // The row count drives the list; fares is read with the same positions, so it needs at
        // least this many entries.
        return row.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed as an Integer, not the row map.
        return position;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    /**
     * Caches the four views that the header toggle and the pantry icon need, stored as the row
     * view's tag so a recycled view skips these lookups; the remaining views are looked up again
     * on every bind.
     */
    public static class ViewHolder{
        public LinearLayout header_ll;
        public LinearLayout expandable_ll;
        public ImageView arrow;
        ImageView pantry;
    }



    /**
     * A missing key throws inside the try. The outer catch then returns the
     * view with only the steps before the failure applied, so a recycled view can keep values from
     * its last row.
     */
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

       View rowView = convertView;

        try {

            final ViewHolder holder;
            // convertView is null only when the list has no view to recycle; then the layout is
            // inflated and a new holder stored as its tag, otherwise the holder from an earlier
            // bind is reused.
            if (rowView == null) {

                // Inflated with a null parent, so layout parameters on the layout's root are not
                // resolved against the list.
                rowView = inflater.inflate(R.layout.flight_recycler_view, null);

                holder = new ViewHolder();

                holder.pantry = (ImageView) rowView.findViewById(R.id.pantry);

                holder.header_ll = (LinearLayout) rowView.findViewById(R.id.header_ll);

                holder.expandable_ll = (LinearLayout) rowView.findViewById(R.id.expandable_ll);

                holder.arrow = (ImageView) rowView.findViewById(R.id.arrow);

                rowView.setTag(holder);

            } else {

                holder = (ViewHolder) rowView.getTag();
            }

                // Every bind starts collapsed with the down arrow, so a recycled view never
                // carries over the expanded state of the row it showed before.
                holder.expandable_ll.setVisibility(View.GONE);

                holder.arrow.setImageResource(R.drawable.down);
                try {
                    // Animation failures are ignored; the arrow image is already set, so only the
                    // animation is lost.
                    holder.arrow.startAnimation(AnimationUtils.loadAnimation(context, R.anim.arrowdown));
                } catch (Exception e) {
                }

                // The listener is replaced on each bind and closes over this holder, so toggling
                // acts on the views of the row being shown. The current visibility picks the
                // direction: GONE expands with the up arrow, VISIBLE collapses with the down
                // arrow.
                holder.header_ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (holder.expandable_ll.getVisibility() == View.GONE) {
                            holder.expandable_ll.setVisibility(View.VISIBLE);
                            holder.arrow.setImageResource(R.drawable.up);
                            try {
                                holder.arrow.startAnimation(AnimationUtils.loadAnimation(context, R.anim.arrowup));
                            } catch (Exception e) {
                            }
                        } else if (holder.expandable_ll.getVisibility() == View.VISIBLE) {
                            holder.expandable_ll.setVisibility(View.GONE);
                            holder.arrow.setImageResource(R.drawable.down);
                            try {
                                holder.arrow.startAnimation(AnimationUtils.loadAnimation(context, R.anim.arrowdown));
                            } catch (Exception e) {
                            }
                        }
                    }
                });

                final LinearLayout dts_ll = (LinearLayout) rowView.findViewById(R.id.dts_ll);
                final LinearLayout fare_ll = (LinearLayout) rowView.findViewById(R.id.fare_ll);
                final TextView trainname = (TextView) rowView.findViewById(R.id.trainname);
                final TextView mon = (TextView) rowView.findViewById(R.id.mon);
                final TextView tue = (TextView) rowView.findViewById(R.id.tue);
                final TextView wed = (TextView) rowView.findViewById(R.id.wed);
                final TextView thu = (TextView) rowView.findViewById(R.id.thu);
                final TextView fri = (TextView) rowView.findViewById(R.id.fri);
                final TextView sat = (TextView) rowView.findViewById(R.id.sat);
                final TextView sun = (TextView) rowView.findViewById(R.id.sun);
                final TextView dep = (TextView) rowView.findViewById(R.id.dep);
                final TextView arr = (TextView) rowView.findViewById(R.id.arr);
                final TextView arr_code = (TextView) rowView.findViewById(R.id.arr_code);
                final TextView dep_code = (TextView) rowView.findViewById(R.id.dep_code);
                final TextView liveStatus = (TextView) rowView.findViewById(R.id.Live_Status);
                final TextView route = (TextView) rowView.findViewById(R.id.route);
                final TextView seat_availablity = (TextView) rowView.findViewById(R.id.seat_availablity);
                final TextView current_availablity = (TextView) rowView.findViewById(R.id.current_availablity);


                final TextView fare_1A = (TextView) rowView.findViewById(R.id.fare_1A);
                final TextView fare_2A = (TextView) rowView.findViewById(R.id.fare_2A);
                final TextView fare_3a = (TextView) rowView.findViewById(R.id.fare_3a);
                final TextView fare_3e = (TextView) rowView.findViewById(R.id.fare_3e);
                final TextView fare_cc = (TextView) rowView.findViewById(R.id.fare_cc);
                final TextView fare_fc = (TextView) rowView.findViewById(R.id.fare_fc);
                final TextView fare_sl = (TextView) rowView.findViewById(R.id.fare_sl);
                final TextView fare_2s = (TextView) rowView.findViewById(R.id.fare_2s);


                final TextView speed = (TextView) rowView.findViewById(R.id.speed);
                final TextView distance = (TextView) rowView.findViewById(R.id.distance);

                final TextView time = (TextView) rowView.findViewById(R.id.time);


                final LinearLayout fare_1A_ll = (LinearLayout) rowView.findViewById(R.id.fare_1A_ll);
                final LinearLayout fare_2A_ll = (LinearLayout) rowView.findViewById(R.id.fare_2A_ll);
                final LinearLayout fare_3A_ll = (LinearLayout) rowView.findViewById(R.id.fare_3A_ll);
                final LinearLayout fare_3e_ll = (LinearLayout) rowView.findViewById(R.id.fare_3e_ll);
                final LinearLayout fare_cc_ll = (LinearLayout) rowView.findViewById(R.id.fare_cc_ll);
                final LinearLayout fare_fc_ll = (LinearLayout) rowView.findViewById(R.id.fare_fc_ll);
                final LinearLayout fare_sl_ll = (LinearLayout) rowView.findViewById(R.id.fare_sl_ll);
                final LinearLayout fare_2s_ll = (LinearLayout) rowView.findViewById(R.id.fare_2s_ll);

                // All class rows are hidden first and shown again only for green flags below,
                // because a recycled view may still show the classes of an earlier train.
                fare_1A_ll.setVisibility(View.GONE);
                fare_2A_ll.setVisibility(View.GONE);
                fare_3A_ll.setVisibility(View.GONE);
                fare_3e_ll.setVisibility(View.GONE);
                fare_cc_ll.setVisibility(View.GONE);
                fare_fc_ll.setVisibility(View.GONE);
                fare_sl_ll.setVisibility(View.GONE);
                fare_2s_ll.setVisibility(View.GONE);


                // Listeners capture this bind's final position; rebinding a recycled view replaces
                // them, so a click always uses the row currently displayed.
                liveStatus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent i = new Intent(context, LiveStatus.class);

                        // The train code is stored in preferences under "src5" and also passed as
                        // the intent extra of the same name; commit writes synchronously before
                        // the activity starts.
                        prefs.edit().putString("src5", row.get(position).get(KEY_TRAIN_CODE)).commit();

                        i.putExtra("src5", row.get(position).get(KEY_TRAIN_CODE));

                        context.startActivity(i);
                    }
                });

                route.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent routeIntent = new Intent(context, RouteResult.class);

                        // Stores name and code joined by a hyphen, for example stationname "ABC
                        // Express" and traincode "12345" give "ABC Express-12345"; no intent extra
                        // is added, so this preference is the only place the selection is left.
                        prefs.edit().putString("traincode", row.get(position).get(KEY_STATION) + "-" + row.get(position).get(KEY_TRAIN_CODE)).commit();

                        context.startActivity(routeIntent);
                    }
                });

                // Writes this row's source, destination, code, name, day and month plus withclass
                // "no" and tag "seat", then shows the class query dialog; the current-availability
                // button does the same with tag "current", its only difference.
                seat_availablity.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onClick(View v) {

                        try {

                            // Each key is committed on its own, and all writes finish before the
                            // dialog is shown; any exception is swallowed, so a failure leaves the
                            // click without visible effect.
                            prefs.edit().putString("srccode", row.get(position).get(KEY_TRAIN_SRCCODE)).commit();
                            prefs.edit().putString("dstcode", row.get(position).get(KEY_TRAIN_DSTCODE)).commit();
                            prefs.edit().putString("traincode", row.get(position).get(KEY_TRAIN_CODE)).commit();
                            prefs.edit().putString("trainname", row.get(position).get(KEY_STATION)).commit();
                            prefs.edit().putString("day", row.get(position).get(KEY_DATE)).commit();
                            prefs.edit().putString("month", row.get(position).get(KEY_MONTH)).commit();
                            prefs.edit().putString("withclass", "no").commit();
                            prefs.edit().putString("tag","seat").commit();
                            DialogFragmentSeatQueryWithClass.newInstance(context).show(fragmentManager, "Sample Fragment");

                        } catch (Exception e) {
                        }
                    }
                }); // on click Seat Availablity Button


                current_availablity.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onClick(View v) {

                        try {

                            prefs.edit().putString("srccode", row.get(position).get(KEY_TRAIN_SRCCODE)).commit();
                            prefs.edit().putString("dstcode", row.get(position).get(KEY_TRAIN_DSTCODE)).commit();
                            prefs.edit().putString("traincode", row.get(position).get(KEY_TRAIN_CODE)).commit();
                            prefs.edit().putString("trainname", row.get(position).get(KEY_STATION)).commit();
                            prefs.edit().putString("day", row.get(position).get(KEY_DATE)).commit();
                            prefs.edit().putString("month", row.get(position).get(KEY_MONTH)).commit();
                            prefs.edit().putString("withclass", "no").commit();
                            prefs.edit().putString("tag", "current").commit();
                            DialogFragmentSeatQueryWithClass.newInstance(context).show(fragmentManager, "Sample Fragment");

                        } catch (Exception e) {
                        }
                    }
                });


                trainname.setText(row.get(position).get(KEY_STATION) + " - " + row.get(position).get(KEY_TRAIN_CODE));

                // Matching is exact, so a value such as "Green" or "" gives the red dot.
                if (row.get(position).get(KEY_MON_COLOR).equals("green")) {

                    mon.setBackgroundResource(R.drawable.ovel_green);

                } else {

                    mon.setBackgroundResource(R.drawable.ovel_red);

                }

                if (row.get(position).get(KEY_TUE_COLOR).equals("green")) {

                    tue.setBackgroundResource(R.drawable.ovel_green);

                } else {

                    tue.setBackgroundResource(R.drawable.ovel_red);

                }

                if (row.get(position).get(KEY_WED_COLOR).equals("green")) {

                    wed.setBackgroundResource(R.drawable.ovel_green);

                } else {

                    wed.setBackgroundResource(R.drawable.ovel_red);

                }

                if (row.get(position).get(KEY_THU_COLOR).equals("green")) {

                    thu.setBackgroundResource(R.drawable.ovel_green);

                } else {

                    thu.setBackgroundResource(R.drawable.ovel_red);

                }

                if (row.get(position).get(KEY_FRI_COLOR).equals("green")) {

                    fri.setBackgroundResource(R.drawable.ovel_green);

                } else {

                    fri.setBackgroundResource(R.drawable.ovel_red);

                }

                if (row.get(position).get(KEY_SUT_COLOR).equals("green")) {

                    sat.setBackgroundResource(R.drawable.ovel_green);

                } else {

                    sat.setBackgroundResource(R.drawable.ovel_red);
                }

                if (row.get(position).get(KEY_SUN_COLOR).equals("green")) {

                    sun.setBackgroundResource(R.drawable.ovel_green);

                } else {

                    sun.setBackgroundResource(R.drawable.ovel_red);

                }

                // Any value other than "green" leaves the class row hidden by the reset above.
                if (row.get(position).get(KEY_1A_COLOR).equals("green")) {

                    fare_1A_ll.setVisibility(View.VISIBLE);

                }

                if (row.get(position).get(KEY_2A_COLOR).equals("green")) {

                    fare_2A_ll.setVisibility(View.VISIBLE);
                }

                if (row.get(position).get(KEY_3A_COLOR).equals("green")) {

                    fare_3A_ll.setVisibility(View.VISIBLE);

                }

                if (row.get(position).get(KEY_3E_COLOR).equals("green")) {

                    fare_3e_ll.setVisibility(View.VISIBLE);

                }

                if (row.get(position).get(KEY_CC_COLOR).equals("green")) {

                    fare_cc_ll.setVisibility(View.VISIBLE);

                }
                if (row.get(position).get(KEY_FC_COLOR).equals("green")) {

                    fare_fc_ll.setVisibility(View.VISIBLE);

                }

                if (row.get(position).get(KEY_SL_COLOR).equals("green")) {

                    fare_sl_ll.setVisibility(View.VISIBLE);

                }
                if (row.get(position).get(KEY_2S_COLOR).equals("green")) {

                    fare_2s_ll.setVisibility(View.VISIBLE);

                }

                // hide the fare and details sections when there is nothing to show
                if (fares.get(position).size() == 0 || fares.get(position) == null || (fares.get(position).isEmpty() && row.get(position).get(KEY_SPEED).equals("") && row.get(position).get(KEY_DISTANCE).equals("") && row.get(position).get(KEY_TIME).equals("") && row.get(position).get(KEY_PANTRY).equals(""))) {

                    // The check above also hides both sections when the fares list is empty.
                    fare_ll.setVisibility(View.GONE);

                    dts_ll.setVisibility(View.GONE);

                } else {

                    // Reached whenever the fares list has at least one entry, even if speed,
                    // distance, time and pantry are all empty.
                    fare_ll.setVisibility(View.VISIBLE);

                    dts_ll.setVisibility(View.VISIBLE);

                }


                // Each fares list holds its entries in this fixed order: 0 1A, 1 2A, 2 3A, 3 CC,
                // 4 FC, 5 SL, 6 2S, 7 3E. 3E is last even though its row is laid out fourth. A
                // slot past the end of a shorter list shows a blank fare.
                ArrayList<String> fare = new ArrayList<String>(fares.get(position));
                // Appending eight blanks guarantees that indexes 0 to 7 exist: a three-entry list
                // becomes eleven long, so get(7) returns "" instead of throwing, and the copy
                // leaves the list held in fares unchanged.
                fare.addAll(Collections.nCopies(8, ""));
                String oneAfare = fare.get(0);
                String twoAfare = fare.get(1);
                String threeAfare = fare.get(2);
                String threeEfare = fare.get(7);

                String CCfare = fare.get(3);
                String FCfare = fare.get(4);

                String SLfare = fare.get(5);
                String twoSfare = fare.get(6);

                fare_1A.setText(oneAfare);
                fare_2A.setText(twoAfare);
                fare_3a.setText(threeAfare);
                fare_3e.setText(threeEfare);
                fare_cc.setText(CCfare);
                fare_fc.setText(FCfare);
                fare_sl.setText(SLfare);
                fare_2s.setText(twoSfare);

                // The unit is appended before trim, so "80" shows "80 Km/hr" and an empty value
                // shows just "Km/hr".
                speed.setText(row.get(position).get(KEY_SPEED).concat(" Km/hr").trim());
                distance.setText(row.get(position).get(KEY_DISTANCE).concat(" Km").trim());
                // Dots become colons before the unit is added, so "5.30" shows "5:30 Hrs".
                time.setText(row.get(position).get(KEY_TIME).replace(".", ":").concat(" Hrs").trim());

                // Only "1" means a pantry; an empty or any other value shows the no-pantry icon.
                if (row.get(position).get(KEY_PANTRY).equals("1")) {
                    holder.pantry.setImageResource(R.drawable.pantry);
                } else {
                    holder.pantry.setImageResource(R.drawable.no_pantry);
                }

                dep.setText(row.get(position).get(KEY_DEP));

                arr.setText(row.get(position).get(KEY_ARR));

                dep_code.setText(row.get(position).get(KEY_TRAIN_DSTCODE));

                arr_code.setText(row.get(position).get(KEY_TRAIN_SRCCODE));

    }

catch(Exception e)
{
    e.printStackTrace();
}
        // Returned whether or not binding finished, so the list still receives this view for the
        // position.
        return rowView;


    }
}
