/*
 * Backs a list of train search results in which each row is a map of string fields read through
 * the KEY_ constants. getView binds one map to a row layout showing the title, running days,
 * times, station codes, class fares, speed, distance and pantry. filter replaces the shown rows
 * outright, while search narrows them by text against a copy of the rows saved on the first search
 * call. Taps on a row write that train's fields into a shared preferences file and then either
 * open other screens or show a seat query dialog. An interstitial ad loaded in the constructor is
 * shown after some of those screen starts and is then replaced by a freshly requested one.
 */
package com.fensabex.railways.whereismytrain;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.fensabex.railways.whereismytrain.Segmented.SegmentedRadioGroup;
import com.fensabex.railways.whereismytrain.Utility.Constants;
import com.dorrelix.db.DataAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * List adapter whose rows are string maps. Every position-based lookup, both in getView and in the
 * click handlers it attaches, goes through the row list.
 */
@SuppressWarnings({"FieldCanBeLocal"})
public class TrainResultListData extends BaseAdapter {
    // Rows currently shown. getCount, getView and every click handler index into it by position,
    // so any change to its contents has to be followed by notifyDataSetChanged.
    List<HashMap<String, String>> row = new ArrayList<HashMap<String, String>>();
    // Static, so it is shared by all instances and reassigned by each constructor call. The most
    // recently built adapter's inflater is the one in use.
    private static LayoutInflater inflater = null;
    // Scratch list that search clears and refills with the matching rows on every call.
    List<HashMap<String, String>> searchValues_row
            = new ArrayList<HashMap<String, String>>();
    // Snapshot of the rows taken on the first search call. Every later search filters this
    // snapshot rather than the already narrowed row list, so widening a query brings rows back.
    List<HashMap<String, String>> storeValues_row
            = new ArrayList<HashMap<String, String>>();
    // Stays true until the first search copies row into storeValues_row. filter never resets it.
    Boolean firstSearch = true;
    static final String KEY_TRAIN_CODE = "traincode";
    // Holds the train's display name. It is shown before the code in the row title and saved under
    // the "trainname" preference.
    static final String KEY_STATION = "stationname";
    static final String KEY_TRA = "travel";
    // Each day key holds "green" when the train runs that day. Any other value greys the day
    // label.
    static final String KEY_MON_COLOR = "Mon";
    static final String KEY_TUE_COLOR = "Tue";
    static final String KEY_WED_COLOR = "Wed";
    static final String KEY_THU_COLOR = "Thu";
    static final String KEY_FRI_COLOR = "Fri";
    static final String KEY_SUT_COLOR = "Sat";
    static final String KEY_SUN_COLOR = "Sun";
    static final String KEY_DEP = "departure";
    // The spelling is part of the key and has to match whatever builds the row maps.
    static final String KEY_ARR = "arrivel";
    // Comma-separated class list, for example "SL, 3A, 2A". When it is blank, both availability
    // buttons are hidden.
    static final String KEY_CLASS = "class";
    // Comma-separated fares whose order depends on the source; see the two layouts in getView.
    static final String KEY_FARES = "fares";
    // A class key equal to "green" shows that class's segment button and, in sequential fare mode,
    // consumes the next fare.
    static final String KEY_1A_COLOR = "color_1a";
    static final String KEY_2A_COLOR = "color_2a";
    static final String KEY_3A_COLOR = "color_3a";
    static final String KEY_CC_COLOR = "color_cc";
    static final String KEY_FC_COLOR = "color_fc";
    static final String KEY_SL_COLOR = "color_sl";
    static final String KEY_2S_COLOR = "color_2s";
    static final String KEY_3E_COLOR = "color_3e";
    static final String KEY_SPEED = "speed";
    static final String KEY_DISTANCE = "distance_str";
    // Time uses a dot separator that getView turns into a colon for display.
    static final String KEY_TIME = "time";
    // The value "1" selects the pantry icon; anything else selects the no-pantry icon.
    static final String KEY_PANTRY = "pantry";
    // Source and destination codes, along with the date and month keys, are copied into
    // preferences before the seat query dialog opens.
    static final String KEY_TRAIN_DSTCODE = "dstcode";
    static final String KEY_TRAIN_SRCCODE = "srccode";
    static final String KEY_MONTH = "month";
    static final String KEY_DATE = "date";
    // Used to inflate rows, read resources, open dialogs and start the other screens.
    Activity con;
    // Private preferences file shared with other screens. Handlers write keys such as "src5",
    // "traincode" and "cl", and getView reads "link_search_train" to choose the fare layout.
    SharedPreferences prefs;
    FragmentManager fragmentManager;
    // The live status and route taps replace this field with a new instance after showing a loaded
    // ad.
    InterstitialAd interstitialAds;

    // The incoming list is copied into row, but the maps inside are the caller's own objects. If
    // any step throws, the exception is reported to the analytics tracker. Fields set before the
    // failing step keep their values.
    public TrainResultListData(Activity activity, List<HashMap<String, String>> rows,
                               FragmentManager manager) {
        try {
            con = activity;
            row.addAll(rows);
            fragmentManager = manager;
            inflater = (LayoutInflater) con
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Other screens need to open this same file name to see the values written by the
            // click handlers.
            prefs = con.getSharedPreferences(
                    "com.fensabex.railways.indianrailway.whereismytrain",
                    Context.MODE_PRIVATE);

            // Loading starts at construction so the ad may already be ready by the time a row is
            // first tapped.
            interstitialAds = new InterstitialAd(con);
            interstitialAds.setAdUnitId(con.getResources().getString(R.string.inter));
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAds.loadAd(adRequest);

            // Both overrides end by calling the ToastAdListener versions.
            interstitialAds.setAdListener(new ToastAdListener(con) {
                @Override
                public void onAdLoaded() {
                    interstitialAds.isLoaded();
                    super.onAdLoaded();
                }


                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                }
            });

        } catch (Exception e) {
            // The exception message goes into the event label, prefixed with the class and method,
            // so reports show where the failure happened.
            AppController.tracker().send(new HitBuilders.EventBuilder()
                    .setCategory(Constants.CATEGORY)
                    .setAction(Constants.ACTION_EXCEPTION)
                    .setLabel("CATCH - TrainResultListData - Constructor - " + e.getMessage())
                    .build());
            e.printStackTrace();
        }
    }

    // Follows row, so after search or filter the count reflects the narrowed list.
    public int getCount() {
        return row.size();
    }

    // Returns the position itself rather than the row map, the same value getItemId gives.
    public Object getItem(int position) {
        return position;
    }

    // Replaces the shown rows with newRows. It leaves storeValues_row untouched, so a later search
    // still filters the snapshot taken on the first search.
    public void filter(List<HashMap<String, String>> newRows) {
        row.removeAll(row);
        row.addAll(newRows);
        // Logs the shown size next to the supplied size; they are equal after the replacement.
        System.out.println("DATA:=- :: " + row.size() + " = " + newRows.size());
        notifyDataSetChanged();
    }

    // Keeps the rows whose "name - code" label, lowercased, contains charText. Because contains is
    // case-sensitive, only lowercase queries can match a letter. For example, "Hill Express -
    // 12345" becomes "hill express - 12345", which matches "12345" or "hill" but not "Hill". An
    // empty query is contained in every label, so it keeps all rows.
    public void search(String charText) {
        int searchlen;
        if (firstSearch) {
            storeValues_row.addAll(row);
            firstSearch = false;
        } else {
            row.addAll(storeValues_row);
        }

        // Used to skip labels shorter than the query, since such a label cannot contain it.
        searchlen = charText.length();
        searchValues_row.removeAll(searchValues_row);
        // Always scans the full snapshot, never the current row list, so each query is matched
        // independently of the previous one.
        for (int i = 0; i < storeValues_row.size(); i++) {
            String label = (storeValues_row.get(i).get(KEY_STATION) + " - " +
                    storeValues_row.get(i).get(KEY_TRAIN_CODE)).trim().toLowerCase();
            if ((searchlen <= label.length()) && label.contains(charText)) {
                searchValues_row.add(storeValues_row.get(i));
            }
        }
        // row ends up holding exactly the matches before the list is told to redraw.
        row.removeAll(row);
        row.addAll(searchValues_row);
        notifyDataSetChanged();
    }

    // Position doubles as the id; rows carry no stable id of their own.
    public long getItemId(int position) {
        return position;
    }

    // Binds row pos to a row view, reusing convertView and its ViewHolder when one is given. Every
    // listener is attached again on each bind and captures the final pos, so a recycled view's
    // handlers act on the row it currently shows. Any exception is printed, and the view is
    // returned bound as far as it got.
    public View getView(final int pos, View convertView, ViewGroup parent) {

        View v = convertView;
        final ViewHolder holder;

        try {
            if (convertView == null) {
                // Inflated without a parent, so the row's root layout parameters come from the
                // list when the view is added.
                v = inflater.inflate(R.layout.trainresult_row_new, null);
                holder = new ViewHolder();
                holder.fare_ll_new = (LinearLayout) v.findViewById(R.id.fare_ll_new);
                holder.more_options = (LinearLayout) v.findViewById(R.id.more_options);
                holder.pantry = (ImageView) v.findViewById(R.id.pantry);
                holder.segment_classes = (SegmentedRadioGroup) v.findViewById(R.id.segment_classes);
                holder.seg_1a = (RadioButton) v.findViewById(R.id.seg_1a);
                holder.seg_2a = (RadioButton) v.findViewById(R.id.seg_2a);
                holder.seg_3a = (RadioButton) v.findViewById(R.id.seg_3a);
                holder.seg_3e = (RadioButton) v.findViewById(R.id.seg_3e);
                holder.seg_cc = (RadioButton) v.findViewById(R.id.seg_cc);
                holder.seg_fc = (RadioButton) v.findViewById(R.id.seg_fc);
                holder.seg_sl = (RadioButton) v.findViewById(R.id.seg_sl);
                holder.seg_2s = (RadioButton) v.findViewById(R.id.seg_2s);
                holder.fare_txt = (TextView) v.findViewById(R.id.fare_txt);
                // The holder travels with the view so the next reuse skips these lookups.
                v.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();

            TextView route;
            LinearLayout dts;
            TextView trainname, mon, tue, wed, thu, fri, sat, sun, dep, arr, srccode, dstcode,
                    liveStatus, SeatAvailablity, CurrentAvailablity, Speed, Distance, Time;

            // Unlike the holder's fields, these views are looked up on every bind.
            dts = (LinearLayout) v.findViewById(R.id.dts_ll);
            trainname = (TextView) v.findViewById(R.id.trainname);
            mon = (TextView) v.findViewById(R.id.mon);
            tue = (TextView) v.findViewById(R.id.tue);
            wed = (TextView) v.findViewById(R.id.wed);
            thu = (TextView) v.findViewById(R.id.thu);
            fri = (TextView) v.findViewById(R.id.fri);
            sat = (TextView) v.findViewById(R.id.sat);
            sun = (TextView) v.findViewById(R.id.sun);
            dep = (TextView) v.findViewById(R.id.dep);
            arr = (TextView) v.findViewById(R.id.arr);
            // The srccode field is the view with id arr_code, and dstcode is the view with id
            // dep_code.
            srccode = (TextView) v.findViewById(R.id.arr_code);
            dstcode = (TextView) v.findViewById(R.id.dep_code);
            liveStatus = (TextView) v.findViewById(R.id.Live_Status);
            route = (TextView) v.findViewById(R.id.route);
            SeatAvailablity = (TextView) v.findViewById(R.id.seat_availablity);
            CurrentAvailablity = (TextView) v.findViewById(R.id.current_availablity);
            Speed = (TextView) v.findViewById(R.id.speed);
            Distance = (TextView) v.findViewById(R.id.distance);
            Time = (TextView) v.findViewById(R.id.time);

            // Passes only the train code, both as an intent extra and as the "src5" preference,
            // then starts the live status screen.
            liveStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent targetIntent = new Intent(con, LiveStatus.class);
                    targetIntent.putExtra("src5", row.get(pos).get(KEY_TRAIN_CODE));
                    prefs.edit().putString("src5", row.get(pos).get(KEY_TRAIN_CODE)).commit();
                    con.startActivity(targetIntent);
                    // A shown interstitial is not shown again. A new instance is created and a new
                    // load requested so a later tap can show another ad.
                    if (interstitialAds.isLoaded()) //adding ads
                    {
                        interstitialAds.show();
                        interstitialAds = new InterstitialAd(con);
                        interstitialAds.setAdUnitId(con.getResources().getString(R.string.inter));
                        AdRequest adRequest = new AdRequest.Builder().build();
                        interstitialAds.loadAd(adRequest);

                    }
                }
            });
            // Saves "name-code", joined without spaces, under "traincode". The schedule entry in
            // the more-options menu saves "name - code" with spaces under the same key.
            route.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent targetIntent = new Intent(con, RouteResult.class);
                    prefs.edit().putString("traincode", row.get(pos).get(KEY_STATION) + "-" + row.get(pos).get(KEY_TRAIN_CODE)).commit();
                    System.out.println("tranin;;;;;;;;;;;;;;" + row.get(pos).get(KEY_TRAIN_CODE));
                    con.startActivity(targetIntent);
                    if (interstitialAds.isLoaded()) //adding ads
                    {
                        interstitialAds.show();
                        interstitialAds = new InterstitialAd(con);
                        interstitialAds.setAdUnitId(con.getResources().getString(R.string.inter));
                        AdRequest adRequest = new AdRequest.Builder().build();
                        interstitialAds.loadAd(adRequest);

                    }
                }
            });
            // A blank class list means there is nothing to query, so both availability buttons are
            // hidden for this row.
            if (row.get(pos).get(KEY_CLASS).trim().length() == 0) {

                SeatAvailablity.setVisibility(View.GONE);
                CurrentAvailablity.setVisibility(View.GONE);
            } else {
                // recycled rows may have been hidden for an earlier train
                SeatAvailablity.setVisibility(View.VISIBLE);
                CurrentAvailablity.setVisibility(View.VISIBLE);
            }
            // Writes the train's codes, name, date, month and class list into preferences with
            // "tag" set to "seat", then opens the seat query dialog. The dialog receives the class
            // list split on commas with surrounding spaces removed, so "SL , 3A,2A" becomes [SL,
            // 3A, 2A]. Each put is committed on its own before the dialog opens.
            SeatAvailablity.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("NewApi")
                public void onClick(View view) {
                    try {
                        prefs.edit().putString("srccode", row.get(pos).get(KEY_TRAIN_SRCCODE)).commit();
                        prefs.edit().putString("dstcode", row.get(pos).get(KEY_TRAIN_DSTCODE)).commit();
                        prefs.edit().putString("traincode", row.get(pos).get(KEY_TRAIN_CODE)).commit();
                        prefs.edit().putString("trainname", row.get(pos).get(KEY_STATION)).commit();
                        prefs.edit().putString("day", row.get(pos).get(KEY_DATE)).commit();
                        prefs.edit().putString("month", row.get(pos).get(KEY_MONTH)).commit();
                        prefs.edit().putString("withclass", "yes").commit();
                        prefs.edit().putString("cl", row.get(pos).get(KEY_CLASS)).commit();
                        prefs.edit().putString("tag", "seat").commit();
                        DialogFragmentSeatQuery dialog = DialogFragmentSeatQuery.newInstance(con, new ArrayList<String>(Arrays.asList(row.get(pos).get(KEY_CLASS).split("\\s*,\\s*"))));
                        dialog.show(fragmentManager, "Sample Fragment");
                    } catch (Exception e) {
                        // Failures are reported to the tracker with the handler's name in the
                        // label, and the dialog is not shown.
                        AppController.tracker().send(new HitBuilders.EventBuilder()
                                .setCategory(Constants.CATEGORY)
                                .setAction(Constants.ACTION_EXCEPTION)
                                .setLabel("CATCH - TrainResultListData - seat_availablity.setOnClickListener - " + e.getMessage())
                                .build());
                    }
                }
            });
            // Same preference writes and dialog as the seat availability button, except "tag" is
            // set to "current". That value is the only difference between the two handlers.
            CurrentAvailablity.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("NewApi")
                public void onClick(View view) {
                    try {

                        prefs.edit().putString("srccode", row.get(pos).get(KEY_TRAIN_SRCCODE)).commit();
                        prefs.edit().putString("dstcode", row.get(pos).get(KEY_TRAIN_DSTCODE)).commit();
                        prefs.edit().putString("traincode", row.get(pos).get(KEY_TRAIN_CODE)).commit();
                        prefs.edit().putString("trainname", row.get(pos).get(KEY_STATION)).commit();
                        prefs.edit().putString("day", row.get(pos).get(KEY_DATE)).commit();
                        prefs.edit().putString("month", row.get(pos).get(KEY_MONTH)).commit();
                        prefs.edit().putString("withclass", "yes").commit();
                        prefs.edit().putString("cl", row.get(pos).get(KEY_CLASS)).commit();
                        prefs.edit().putString("tag", "current").commit();

                        DialogFragmentSeatQuery dialog = DialogFragmentSeatQuery.newInstance(con, new ArrayList<String>(Arrays.asList(row.get(pos).get(KEY_CLASS).split("\\s*,\\s*"))));
                        dialog.show(fragmentManager, "Sample Fragment");
                    } catch (Exception e) {
                        AppController.tracker().send(new HitBuilders.EventBuilder()
                                .setCategory(Constants.CATEGORY)
                                .setAction(Constants.ACTION_EXCEPTION)
                                .setLabel("CATCH - TrainResultListData - current_availablity.setOnClickListener - " + e.getMessage())
                                .build());
                    }
                }
            });
            // Title is "name - code". The more-options handlers rebuild the same string.
            trainname.setText(row.get(pos).get(KEY_STATION) + " - " + row.get(pos).get(KEY_TRAIN_CODE));

            // Each day runs the same test: "green" uses the app's green colour, and any other
            // value uses light grey. Both branches set a colour so a recycled view never keeps the
            // previous row's colour.
            if (row.get(pos).get(KEY_MON_COLOR).equals("green")) {
                mon.setTextColor(con.getResources().getColor(R.color.green));

            } else {
                mon.setTextColor(Color.LTGRAY);
            }
            if (row.get(pos).get(KEY_TUE_COLOR).equals("green")) {
                tue.setTextColor(con.getResources().getColor(R.color.green));

            } else {
                tue.setTextColor(Color.LTGRAY);
            }
            if (row.get(pos).get(KEY_WED_COLOR).equals("green")) {
                wed.setTextColor(con.getResources().getColor(R.color.green));

            } else {
                wed.setTextColor(Color.LTGRAY);
            }
            if (row.get(pos).get(KEY_THU_COLOR).equals("green")) {
                thu.setTextColor(con.getResources().getColor(R.color.green));

            } else {
                thu.setTextColor(Color.LTGRAY);
            }
            if (row.get(pos).get(KEY_FRI_COLOR).equals("green")) {
                fri.setTextColor(con.getResources().getColor(R.color.green));

            } else {
                fri.setTextColor(Color.LTGRAY);
            }
            if (row.get(pos).get(KEY_SUT_COLOR).equals("green")) {
                sat.setTextColor(con.getResources().getColor(R.color.green));

            } else {
                sat.setTextColor(Color.LTGRAY);
            }
            if (row.get(pos).get(KEY_SUN_COLOR).equals("green")) {
                sun.setTextColor(con.getResources().getColor(R.color.green));

            } else {
                sun.setTextColor(Color.LTGRAY);
            }

            // Departure and arrival times and the two station codes are shown exactly as stored.
            dep.setText(row.get(pos).get(KEY_DEP));
            arr.setText(row.get(pos).get(KEY_ARR));
            dstcode.setText(row.get(pos).get(KEY_TRAIN_DSTCODE));
            srccode.setText(row.get(pos).get(KEY_TRAIN_SRCCODE));
            // Example: "1205, 850, 430" splits to [1205, 850, 430], and the eight padding blanks
            // bring the list to 11 entries.
            holder.fares = new ArrayList<String>(Arrays.asList(row.get(pos).get(KEY_FARES).split("\\s*,\\s*")));
            // blanks after the given fares: a class the list has no fare for shows none
            holder.fares.addAll(Collections.nCopies(8, ""));
            if (holder.fares.size() == 0 || holder.fares == null || holder.fares.isEmpty()
                    && row.get(pos).get(KEY_SPEED).equals("")
                    && row.get(pos).get(KEY_DISTANCE).equals("")
                    && row.get(pos).get(KEY_TIME).equals("")
                    && row.get(pos).get(KEY_PANTRY).equals("")) {
                // INVISIBLE keeps the strip's space in the row, whereas GONE would collapse it.
                dts.setVisibility(View.INVISIBLE);
            }

            // Opens a six-item menu for this row. The index of the tapped item chooses the screen.
            holder.more_options.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String[] item = {"Train Schedule", "Train Live Status", "Seat Availablity", "Fare Enquiry", "Coach Locator", "Platform Enquiry"};
                    Integer[] imgid = {R.drawable.ic_timetable, R.drawable.ic_livetatus, R.drawable.ic_seat_availablity, R.drawable.ic_fare1, R.drawable.ic_coach, R.drawable.ic_platform};

                    //adapter
                    ArrayAdapterWithIcon arrayAdapterWithIcon = new ArrayAdapterWithIcon(con, item, imgid);

                    // which is the index into item and imgid, so the order of those arrays decides
                    // which branch runs.
                    DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {

                                dialog.dismiss();
                                Intent targetIntent = new Intent(con, RouteResult.class);
                                // The schedule entry stores "name - code" under both "src5" and
                                // "traincode" before starting the route screen.
                                prefs.edit().putString("src5", row.get(pos).get(KEY_STATION) + " - " + row.get(pos).get(KEY_TRAIN_CODE)).commit();
                                prefs.edit().putString("traincode", row.get(pos).get(KEY_STATION) + " - " + row.get(pos).get(KEY_TRAIN_CODE)).commit();
                                con.startActivity(targetIntent);
                            } else if (which == 1) {

                                dialog.dismiss();
                                Intent targetIntent = new Intent(con, LiveStatus.class);
                                // From this menu the live status screen gets "name - code". The
                                // direct Live_Status button passes only the code.
                                targetIntent.putExtra("src5", row.get(pos).get(KEY_STATION) + " - " + row.get(pos).get(KEY_TRAIN_CODE));
                                prefs.edit().putString("src5", row.get(pos).get(KEY_STATION) + " - " + row.get(pos).get(KEY_TRAIN_CODE)).commit();
                                con.startActivity(targetIntent);
                            } else if (which == 2) {
                                dialog.dismiss();

                                // Opens the bundled database, creating it first if needed, for the
                                // name lookups below. It is closed again before the screen starts.
                                DataAdapter mDbHelper =
                                        new DataAdapter(con);
                                mDbHelper.createDatabase();
                                mDbHelper.open();

                                String train_no = row.get(pos).get(KEY_TRAIN_CODE).trim();
                                String from_sta_code = row.get(pos).get(KEY_TRAIN_SRCCODE).trim();
                                String to_sta_code = row.get(pos).get(KEY_TRAIN_DSTCODE).trim();

                                String train_name = mDbHelper.getTrainnameByNumber(row.get(pos).get(KEY_TRAIN_CODE).trim()).trim();
                                String from_sta_name = mDbHelper.getStationnameByCode(row.get(pos).get(KEY_TRAIN_SRCCODE)).trim() + " - " + row.get(pos).get(KEY_TRAIN_SRCCODE).trim();
                                String to_sta_name = mDbHelper.getStationnameByCode(row.get(pos).get(KEY_TRAIN_DSTCODE)).trim() + " - " + row.get(pos).get(KEY_TRAIN_DSTCODE).trim();
                                mDbHelper.close();

                                // The intent carries only the three trimmed codes: source,
                                // destination and train number.
                                Intent targetIntent = new Intent(con, SeatQueryResult.class);
                                targetIntent.putExtra("src_code", from_sta_code.trim());
                                targetIntent.putExtra("dst_code", to_sta_code.trim());
                                targetIntent.putExtra("train_code", train_no.trim());
                                con.startActivity(targetIntent);
                            } else if (which == 3) {
                                dialog.dismiss();
                                DataAdapter mDbHelper =
                                        new DataAdapter(con);
                                mDbHelper.createDatabase();
                                mDbHelper.open();

                                String train_no = row.get(pos).get(KEY_TRAIN_CODE).trim();
                                String from_sta_code = row.get(pos).get(KEY_TRAIN_SRCCODE).trim();
                                String to_sta_code = row.get(pos).get(KEY_TRAIN_DSTCODE).trim();

                                String train_name = mDbHelper.getTrainnameByNumber(row.get(pos).get(KEY_TRAIN_CODE).trim()).trim();
                                String from_sta_name = mDbHelper.getStationnameByCode(row.get(pos).get(KEY_TRAIN_SRCCODE)).trim() + " - " + row.get(pos).get(KEY_TRAIN_SRCCODE).trim();
                                String to_sta_name = mDbHelper.getStationnameByCode(row.get(pos).get(KEY_TRAIN_DSTCODE)).trim() + " - " + row.get(pos).get(KEY_TRAIN_DSTCODE).trim();
                                mDbHelper.close();


                                // Starts the fare screen with the same three extras as the seat
                                // availability entry.
                                Intent targetIntent = new Intent(con, FareEnquiryResult.class);
                                targetIntent.putExtra("src_code", from_sta_code.trim());
                                targetIntent.putExtra("dst_code", to_sta_code.trim());
                                targetIntent.putExtra("train_code", train_no.trim());
                                con.startActivity(targetIntent);
                            } else if (which == 4) {
                                dialog.dismiss();
                                String str_trainName = row.get(pos).get(KEY_STATION) + " - " + row.get(pos).get(KEY_TRAIN_CODE);
                                // Takes the text after the last hyphen. "Hill Express - 12345"
                                // gives " 12345", which trim turns into "12345". A name containing
                                // a hyphen still resolves to the code, because the code comes
                                // last.
                                String id = str_trainName.substring(str_trainName.lastIndexOf("-") + 1, str_trainName.length());

                                Intent targetIntent = new Intent(con, CoachLocatorDetails.class);
                                targetIntent.putExtra("coach_no", id.trim());
                                targetIntent.putExtra("coach_name", str_trainName.trim());
                                con.startActivity(targetIntent);
                            } else if (which == 5) {
                                dialog.dismiss();
                                // Only this entry guards its screen start. A failure is reported
                                // to the tracker rather than thrown out of the dialog.
                                try {
                                    Intent targetIntent = new Intent(con, PlatformEnquiryDetails.class);
                                    targetIntent.putExtra("train_no", row.get(pos).get(KEY_TRAIN_CODE).trim());
                                    targetIntent.putExtra("train_name", row.get(pos).get(KEY_STATION).trim());
                                    con.startActivity(targetIntent);
                                } catch (Exception e) {
                                    AppController.tracker().send(new HitBuilders.EventBuilder()
                                            .setCategory(Constants.CATEGORY)
                                            .setAction(Constants.ACTION_EXCEPTION)
                                            .setLabel("CATCH - TrainResultListData - dialog_seat_prediction.setOnClickListener - " + e.getMessage())
                                            .build());
                                }
                            }

                        }
                    };
                    // The dialog is titled with "name - code", and ArrayAdapterWithIcon puts each
                    // menu item's icon beside its text.
                    new AlertDialog.Builder(con).setTitle(row.get(pos).get(KEY_STATION) + " - " + row.get(pos).get(KEY_TRAIN_CODE))
                            .setAdapter(arrayAdapterWithIcon, click).show();

                }
            });

            // fares are listed per class in fixed slots for this source, otherwise only for available classes in order
            boolean fares = false;
            // Fares come in two layouts. For this source every class has a fixed slot: 1A=0, 2A=1,
            // 3A=2, CC=3, FC=4, SL=5, 2S=6, 3E=7. Note that 3E sits last even though its button is
            // listed earlier. A slot past the end of the given list reads as a blank fare. Any other
            // source gets the fares one per available class, read in order below.
            if (prefs.getString("link_search_train", "").contains("api.indianrails.in")) {
                holder.str_fare_1A = holder.fares.get(0);
                holder.str_fare_2A = holder.fares.get(1);
                holder.str_fare_3a = holder.fares.get(2);
                holder.str_fare_3e = holder.fares.get(7);
                holder.str_fare_cc = holder.fares.get(3);
                holder.str_fare_fc = holder.fares.get(4);
                holder.str_fare_sl = holder.fares.get(5);
                holder.str_fare_2s = holder.fares.get(6);
            } else {
                fares = true;
            }

            // i is the read cursor into fares for sequential mode. flag_upd is true while no
            // default class has been checked yet.
            int i = 0;
            boolean flag_upd = false;
            // When 1A is available, it is always the checked default, and flag_upd stays false so
            // every later class is drawn grey.
            if (row.get(pos).get(KEY_1A_COLOR).equals("green")) {
                holder.seg_1a.setVisibility(View.VISIBLE);
                if (fares) {
                    holder.str_fare_1A = holder.fares.get(i++);
                }
                holder.seg_1a.setChecked(true);
                holder.seg_1a.setTextColor(Color.WHITE);
                holder.fare_txt.setText(holder.str_fare_1A);
            } else {
                // flag_upd is set only here, when 1A is missing. The first available class after
                // it then becomes the checked default and clears the flag.
                flag_upd = true;
                holder.seg_1a.setVisibility(View.GONE);
            }

            // Worked case in sequential mode, with only 3A and SL green and fares "1500, 600". 1A
            // is hidden and the flag is set. 3A reads fares[0]=1500, is checked and shows 1500. SL
            // reads fares[1]=600 and is drawn grey. i ends at 2.
            if (row.get(pos).get(KEY_2A_COLOR).equals("green")) {
                holder.seg_2a.setVisibility(View.VISIBLE);
                if (fares) {
                    holder.str_fare_2A = holder.fares.get(i++);
                }
                if (flag_upd) {
                    flag_upd = false;
                    holder.seg_2a.setChecked(true);
                    holder.seg_2a.setTextColor(Color.WHITE);
                    holder.fare_txt.setText(holder.str_fare_2A);
                } else
                    holder.seg_2a.setTextColor(Color.DKGRAY);
            } else {
                holder.seg_2a.setVisibility(View.GONE);
            }

            if (row.get(pos).get(KEY_3A_COLOR).equals("green")) {
                holder.seg_3a.setVisibility(View.VISIBLE);
                if (fares) {
                    holder.str_fare_3a = holder.fares.get(i++);
                }
                if (flag_upd) {
                    flag_upd = false;
                    holder.seg_3a.setChecked(true);
                    holder.seg_3a.setTextColor(Color.WHITE);
                    holder.fare_txt.setText(holder.str_fare_3a);
                } else
                    holder.seg_3a.setTextColor(Color.DKGRAY);
            } else {
                holder.seg_3a.setVisibility(View.GONE);
            }

            if (row.get(pos).get(KEY_CC_COLOR).equals("green")) {
                holder.seg_cc.setVisibility(View.VISIBLE);
                if (fares) {
                    holder.str_fare_cc = holder.fares.get(i++);
                }
                if (flag_upd) {
                    flag_upd = false;
                    holder.seg_cc.setChecked(true);
                    holder.seg_cc.setTextColor(Color.WHITE);
                    holder.fare_txt.setText(holder.str_fare_cc);
                } else
                    holder.seg_cc.setTextColor(Color.DKGRAY);

            } else {
                holder.seg_cc.setVisibility(View.GONE);
            }

            if (row.get(pos).get(KEY_FC_COLOR).equals("green")) {
                holder.seg_fc.setVisibility(View.VISIBLE);
                if (fares) {
                    holder.str_fare_fc = holder.fares.get(i++);
                }
                if (flag_upd) {
                    flag_upd = false;
                    holder.seg_fc.setChecked(true);
                    holder.seg_fc.setTextColor(Color.WHITE);
                    holder.fare_txt.setText(holder.str_fare_fc);
                } else
                    holder.seg_fc.setTextColor(Color.DKGRAY);
            } else {
                holder.seg_fc.setVisibility(View.GONE);
            }

            if (row.get(pos).get(KEY_SL_COLOR).equals("green")) {
                holder.seg_sl.setVisibility(View.VISIBLE);
                if (fares) {
                    holder.str_fare_sl = holder.fares.get(i++);
                }
                if (flag_upd) {
                    flag_upd = false;
                    holder.seg_sl.setChecked(true);
                    holder.seg_sl.setTextColor(Color.WHITE);
                    holder.fare_txt.setText(holder.str_fare_sl);
                } else
                    holder.seg_sl.setTextColor(Color.DKGRAY);
            } else {
                holder.seg_sl.setVisibility(View.GONE);
            }

            if (row.get(pos).get(KEY_2S_COLOR).equals("green")) {
                holder.seg_2s.setVisibility(View.VISIBLE);
                if (fares) {
                    holder.str_fare_2s = holder.fares.get(i++);
                }
                if (flag_upd) {
                    flag_upd = false;
                    holder.seg_2s.setChecked(true);
                    holder.seg_2s.setTextColor(Color.WHITE);
                    holder.fare_txt.setText(holder.str_fare_2s);
                } else
                    holder.seg_2s.setTextColor(Color.DKGRAY);
            } else {
                holder.seg_2s.setVisibility(View.GONE);
            }

            if (row.get(pos).get(KEY_3E_COLOR).equals("green")) {
                holder.seg_3e.setVisibility(View.VISIBLE);
                if (fares) {
                    // 3E is the last class read, so i is not advanced. A green class past the end
                    // of the sequential list gets a blank fare.
                    holder.str_fare_3e = holder.fares.get(i);
                }
                if (flag_upd) {
                    flag_upd = false;
                    holder.seg_3e.setChecked(true);
                    holder.seg_3e.setTextColor(Color.WHITE);
                    holder.fare_txt.setText(holder.str_fare_3e);
                } else
                    holder.seg_3e.setTextColor(Color.DKGRAY);
            } else {
                holder.seg_3e.setVisibility(View.GONE);
            }

            // The flag is still set only when 1A was missing and no other class was green. In that
            // case there is no fare to show, so the fare section is hidden.
            if (flag_upd) {
                holder.fare_ll_new.setVisibility(View.GONE);
            } else {
                holder.fare_ll_new.setVisibility(View.VISIBLE);
            }

            // i here is the id of the newly checked button. That button turns white and puts its
            // class fare in fare_txt, and all others turn grey. The fares are read from the holder
            // when the check changes, so they are the ones stored by the latest bind of this view.
            holder.segment_classes.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    if (radioGroup == holder.segment_classes) {
                        if (i == R.id.seg_1a) {
                            holder.fare_txt.setText(holder.str_fare_1A);
                            holder.seg_1a.setTextColor(Color.WHITE);
                        } else {
                            holder.seg_1a.setTextColor(Color.DKGRAY);
                        }

                        if (i == R.id.seg_2a) {
                            holder.fare_txt.setText(holder.str_fare_2A);
                            holder.seg_2a.setTextColor(Color.WHITE);
                        } else {
                            holder.seg_2a.setTextColor(Color.DKGRAY);
                        }

                        if (i == R.id.seg_3a) {
                            holder.fare_txt.setText(holder.str_fare_3a);
                            holder.seg_3a.setTextColor(Color.WHITE);
                        } else {
                            holder.seg_3a.setTextColor(Color.DKGRAY);
                        }

                        if (i == R.id.seg_3e) {
                            holder.fare_txt.setText(holder.str_fare_3e);
                            holder.seg_3e.setTextColor(Color.WHITE);
                        } else {
                            holder.seg_3e.setTextColor(Color.DKGRAY);
                        }

                        if (i == R.id.seg_cc) {
                            holder.fare_txt.setText(holder.str_fare_cc);
                            holder.seg_cc.setTextColor(Color.WHITE);
                        } else {
                            holder.seg_cc.setTextColor(Color.DKGRAY);
                        }

                        if (i == R.id.seg_fc) {
                            holder.fare_txt.setText(holder.str_fare_fc);
                            holder.seg_fc.setTextColor(Color.WHITE);
                        } else {
                            holder.seg_fc.setTextColor(Color.DKGRAY);
                        }

                        if (i == R.id.seg_sl) {
                            holder.fare_txt.setText(holder.str_fare_sl);
                            holder.seg_sl.setTextColor(Color.WHITE);
                        } else {
                            holder.seg_sl.setTextColor(Color.DKGRAY);
                        }

                        if (i == R.id.seg_2s) {
                            holder.fare_txt.setText(holder.str_fare_2s);
                            holder.seg_2s.setTextColor(Color.WHITE);
                        } else {
                            holder.seg_2s.setTextColor(Color.DKGRAY);
                        }
                    }
                }
            });

            // Example: speed "110" shows "110 Km/hr".
            Speed.setText(row.get(pos).get(KEY_SPEED).concat(" Km/hr").trim());
            // Distance "450" and time "5.30" show "450 Km / 5:30 Hrs". The dot-to-colon swap only
            // changes the separator.
            Distance.setText(row.get(pos).get(KEY_DISTANCE).concat(" Km").trim()
                    + " / " + row.get(pos).get(KEY_TIME).replace(".", ":").concat(" Hrs").trim());
            Time.setText(row.get(pos).get(KEY_TIME).replace(".", ":").concat(" Hrs").trim());
            // Only the exact string "1" counts as having a pantry.
            if (row.get(pos).get(KEY_PANTRY).equals("1")) {
                holder.pantry.setImageResource(R.drawable.pantry);
            } else {
                holder.pantry.setImageResource(R.drawable.no_pantry);
            }
        } catch (Exception e) {
            // The exception is printed and not rethrown, so a bad row map still leaves the list
            // with a view to show.
            e.printStackTrace();
        }
        return v;
    }

    // Menu adapter that shows each string from the framework's dialog item layout, with the image
    // at the same position drawn beside it. The image list therefore needs at least as many
    // entries as there are items.
    public class ArrayAdapterWithIcon extends ArrayAdapter<String> {
        private List<Integer> images;

        public ArrayAdapterWithIcon(Context context, List<String> items, List<Integer> images) {
            // The framework layout's text view, android.R.id.text1, is the one getView decorates.
            super(context, android.R.layout.select_dialog_item, items);
            this.images = images;
        }

        public ArrayAdapterWithIcon(Context context, String[] items, Integer[] images) {
            super(context, android.R.layout.select_dialog_item, items);
            // Arrays.asList wraps the given array rather than copying it.
            this.images = Arrays.asList(images);
        }

        public ArrayAdapterWithIcon(Context context, int textViewResourceId, int imageId) {
            // The int passed on as ArrayAdapter's text view id means this adapter starts with no
            // items. Items must be added before anything shows.
            super(context, android.R.layout.select_dialog_item, textViewResourceId);

            // Copies every resource id out of the typed array, using -1 where an entry is not a
            // resource. The array is recycled right after, once the ids are held in the list.
            final TypedArray imgs = context.getResources().obtainTypedArray(imageId);
            images = new ArrayList<Integer>() {
                {
                    for (int i = 0; i < imgs.length(); i++)
                        add(imgs.getResourceId(i, -1));
                }
            };
            imgs.recycle();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The superclass binds the string for this position. Only the icon and its padding are
            // added here.
            View view = super.getView(position, convertView, parent);
            TextView textView = (TextView) view.findViewById(android.R.id.text1);
            // From API 17 on, the icon is placed at the start side, so it follows right-to-left
            // layouts. Older versions place it on the left.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                textView.setCompoundDrawablesRelativeWithIntrinsicBounds(images.get(position), 0, 0, 0);
            } else {
                textView.setCompoundDrawablesWithIntrinsicBounds(images.get(position), 0, 0, 0);
            }

            // Converts 12dp to pixels for the current screen, for example 24px at density 2.0.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getContext().getResources().getDisplayMetrics());

            textView.setCompoundDrawablePadding(padding);

            return view;
        }

    }

    // Per-row-view cache that is kept in the view's tag. Its fare strings outlive the bind call,
    // because the checked-change listener reads them later.
    public static class ViewHolder {
        public LinearLayout fare_ll_new;
        public LinearLayout more_options;
        public RadioButton seg_1a, seg_2a, seg_3a, seg_3e, seg_cc, seg_fc, seg_sl, seg_2s;
        public SegmentedRadioGroup segment_classes;
        public ImageView pantry;
        public TextView fare_txt;
        /**
         * Replaced with a new padded list on every bind.
         */
        public ArrayList<String> fares = new ArrayList<String>();
        /**
         * Set during bind, either from fixed slots or in class order, and read when the user
         * switches class.
         */
        public String str_fare_1A, str_fare_2A, str_fare_3a, str_fare_3e, str_fare_cc, str_fare_fc, str_fare_sl, str_fare_2s;
    }
}
