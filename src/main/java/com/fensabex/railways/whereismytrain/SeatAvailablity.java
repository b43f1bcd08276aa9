/*
 * Lets a user look up seat availability, either for a chosen train between two of its stops or,
 * with no train, between two stations. onCreate wires the fields and starts background tasks that
 * read the local database through DataAdapter to fill the autocomplete lists. Picking a train runs
 * setCustonSrcDstDate, which loads that train's stops and running days online and falls back to
 * the database if that fails. A text watcher on the train field switches between the
 * train-specific row and the station-to-station row. submit checks the visible fields, stores the
 * choices in shared preferences and starts either SeatQueryResult or Trainresult.
 */
package com.fensabex.railways.whereismytrain;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.gc.materialdesign.widgets.ProgressDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.fensabex.railways.whereismytrain.Utility.Constants;
import com.fensabex.railways.whereismytrain.Utility.NonScrollListView;
import com.dorrelix.db.DataAdapter;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class SeatAvailablity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {

    /**
     * Hold the date last picked, with the month zero-based as Calendar gives it; onCreate seeds
     * them with today, so submit stores today's date when nothing was picked.
     */
    private int mYear, mMonth, mDay;
    /**
     * selectedTrain holds the suggestion text in the form "name - number"; from_class selects the
     * start-up mode, where "st" loads the passed train at once and an empty value lets stored and
     * passed station texts fill the fields.
     */
    String train_intent = "", src_intent = "", dst_intent = "", from_class = "", selectedTrain = null;
    /**
     * src and dst belong to the train-specific row, and src1 and dst1 to the station-to-station
     * row; each path reads only its own pair.
     */
    AutoCompleteTextView src, dst, datepick, src1, dst1, train_no_name;
    AdView mAdView;
    ProgressDialog progressDialog;
    SharedPreferences prefs;
    LinearLayout trainno_srcdst_ll, or_ll;
    TextView clear_search;
    List<String> train_no_name_array;
    /**
     * Set true from onStart and onResume and false from onPause, onStop and onDestroy, so it
     * tracks whether the screen is in the foreground.
     */
    boolean visible;
    NonScrollListView recent_search_lv;

    @Override
    protected void onDestroy() {
        visible = false;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        visible = true;
        super.onResume();
    }

    @Override
    protected void onStart() {
        visible = true;
        super.onStart();
    }

    @Override
    protected void onStop() {
        visible = false;
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        visible = false;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.searchtarinwitnclass_new);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar bar = getSupportActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.seat_availability1));
        // The same preferences file holds the src1/dst1 texts restored here and the train, station
        // and date values written by submit.
        prefs = getSharedPreferences("com.fensabex.railways.indianrailway.whereismytrain", Context.MODE_PRIVATE);

        // Not cancelable, so the user waits until setCustonSrcDstDate dismisses it at the end of
        // its onPostExecute.
        progressDialog = new ProgressDialog(SeatAvailablity.this, getResources().getString(R.string.please_wait));
        progressDialog.setCancelable(false);


        // If reading the extras throws, all four values fall back to empty strings and the screen
        // opens in plain route mode.
        try {
            train_intent = getIntent().getStringExtra("train");
            src_intent = getIntent().getStringExtra("src");
            dst_intent = getIntent().getStringExtra("dst");
            from_class = getIntent().getStringExtra("from_class");

        } catch (Exception e) {
            train_intent = "";
            src_intent = "";
            dst_intent = "";
            from_class = "";
        }

        trainno_srcdst_ll = (LinearLayout) findViewById(R.id.trainno_srcdst_ll);
        or_ll = (LinearLayout) findViewById(R.id.or_ll);

        mAdView = (AdView) findViewById(R.id.adView);
        mAdView.setAdListener(new ToastAdListener(this));
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        datepick = (AutoCompleteTextView) findViewById(R.id.date);
        datepick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar calendar = Calendar.getInstance();

                // Until a train's route has loaded, the picker opens on today with today as its
                // earliest date and highlights nothing; setCustonSrcDstDate later replaces this
                // listener.
                DatePickerDialog dpd = DatePickerDialog.newInstance(SeatAvailablity.this, calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                dpd.setMinDate(Calendar.getInstance(Locale.ENGLISH));
                dpd.show(getFragmentManager(), "Datepickerdialog");
            }
        });

        train_no_name = (AutoCompleteTextView) findViewById(R.id.train_no_name);
        train_no_name.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // A touch-down within the width of the right-hand compound drawable clears the
                    // text and consumes the event; any other touch returns false so normal editing
                    // goes on. This expects the layout to give the field a right drawable.
                    if (event.getX() >= (train_no_name.getRight() - train_no_name.getCompoundDrawables()[2].getBounds().width())) {
                        train_no_name.getText().clear();
                        return true;
                    }
                }
                return false;
            }

        });


        try {
            // Reads the train suggestions off the main thread; a database error is swallowed and
            // train_no_name_array stays as it was.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        DataAdapter db = new DataAdapter(SeatAvailablity.this);
                        db.createDatabase();
                        db.open();
                        train_no_name_array = db.getTrainname();
                        db.close();
                    } catch (Exception e) {

                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    try {
                        ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(SeatAvailablity.this, android.R.layout.simple_dropdown_item_1line, train_no_name_array);
                        // Threshold 1 shows suggestions after a single typed character.
                        train_no_name.setThreshold(1);
                        train_no_name.setAdapter(adapter1);

                        train_no_name.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The trimmed suggestion is what setCustonSrcDstDate parses, so
                                // only text picked from the list reaches it through this path.
                                selectedTrain = parent.getAdapter().getItem(position).toString().trim();
                                // On Honeycomb and later the task runs on the thread pool, so it
                                // does not wait behind the serially executed tasks; older
                                // platforms use plain execute.
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
                                    new setCustonSrcDstDate().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                                else
                                    new setCustonSrcDstDate().execute();
                            }
                        });
                    } catch (Exception e) {
                    }
                }
            }.execute();
        } catch (Exception e) {
        }

        train_no_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Clearing the train, or any edit while opened from "st", resets src, dst and the
                // date to their defaults before the rows are switched.
                if (s.toString().trim().isEmpty() || from_class.equalsIgnoreCase("st"))
                    setDefaultSrcDst();
                // An empty train field shows the station-to-station row with its "or" divider; any
                // text shows the train-specific row instead.
                if (s.toString().trim().isEmpty()) {
                    trainno_srcdst_ll.setVisibility(View.GONE);
                    or_ll.setVisibility(View.VISIBLE);
                } else {
                    trainno_srcdst_ll.setVisibility(View.VISIBLE);
                    or_ll.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The watcher is already registered, so this text change runs it and sets the row
        // visibility for the passed train.
        train_no_name.setText(train_intent);
        if (from_class.equalsIgnoreCase("st")) {
            // In "st" mode the passed train text is used as the selection directly, without
            // waiting for a pick from the list.
            selectedTrain = train_no_name.getText().toString().trim();
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
                new setCustonSrcDstDate().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
            else
                new setCustonSrcDstDate().execute();
        }

        src1 = (AutoCompleteTextView) findViewById(R.id.src1);
        dst1 = (AutoCompleteTextView) findViewById(R.id.dst1);

        // With an empty from_class the stored texts are set first and then replaced by the passed
        // src and dst values, so the passed values are what remain.
        if (from_class.equalsIgnoreCase(""))
            src1.setText(prefs.getString("src1", ""));
        if (from_class.equalsIgnoreCase(""))
            dst1.setText(prefs.getString("dst1", ""));
        if (from_class.equalsIgnoreCase("")) {
            src1.setText(src_intent);
            dst1.setText(dst_intent);
        }

        // Attaches clear handlers and the full station list to src1 and dst1.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
            new setDefaultSrc1Dst1().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        else
            new setDefaultSrc1Dst1().execute();

        // Seeds the stored date with today so onDateSet and submit have values even before a date
        // is picked.
        Calendar calendar = Calendar.getInstance();
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH);
        mDay = calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Fills the src1 and dst1 suggestions from every station in the database; the list is built in
     * the background and attached on the main thread.
     */
    private class setDefaultSrc1Dst1 extends AsyncTask<String, Integer, String> {

        /**
         * Filled in doInBackground and read in onPostExecute; if the database fails it stays empty
         * and the fields get an empty adapter.
         */
        List<String> station = new ArrayList<String>();

        protected void onPreExecute() {
            super.onPreExecute();

            src1.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (event.getX() >= (src1.getRight() - src1.getCompoundDrawables()[2].getBounds().width())) {
                            src1.getText().clear();
                            return true;
                        }
                    }
                    return false;
                }

            });

            dst1.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (event.getRawX() >= (dst1.getRight() - dst1.getCompoundDrawables()[2].getBounds().width())) {
                            dst1.getText().clear();
                            return true;
                        }
                    }
                    return false;
                }

            });
        }

        @Override
        protected String doInBackground(String... arg0) {
            try {
                DataAdapter stationDatabase = new DataAdapter(SeatAvailablity.this);
                stationDatabase.createDatabase();
                stationDatabase.open();
                // Column 0 and column 1 of each row are joined as "a - b", the same form that
                // submit checks for a "-".
                ArrayList<ArrayList<String>> stationdata = stationDatabase.get_station_names();
                for (int i = 0; i < stationdata.size(); i++) {
                    station.add(stationdata.get(i).get(0) + " - " + stationdata.get(i).get(1));
                }

                for (int i = 0; i < station.size(); i++) {
                    if (station.get(i).contains("Udaipur")) {
                        System.out.println(i + "- hhhhhdhdhhddhdhdhdhdh -- " + station.get(i));
                    }
                }

            } catch (Exception e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // One adapter serves both fields, so they offer the same suggestions.
            ArrayAdapter<String> stationlist = new ArrayAdapter<String>(SeatAvailablity.this, android.R.layout.simple_dropdown_item_1line, station);
            src1.setThreshold(1);
            src1.setAdapter(stationlist);
            dst1.setThreshold(1);
            dst1.setAdapter(stationlist);
        }
    }

    /**
     * Loads the chosen train's stops and running days, fills src and dst with the first and last
     * stop, and sets the date picker to highlight running days.
     */
    private class setCustonSrcDstDate extends AsyncTask<String, Integer, String> {
        ArrayList<String> station_data = new ArrayList<String>();
        /**
         * One flag per weekday, set from whichever source supplied the schedule and read by the
         * date picker listener.
         */
        boolean sun = false, mon = false, tue = false, wed = false, thu = false, fri = false, sat = false;
        /**
         * After doInBackground it is true only when both the online schedule and the database
         * lookup failed; onPostExecute then offers every station instead of the train's stops.
         */
        boolean data_flag = false;

        protected void onPreExecute() {
            super.onPreExecute();
            if (!progressDialog.isShowing())
                progressDialog.show();
        }

        @Override
        protected String doInBackground(String... arg0) {
            String train_no = "";
            DataAdapter stationDatabase = null;
            JSONObject object = null;
            try {

                // The train number is the text after the last "-"; for "Some Express - 12345" it
                // is "12345". A null selectedTrain throws here and sends the run to the fallback.
                train_no = selectedTrain.substring((selectedTrain.lastIndexOf("-") + 1),
                        selectedTrain.length()).trim();
                stationDatabase = new DataAdapter(SeatAvailablity.this);
                stationDatabase.createDatabase();
                stationDatabase.open();

                // The train number is passed as the trainNum query parameter.
                String url = Constants.ROUTE_URL + "?trainNum=" + train_no;

                String response = HttpHandler.newget(SeatAvailablity.this, url);
                // A null response skips parsing and marks the online path as failed.
                if (response != null) {
                    object = new JSONObject(response);
                    // The text after ": " is split on spaces; a value "Runs On: Mon Wed Fri"
                    // yields Mon, Wed and Fri, so those three flags are set. A value without ": "
                    // throws and triggers the fallback.
                    String days[] = object.getString("daysRunning").split(": ")[1].split(" ");
                    for (int i = 0; i < days.length; i++) {
                        if (days[i].trim().equalsIgnoreCase("Mon"))
                            mon = true;
                        else if (days[i].trim().equalsIgnoreCase("Tue"))
                            tue = true;
                        else if (days[i].trim().equalsIgnoreCase("Wed"))
                            wed = true;
                        else if (days[i].trim().equalsIgnoreCase("Thu"))
                            thu = true;
                        else if (days[i].trim().equalsIgnoreCase("Fri"))
                            fri = true;
                        else if (days[i].trim().equalsIgnoreCase("Sat"))
                            sat = true;
                        else if (days[i].trim().equalsIgnoreCase("Sun"))
                            sun = true;
                    }
                    JSONArray schedule = object.getJSONArray("scheduleData");
                    for (int i = 0; i < schedule.length(); i++) {
                        JSONObject jObj = schedule.getJSONObject(i);
                        String station_code_name = jObj.getString("stationName");
                        // The station code is taken from between the last "(" and the last ")";
                        // "Central (ABC)" gives "ABC".
                        station_code_name = station_code_name.substring((station_code_name.lastIndexOf("(") + 1),
                                station_code_name.lastIndexOf(")")).trim();
                        // Entries take the "name - code" form so submit can take the code after
                        // the last "-".
                        station_data.add(stationDatabase.getStationnameByCode(station_code_name) + " - " + station_code_name);
                    }
                } else {
                    data_flag = true;
                }
            } catch (Exception e) {
                data_flag = true;
            }

            // Fall back to the local database when the online schedule is unavailable
            if (data_flag) {
                // Cleared first so that it ends true only if the local lookup fails too.
                data_flag = false;
                try {

                    // Some day flags and stops may already be set by an online parse that failed
                    // partway, so they are cleared before the local values are read.
                    station_data.clear();
                    sun = false;
                    mon = false;
                    tue = false;
                    wed = false;
                    thu = false;
                    fri = false;
                    sat = false;

                    // Element 4 of the train details is read as a run of Y/N characters, one per
                    // weekday from Monday.
                    String runningdays_temp = stationDatabase.get_trainDetails(train_no).get(4).trim();
                    // The leading space fills index 0 so that indexes 1 to 7 are read as Monday to
                    // Sunday; a stored "YNYNNNY" sets Monday, Wednesday and Sunday. A shorter
                    // string throws and ends the fallback as failed.
                    String[] runningdays = (" " + runningdays_temp).split("");

                    if (runningdays[1].trim().equalsIgnoreCase("Y"))
                        mon = true;
                    if (runningdays[2].trim().equalsIgnoreCase("Y"))
                        tue = true;
                    if (runningdays[3].trim().equalsIgnoreCase("Y"))
                        wed = true;
                    if (runningdays[4].trim().equalsIgnoreCase("Y"))
                        thu = true;
                    if (runningdays[5].trim().equalsIgnoreCase("Y"))
                        fri = true;
                    if (runningdays[6].trim().equalsIgnoreCase("Y"))
                        sat = true;
                    if (runningdays[7].trim().equalsIgnoreCase("Y"))
                        sun = true;

                    // Element 0 of the train details is passed to fetch the stops, and element 0
                    // of each returned row is used as a station code.
                    ArrayList<ArrayList<String>> stationids = stationDatabase.get_trainstationidAndTime(stationDatabase.get_trainDetails(train_no).get(0).trim());

                    for (int i = 0; i < stationids.size(); i++) {
                        String s_code = stationids.get(i).get(0);
                        station_data.add(stationDatabase.getStationnameByCode(s_code) + " - " + s_code);
                    }

                } catch (Exception e) {
                    // The flags or stops set before the failure are kept, and onPostExecute
                    // switches to the full station list.
                    data_flag = true;
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // src and dst are looked up again and cleared because setDefaultSrcDst or an earlier
            // run may have filled them.
            src = (AutoCompleteTextView) findViewById(R.id.src);
            src.setText("");
            src.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (event.getX() >= (src.getRight() - src.getCompoundDrawables()[2].getBounds().width())) {
                            src.getText().clear();
                            return true;
                        }
                    }
                    return false;
                }
            });

            dst = (AutoCompleteTextView) findViewById(R.id.dst);
            dst.setText("");
            dst.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (event.getRawX() >= (dst.getRight() - dst.getCompoundDrawables()[2].getBounds().width())) {
                            dst.getText().clear();
                            return true;
                        }
                    }
                    return false;
                }
            });

            // With a schedule, both fields suggest only this train's stops and start with the
            // first stop as source and the last as destination.
            if (!data_flag) {
                try {
                    ArrayAdapter<String> stationlist = new ArrayAdapter<String>(SeatAvailablity.this, android.R.layout.simple_dropdown_item_1line, station_data);
                    src.setThreshold(1);
                    src.setAdapter(stationlist);
                    // An empty stop list throws here; the catch leaves the adapters set and the
                    // fields empty.
                    src.setText(station_data.get(0));
                    dst.setThreshold(1);
                    dst.setAdapter(stationlist);
                    dst.setText(station_data.get(station_data.size() - 1));

                } catch (Exception e) {

                }
            } else {
                // With no schedule, both fields fall back to every station in the database,
                // reopened here on the main thread.
                try {
                    DataAdapter stationDatabase = new DataAdapter(SeatAvailablity.this);
                    stationDatabase.createDatabase();
                    stationDatabase.open();
                    ArrayList<ArrayList<String>> stationdata = stationDatabase.get_station_names();
                    List<String> station = new ArrayList<String>();
                    for (int i = 0; i < stationdata.size(); i++) {
                        station.add(stationdata.get(i).get(0) + " - " + stationdata.get(i).get(1));
                    }

                    ArrayAdapter<String> stationlist = new ArrayAdapter<String>(SeatAvailablity.this, android.R.layout.simple_dropdown_item_1line, station);
                    src.setThreshold(1);
                    src.setAdapter(stationlist);
                    dst.setThreshold(1);
                    dst.setAdapter(stationlist);

                } catch (Exception e) {

                }
            }

            // Replaces the listener from onCreate, so later picker openings use the running days
            // loaded by this run.
            datepick = (AutoCompleteTextView) findViewById(R.id.date);
            datepick.setText("");
            datepick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Calendar calendar = Calendar.getInstance();

                    DatePickerDialog dpd = DatePickerDialog.newInstance(SeatAvailablity.this, calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

                    // Highlight the running days of the train over the next 12 weeks
                    if (sun || mon || tue || wed || thu || fri || sat) {
                        List<Calendar> highlightedDays = new ArrayList<>();

                        // Twelve passes, i being 0, 7, up to 77, cover twelve weeks starting from
                        // the current week.
                        for (int i = 0; i < 84; i += 7) {
                            if (sun) {
                                Calendar sun = Calendar.getInstance();
                                // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so 1 minus
                                // it steps back to this week's Sunday, and +7 moves to the next
                                // Sunday. On a Wednesday (4) the offset is 1 - 4 + 7 = 4 days
                                // ahead.
                                sun.add(Calendar.DAY_OF_YEAR, 1 - sun.get(Calendar.DAY_OF_WEEK) + 7 + i);
                                highlightedDays.add(sun);
                            }
                            if (mon) {
                                Calendar mon = Calendar.getInstance();
                                // Monday is one day after this week's Sunday; on a Wednesday the
                                // offset is 1 - 4 + 1 = -2, so the first pass marks a Monday
                                // before today, which falls before the picker's minimum date.
                                mon.add(Calendar.DAY_OF_YEAR, 1 - mon.get(Calendar.DAY_OF_WEEK) + 1 + i);
                                highlightedDays.add(mon);
                            }
                            if (tue) {
                                Calendar tue = Calendar.getInstance();
                                tue.add(Calendar.DAY_OF_YEAR, 1 - tue.get(Calendar.DAY_OF_WEEK) + 2 + i);
                                highlightedDays.add(tue);
                            }
                            if (wed) {
                                Calendar wed = Calendar.getInstance();
                                wed.add(Calendar.DAY_OF_YEAR, 1 - wed.get(Calendar.DAY_OF_WEEK) + 3 + i);
                                highlightedDays.add(wed);
                            }
                            if (thu) {
                                Calendar thu = Calendar.getInstance();
                                thu.add(Calendar.DAY_OF_YEAR, 1 - thu.get(Calendar.DAY_OF_WEEK) + 4 + i);
                                highlightedDays.add(thu);
                            }
                            if (fri) {
                                Calendar fri = Calendar.getInstance();
                                fri.add(Calendar.DAY_OF_YEAR, 1 - fri.get(Calendar.DAY_OF_WEEK) + 5 + i);
                                highlightedDays.add(fri);
                            }
                            if (sat) {
                                Calendar sat = Calendar.getInstance();
                                sat.add(Calendar.DAY_OF_YEAR, 1 - sat.get(Calendar.DAY_OF_WEEK) + 6 + i);
                                highlightedDays.add(sat);
                            }
                        }

                        // A correctly sized array lets toArray fill it directly instead of
                        // allocating another.
                        Calendar[] disabledDays = new Calendar[highlightedDays.size()];
                        dpd.setHighlightedDays(highlightedDays.toArray(disabledDays));
                    }
                    // Dates before today stay unselectable whether or not any days are
                    // highlighted.
                    dpd.setMinDate(Calendar.getInstance(Locale.ENGLISH));
                    dpd.show(getFragmentManager(), "Datepickerdialog");
                }
            });
            // Dismissed only after the fields and picker are set, since the dialog cannot be
            // cancelled by the user.
            if (progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }

    /**
     * Resets the train-specific src and dst fields and the date, and loads every station into both
     * suggestion lists in the background.
     */
    private void setDefaultSrcDst() {
        src = (AutoCompleteTextView) findViewById(R.id.src);
        // In plain route mode the stored station text is shown first; the passed values below
        // replace it.
        if (from_class.equalsIgnoreCase(""))
            src.setText(prefs.getString("src1", ""));
        src.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (event.getX() >= (src.getRight() - src.getCompoundDrawables()[2].getBounds().width())) {
                        src.getText().clear();
                        return true;
                    }
                }
                return false;
            }

        });
        dst = (AutoCompleteTextView) findViewById(R.id.dst);
        if (from_class.equalsIgnoreCase(""))
            dst.setText(prefs.getString("dst1", ""));
        dst.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (event.getRawX() >= (dst.getRight() - dst.getCompoundDrawables()[2].getBounds().width())) {
                        dst.getText().clear();
                        return true;
                    }
                }
                return false;
            }

        });
        if (from_class.equalsIgnoreCase("")) {
            src.setText(src_intent);
            dst.setText(dst_intent);
        }

        // A cleared date makes submit on the route path send placeholder date values.
        datepick.setText("");
        try {
            // Uses plain execute, which on Honeycomb and later runs on the shared serial executor.
            new AsyncTask<Void, Void, Void>() {
                List<String> station = new ArrayList<String>();

                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        DataAdapter stationDatabase = new DataAdapter(SeatAvailablity.this);
                        stationDatabase.createDatabase();
                        stationDatabase.open();
                        ArrayList<ArrayList<String>> stationdata = stationDatabase.get_station_names();
                        for (int i = 0; i < stationdata.size(); i++) {
                            station.add(stationdata.get(i).get(0) + " - " + stationdata.get(i).get(1));
                        }

                    } catch (Exception e) {

                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    try {
                        ArrayAdapter<String> stationlist = new ArrayAdapter<String>(SeatAvailablity.this, android.R.layout.simple_dropdown_item_1line, station);
                        src.setThreshold(1);
                        src.setAdapter(stationlist);
                        dst.setThreshold(1);
                        dst.setAdapter(stationlist);
                    } catch (Exception e) {
                    }
                }
            }.execute();
        } catch (Exception e) {
        }
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear is zero-based, so one is added only for display and when the date is sent.
        mDay = dayOfMonth;
        mMonth = monthOfYear;
        mYear = year;
        // Single-digit parts get a leading zero; a day of 5 and month index 2 show as "05" and
        // "03", in day-month-year order.
        datepick.setText((mDay < 10 ? ("0" + String.valueOf(mDay)) : mDay) + "-"
                + (((mMonth + 1) < 10) ? ("0" + String.valueOf(mMonth + 1)) : (mMonth + 1))
                + "-" + mYear);
    }

    /**
     * An empty train field sends a station-to-station search to Trainresult; otherwise the train
     * number and station codes go to SeatQueryResult.
     */
    public void submit(View v) {
        String selected_trian = train_no_name.getText().toString().trim();
        if (selected_trian.trim().isEmpty()) {
            try {
                Intent intent = new Intent(SeatAvailablity.this, Trainresult.class);
                // Each station text needs at least two characters and a "-" from the "name - code"
                // form; a typed name without one only shows a toast.
                if (src1.getText().toString().length() >= 2 && dst1.getText().toString().length() >= 2) {
                    if (!src1.getText().toString().trim().contains("-") || !dst1.getText().toString().trim().contains("-")) {
                        Toasty.normal(SeatAvailablity.this, getResources().getString(R.string.toast_sd_list), Toast.LENGTH_SHORT).show();
                    } else {
                        intent.putExtra("src", src1.getText().toString());
                        intent.putExtra("dst", dst1.getText().toString());
                        String selected_day, selected_month, selected_year;
                        // With no date picked, "ZZ" is sent for day, month and year instead of
                        // numbers.
                        if (datepick.getText().toString().trim().length() > 0) {
                            selected_day = String.valueOf(mDay);
                            selected_month = String.valueOf(mMonth + 1);
                            selected_year = String.valueOf(mYear);
                        } else {
                            selected_day = "ZZ";
                            selected_month = "ZZ";
                            selected_year = "ZZ";
                        }
                        intent.putExtra("day", selected_day);
                        intent.putExtra("month", selected_month);
                        intent.putExtra("year", selected_year);
                        // The stored date is written whether or not one was picked, so it holds
                        // today when the field is empty.
                        prefs.edit().putString("day", String.valueOf(mDay)).commit();
                        prefs.edit().putString("month", String.valueOf(mMonth + 1)).commit();
                        prefs.edit().putString("year", String.valueOf(mYear)).commit();
                        startActivity(intent);
                        // Written after startActivity so that onCreate and setDefaultSrcDst can
                        // restore these texts next time.
                        prefs.edit().putString("src1", src1.getText().toString()).commit();
                        prefs.edit().putString("dst1", dst1.getText().toString()).commit();
                    }
                } else {
                    Toasty.normal(SeatAvailablity.this, getResources().getString(R.string.toast_sd_empty), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
            }
        } else {
            // A train typed without a "-" was not picked from the list, so the number cannot be
            // split off.
            if (!selected_trian.contains("-")) {
                Toasty.normal(SeatAvailablity.this, getResources().getString(R.string.toast_select_trainno), Toast.LENGTH_SHORT).show();
            } else {
                if (src.getText().toString().length() < 2 || dst.getText().toString().length() < 2) {
                    Toasty.normal(SeatAvailablity.this, getResources().getString(R.string.toast_sd_empty), Toast.LENGTH_LONG).show();
                } else {
                    if (!src.getText().toString().trim().contains("-") || !dst.getText().toString().trim().contains("-")) {
                        Toasty.normal(SeatAvailablity.this, getResources().getString(R.string.toast_sd_list), Toast.LENGTH_SHORT).show();
                    } else {
                        // Codes are the text after the last "-": "Central - ABC" gives "ABC". The
                        // train text is split the same way, and the part before its last "-"
                        // becomes the name.
                        String source_code = src.getText().toString().substring((src.getText().toString().lastIndexOf("-") + 1),
                                src.getText().toString().length()).trim();
                        String destination_code = dst.getText().toString().substring((dst.getText().toString().lastIndexOf("-") + 1),
                                dst.getText().toString().length()).trim();
                        String trainNumber = selected_trian.substring((selected_trian.lastIndexOf("-") + 1),
                                selected_trian.length()).trim();
                        String trainName = selected_trian.substring(0, selected_trian.lastIndexOf("-")).trim();
                        prefs.edit().putString("srccode", source_code).commit();
                        prefs.edit().putString("dstcode", destination_code).commit();
                        prefs.edit().putString("traincode", trainNumber).commit();
                        prefs.edit().putString("trainname", trainName).commit();
                        prefs.edit().putString("day", String.valueOf(mDay)).commit();
                        prefs.edit().putString("month", String.valueOf(mMonth + 1)).commit();
                        prefs.edit().putString("year", String.valueOf(mYear)).commit();
                        // These two keys record that the query came from this seat screen with a
                        // class selection, for whatever reads the preferences later.
                        prefs.edit().putString("withclass", "yes").commit();
                        prefs.edit().putString("tag", "seat").commit();

                        // Only the three codes go as extras; the train name and date reach later
                        // screens through the preferences written above.
                        Intent intent = new Intent(SeatAvailablity.this, SeatQueryResult.class);
                        intent.putExtra("src_code", source_code.trim());
                        intent.putExtra("dst_code", destination_code.trim());
                        intent.putExtra("train_code", trainNumber.trim());
                        startActivity(intent);
                    }
                }
            }
        }
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow finishes this screen instead of navigating to a parent.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
