/*
 * Collects a train, a source and destination station, an optional journey date, a class and a
 * quota, and sends them to FareQueryResult as intent extras. onCreate fills the train suggestions
 * from the local DataAdapter database. Picking a train, or arriving with from_class "st", starts
 * setCustonSrcDstDate. That task reads the train's route and running days from
 * Constants.ROUTE_URL, or from the local database when that fails, then limits the station
 * suggestions to the route and highlights running days in the date picker. Emptying the train
 * field, or any edit of it in "st" mode, calls setDefaultSrcDst to restore the full station list.
 * submit validates the fields in a fixed order and shows a toast for the first check that fails.
 */
package com.fensabex.railways.whereismytrain;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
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

/**
 * Implements OnDateSetListener so both date-picker click handlers can pass this activity and
 * receive the pick in onDateSet.
 */
public class TrainFare extends AppCompatActivity implements
		DatePickerDialog.OnDateSetListener {
	/**
	 * True after onStart or onResume and false after onPause, onStop or onDestroy; each of those
	 * overrides only flips this flag and calls the superclass.
	 */
	boolean visible;
	/**
	 * datepick acts only as a click target: its text is written by onDateSet or cleared, and
	 * submit uses whether it is empty to decide if a date was chosen.
	 */
	AutoCompleteTextView train_no_name, spn_class, spn_quota, src, dst,
			datepick;
	NonScrollListView recent_search_lv;
	/**
	 * Value arrays from resources that submit indexes with spn_quota_pos and spn_class_pos, so
	 * they must stay in the same order as the label arrays shown in the pickers.
	 */
	String[] qouta, cls;
	List<String> train_no_name_array;
	/**
	 * Chosen journey date with a zero-based month; onCreate seeds it with today and onDateSet
	 * overwrites it.
	 */
	private int mYear, mMonth, mDay;
	/**
	 * Reusable list of "name - code" entries behind the all-stations adapter that setDefaultSrcDst
	 * builds.
	 */
	List<String> station = new ArrayList<String>();
    ProgressDialog progressDialog;
    /**
     * Private preferences that setDefaultSrcDst reads for the keys src1 and dst1.
     */
    SharedPreferences prefs;
    /**
     * -1 means nothing has been picked yet, and submit will not continue until both pickers have
     * stored an index.
     */
    int spn_class_pos=-1,spn_quota_pos=-1;
    /**
     * Values from the launching intent; with from_class "st" the route task starts at once and the
     * station fields are not prefilled.
     */
    String train_intent = "", src_intent = "", dst_intent = "",from_class="";
    AdView mAdView;
    TextView clear_search;

    /**
     * Train entry whose text after the last hyphen setCustonSrcDstDate uses as the train number;
     * set by a dropdown click or, in "st" mode, from the prefilled field.
     */
    String selectedTrain=null;

    @Override
    protected void onDestroy() {
        visible=false;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        visible=true;
        super.onResume();
    }

    @Override
    protected void onStart() {
        visible=true;
        super.onStart();
    }

    @Override
    protected void onStop() {
        visible=false;
        super.onStop();
    }

    @Override
    protected void onPause(){
        super.onPause();
        visible=false;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fare);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ac = getSupportActionBar();
        ac.setDisplayHomeAsUpEnabled(true);
        ac.setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.fare_details));


        // The listener is attached before loadAd so it receives the events of this default
        // request.
        mAdView = (AdView) findViewById(R.id.adView);
        mAdView.setAdListener(new ToastAdListener(this));
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);

        prefs = this.getSharedPreferences("com.fensabex.railways.indianrailway.whereismytrain", Context.MODE_PRIVATE);
        // A single non-cancelable dialog shared by every setCustonSrcDstDate run: onPreExecute
        // shows it only if it is hidden, and onPostExecute dismisses it.
        progressDialog = new ProgressDialog(this, getResources().getString(R.string.please_wait));
        progressDialog.setCancelable(false);

        datepick=(AutoCompleteTextView) findViewById(R.id.date);
        datepick.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // This first picker opens on today and allows no earlier date; when
                // setCustonSrcDstDate finishes it replaces this listener with one that also
                // highlights running days.
                final Calendar c=Calendar.getInstance();
                int year=c.get(Calendar.YEAR);
                int month=c.get(Calendar.MONTH);
                int day=c.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog dpd = DatePickerDialog.newInstance(
                        TrainFare.this,
                        year,
                        month,
                        day
                );
                dpd.setMinDate(Calendar.getInstance(Locale.ENGLISH));
                dpd.show(getFragmentManager(), "Datepickerdialog");
            }
        });

        // get data via the key
        try {
            // getStringExtra returns null for a missing key; the catch resets the four values only
            // when reading the intent itself throws.
            train_intent = getIntent().getStringExtra("train");
            src_intent = getIntent().getStringExtra("src");
            dst_intent = getIntent().getStringExtra("dst");
            from_class = getIntent().getStringExtra("from_class");
        } catch (Exception ex) {
            train_intent = "";
            src_intent = "";
            dst_intent = "";
            from_class = "";
        }


        train_no_name = (AutoCompleteTextView) findViewById(R.id.train_no_name);
        train_no_name.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Index 2 of getCompoundDrawables is the right-hand drawable. An ACTION_DOWN
                // inside a strip that wide at the field's right edge clears the text and consumes
                // the touch; any other touch falls through to normal editing.
                final int DRAWABLE_RIGHT = 2;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (event.getX() >= (train_no_name.getRight() - train_no_name.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        train_no_name.getText().clear();
                        return true;
                    }
                }
                return false;
            }
        });
        try {
            // Loads every train name from the local database into the suggestions; a failure here
            // is swallowed, and the field is left without suggestions or an item-click handler.
            DataAdapter myDb = new DataAdapter(this);
            myDb.createDatabase();
            myDb.open();
            train_no_name_array = myDb.getTrainname();
            myDb.close();
            ArrayAdapter<String> adpt = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, train_no_name_array);
            train_no_name.setThreshold(1); //will start working from first character
            train_no_name.setAdapter(adpt);//setting the adapter data into the AutoCompleteTextView
            train_no_name.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The clicked adapter item, trimmed, becomes selectedTrain before the task
                    // reads it on a background thread.
                    selectedTrain = parent.getAdapter().getItem(position).toString().trim();
                    // From Honeycomb onward executeOnExecutor with the thread pool runs the task
                    // alongside other AsyncTasks; older versions use execute.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        new setCustonSrcDstDate().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                    } else {
                        new setCustonSrcDstDate().execute();
                    }
                }
            });
        }catch (Exception ex){

        }
        train_no_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty train field, or any edit while from_class is "st", rebuilds the station
                // fields over the full list and clears the chosen date.
                if (s.toString().trim().isEmpty() || from_class.equalsIgnoreCase("st")) {
                    setDefaultSrcDst();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // This runs after the watcher is attached, so an empty train_intent, or "st" mode, calls
        // setDefaultSrcDst here and assigns src and dst; apart from that only
        // setCustonSrcDstDate.onPostExecute assigns them.
        train_no_name.setText(train_intent);

        // In "st" mode the prefilled train text becomes selectedTrain directly, and the route task
        // starts without a dropdown pick.
        if (from_class.equalsIgnoreCase("st")) {
            selectedTrain = train_no_name.getText().toString().trim();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new setCustonSrcDstDate().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
            } else {
                new setCustonSrcDstDate().execute();
            }
        }

        // cls holds the values sent to FareQueryResult and class_name holds the labels. Only the
        // first eight labels are offered, and the chosen index picks the value at the same
        // position in cls.
        cls = getResources().getStringArray(R.array.class_arrayValues);
        String[] class_name = getResources().getStringArray(R.array.class_arrays);
        String classes[] = new String[]{class_name[0], class_name[1], class_name[2], class_name[3], class_name[4], class_name[5], class_name[6], class_name[7]};

        spn_class = (AutoCompleteTextView) findViewById(R.id.spinnerclass);
        spn_class.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(TrainFare.this);
                builder.setTitle(getResources().getString(R.string.select_class));
                // Picking a label writes it into the field and stores its index for submit; for
                // example which 3 later sends cls[3].
                builder.setItems(classes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        spn_class.setText(classes[which]);
                        spn_class_pos = which;
                        dialog.dismiss();
                    }
                }).show();
            }
        });

        qouta = getResources().getStringArray(R.array.quota_seat_arrayValues);
        String[] qouta_name = getResources().getStringArray(R.array.quota_seat_arrays);
        spn_quota = (AutoCompleteTextView) findViewById(R.id.spinnerquota);
        // Every quota label is offered, and the chosen index selects the matching entry of qouta
        // in submit.
        spn_quota.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(TrainFare.this);
                builder.setTitle(getResources().getString(R.string.select_quota));
                builder.setItems(qouta_name, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        spn_quota.setText(qouta_name[which]);
                        spn_quota_pos = which;
                        dialog.dismiss();
                    }
                }).show();
            }
        });

        // Seeds the date fields with today; submit still sends "ZZ" for all three parts until
        // onDateSet puts text into datepick.
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
    }
    /**
     * Resets the station fields for the all-stations case. It looks up src and dst and prefills
     * them only when from_class is empty, then installs the clear-on-tap handlers, clears the date
     * text and attaches an adapter over every station in the database.
     */
    private void setDefaultSrcDst(){
        src = (AutoCompleteTextView) findViewById(R.id.src);
        // With an empty from_class the saved src1 and dst1 values are written first, but the block
        // after the listeners writes src_intent and dst_intent over them under the same condition.
        if (from_class.equalsIgnoreCase(""))
            src.setText(prefs.getString("src1", ""));
        // Same right-edge clear handler as on the train field; it is installed again each time
        // this method runs.
        src.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int DRAWABLE_RIGHT = 2;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (event.getX() >= (src.getRight() - src.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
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
                final int DRAWABLE_RIGHT = 2;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // dst compares getRawX, a screen coordinate, where src uses getX, a
                    // view-relative coordinate, against the same right-edge threshold.
                    if (event.getRawX() >= (dst.getRight() - dst.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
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
        // Clearing the text makes submit send "ZZ" for the date, although mYear, mMonth and mDay
        // keep their last values.
        datepick.setText("");

        try {
            DataAdapter myDb = new DataAdapter(this);
            myDb.createDatabase();
            myDb.open();
            // Each row has a name at index 0 and a code at index 1, joined as "name - code";
            // submit later checks for that hyphen. One adapter serves both fields.
            ArrayList<ArrayList<String>> station_name_code = myDb.get_station_names();
            // Cleared first because this method runs again on every qualifying text change.
            station.clear();
            for (int i = 0; i < station_name_code.size(); i++) {
                station.add(station_name_code.get(i).get(0) + " - " + station_name_code.get(i).get(1));
            }
            ArrayAdapter<String> adpt = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, station);
            src.setThreshold(1); //will start working from first character
            src.setAdapter(adpt);//setting the adapter data into the AutoCompleteTextView
            dst.setThreshold(1); //will start working from first character
            dst.setAdapter(adpt);//setting the adapter data into the AutoCompleteTextView
        }catch (Exception ex){

        }

    }

	/**
	 * Called from the layout with the clicked View. Checks run in this order: train text
	 * non-empty, train text contains a hyphen, both stations at least two characters, both
	 * stations contain a hyphen, class picked, quota picked. The first failure shows its own
	 * toast, and nothing is started.
	 */
	public void submit(View v) {
		String train_name_no=train_no_name.getText().toString().trim();
		if(!train_name_no.trim().isEmpty()) {
            // Any exception inside this block is caught and ignored, so in that case neither a
            // toast nor navigation happens.
            try {
                if (train_name_no.contains("-")) {
                    if (src.getText().toString().length() >= 2 && dst.getText().toString().length() >= 2) {
                        if (src.getText().toString().trim().contains("-") && dst.getText().toString().trim().contains("-")) {
                            if (spn_class_pos >= 0) {
                                if (spn_quota_pos >= 0) {
                                    String day, month, year;
                                    Intent intent = new Intent(TrainFare.this,
                                            FareQueryResult.class);
                                    intent.putExtra("train_name_no", train_name_no.trim());
                                    intent.putExtra("src", src.getText().toString().trim());
                                    intent.putExtra("dst", dst.getText().toString().trim());
                                    // A non-empty date field sends the stored date with the month
                                    // made one-based (mMonth 0 is sent as "1"); otherwise each
                                    // part is the literal "ZZ".
                                    if (datepick.getText().toString().trim().length() > 0) {
                                        day = String.valueOf(mDay);
                                        month = String.valueOf(mMonth + 1);
                                        year = String.valueOf(mYear);
                                    } else {
                                        day = "ZZ";
                                        month = "ZZ";
                                        year = "ZZ";
                                    }
                                    intent.putExtra("day", day);
                                    intent.putExtra("month", month);
                                    intent.putExtra("year", year);

                                    // Picker positions index the resource value arrays, not the
                                    // labels that were displayed.
                                    intent.putExtra("class", cls[spn_class_pos]);
                                    intent.putExtra("quota", qouta[spn_quota_pos]);
                                    startActivity(intent);
                                } else {
                                    Toasty.normal(TrainFare.this, getResources().getString(R.string.toast_select_quota),
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                            else {
                                Toasty.normal(TrainFare.this, getResources().getString(R.string.toast_select_class),
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toasty.normal(TrainFare.this, getResources().getString(R.string.toast_sd_list),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toasty.normal(TrainFare.this, getResources().getString(R.string.toast_sd_empty),
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toasty.normal(TrainFare.this, getResources().getString(R.string.toast_select_trainno),
                            Toast.LENGTH_SHORT).show();
                }
            }catch (Exception ex){

            }
		}else{
			Toasty.normal(TrainFare.this, getResources().getString(R.string.toast_train_nn_empty),
					Toast.LENGTH_LONG).show();	
		}
	}

	@Override
	public void onBackPressed() {		
		super.onBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// android.R.id.home is the up arrow enabled in onCreate, and it just finishes the
		// activity.
		switch (item.getItemId()) {
		case android.R.id.home:	      
			finish();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}
	@Override
	public void onDateSet(DatePickerDialog view, int year, int monthOfYear,
			int dayOfMonth) {
		mDay = dayOfMonth;
		mMonth = monthOfYear;
		mYear = year;
		// Months arrive zero-based, so one is added for display, and day and month are
		// zero-padded; dayOfMonth 5 with monthOfYear 2 shows as 05-03- followed by the year.
		datepick.setText((mDay<10?"0"+String.valueOf(mDay):mDay)+"-"+(((mMonth+1)<10?"0"+String.valueOf((mMonth + 1)):(mMonth + 1))+"-"+mYear));
	}

    /**
     * Finds the stations on selectedTrain's route and the weekdays it runs, then rewires the
     * source, destination and date fields on the UI thread. Its fields are written in
     * doInBackground and read in onPostExecute, and the date listener it installs keeps reading
     * the seven day flags after the task ends.
     */
    private class setCustonSrcDstDate extends AsyncTask<String, Integer, String> {
        ArrayList<String> station_data = new ArrayList<String>();
        /**
         * data_flag set after the network path means that path failed; set again after the
         * fallback, it means the fallback failed too, and onPostExecute then uses the full station
         * list.
         */
        boolean sun = false,mon = false,tue = false,wed = false,thu = false,fri = false,sat = false,data_flag=false;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (!  progressDialog.isShowing()){
                progressDialog.show();
            }

        }

        @Override
        protected String doInBackground(String... voids) {
            String train_no_temp = "";
            DataAdapter myDb = null;
            try {
                // The train number is the text after the last hyphen, so "Some Express - 12345"
                // gives "12345"; with no hyphen lastIndexOf is -1 and the whole trimmed string is
                // used. A null selectedTrain throws here and goes to the fallback.
                train_no_temp = selectedTrain.substring(selectedTrain.lastIndexOf("-") + 1, selectedTrain.length()).trim();
                myDb = new DataAdapter(TrainFare.this);
                myDb.createDatabase();
                myDb.open();
                String url = Constants.ROUTE_URL + "?trainNum=" + train_no_temp;
                // A null response sets data_flag without throwing; any JSON or parsing error
                // reaches the catch and does the same.
                String jsonStr = HttpHandler.get(TrainFare.this, url);
                if (jsonStr != null) {
                    JSONObject route = new JSONObject(jsonStr);
                    // daysRunning is split on ": " and the second part on spaces, so "Runs on: Mon
                    // Wed Fri" sets mon, wed and fri; a value without ": " throws and triggers the
                    // fallback.
                    String train_running_days[] = route.getString("daysRunning").split(": ")[1].split(" ");
                    for (int ii = 0; ii < train_running_days.length; ii++) {
                        if (train_running_days[ii].trim().equalsIgnoreCase("Mon")) {
                            mon = true;
                        } else if (train_running_days[ii].trim().equalsIgnoreCase("Tue")) {
                            tue = true;
                        } else if (train_running_days[ii].trim().equalsIgnoreCase("Wed")) {
                            wed = true;
                        } else if (train_running_days[ii].trim().equalsIgnoreCase("Thu")) {
                            thu = true;
                        } else if (train_running_days[ii].trim().equalsIgnoreCase("Fri")) {
                            fri = true;
                        } else if (train_running_days[ii].trim().equalsIgnoreCase("Sat")) {
                            sat = true;
                        } else if (train_running_days[ii].trim().equalsIgnoreCase("Sun")) {
                            sun = true;
                        }
                    }

                    JSONArray schedule = route.getJSONArray("scheduleData");
                    for (int jj = 0; jj < schedule.length(); jj++) {
                        JSONObject en = schedule.getJSONObject(jj);
                        String stn_name_temp = en.getString("stationName");
                        // stationName must end with a code in parentheses; the text between the
                        // last "(" and the last ")" is looked up, so "Central (ABC)" becomes
                        // "<name for ABC> - ABC", matching the all-stations format.
                        stn_name_temp = stn_name_temp.substring(stn_name_temp.lastIndexOf("(") + 1, stn_name_temp.lastIndexOf(")")).trim();
                        station_data.add(myDb.getStationnameByCode(stn_name_temp) + " - " + stn_name_temp);
                    }
                } else {
                    data_flag=true;
                }
            }
            catch (Exception e) {
                data_flag=true;
            }
            // The fallback first clears all seven flags, dropping any that a partly parsed
            // response had set.
            if (data_flag) {
                data_flag=false;
                try {
                    sun = false;
                    mon = false;
                    tue = false;
                    wed = false;
                    thu = false;
                    fri = false;
                    sat = false;

                    ArrayList<String> train_detail_temp = myDb.get_trainDetails(train_no_temp);
                    // The days string is read one character per day, and the leading space keeps
                    // index 0 off the data, so indexes 1 to 7 are checked as Monday to Sunday;
                    // "YNYNNNY" sets mon, wed and sun. A string shorter than seven characters
                    // throws and leaves data_flag set.
                    String days_str[] = (" " + train_detail_temp.get(4).trim()).split("");
                    if (days_str[1].trim().equalsIgnoreCase("Y")) {
                        mon = true;
                    }
                    if (days_str[2].trim().equalsIgnoreCase("Y")) {
                        tue = true;
                    }
                    if (days_str[3].trim().equalsIgnoreCase("Y")) {
                        wed = true;
                    }
                    if (days_str[4].trim().equalsIgnoreCase("Y")) {
                        thu = true;
                    }
                    if (days_str[5].trim().equalsIgnoreCase("Y")) {
                        fri = true;
                    }
                    if (days_str[6].trim().equalsIgnoreCase("Y")) {
                        sat = true;
                    }
                    if (days_str[7].trim().equalsIgnoreCase("Y")) {
                        sun = true;
                    }
                    // Index 0 of the train details is the train id used to fetch stop rows; column
                    // 0 of each row is a station code, turned into "name - code".
                    String trn_id = train_detail_temp.get(0).trim();
                    ArrayList<ArrayList<String>> stn_id_data = myDb.get_trainstationidAndTime(trn_id);

                    for (int s = 0; s < stn_id_data.size(); s++) {
                        String src_stn_code_temp = stn_id_data.get(s).get(0);
                        station_data.add(myDb.getStationnameByCode(src_stn_code_temp) + " - " + src_stn_code_temp);
                    }
                }catch (Exception e){
                    data_flag=true;
                }
            }

            // null is returned; onPostExecute works from the task's fields instead of its
            // argument.
            return null;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            src = (AutoCompleteTextView) findViewById(R.id.src);
            src.setText("");
            src.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    final int DRAWABLE_RIGHT = 2;
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (event.getX() >= (src.getRight() - src.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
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
                    final int DRAWABLE_RIGHT = 2;
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (event.getRawX() >= (dst.getRight() - dst.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                            dst.getText().clear();
                            return true;
                        }
                    }
                    return false;
                }
            });



            // With route data the suggestions shrink to this train's stops; otherwise every
            // database station is offered, built as in setDefaultSrcDst but into a local list.
            if (!data_flag){
                try{
                    ArrayAdapter<String> adpt = new ArrayAdapter<String>(TrainFare.this, android.R.layout.simple_dropdown_item_1line, station_data);
                    src.setThreshold(1); //will start working from first character
                    src.setAdapter(adpt);//setting the adapter data into the AutoCompleteTextView
                    dst.setThreshold(1); //will start working from first character
                    dst.setAdapter(adpt);//setting the adapter data into the AutoCompleteTextView
                }catch (Exception ex){

                }
            }else{

                try{
                    DataAdapter myDb = new DataAdapter(TrainFare.this);
                    myDb.createDatabase();
                    myDb.open();
                    ArrayList<ArrayList<String>> station_name_code = myDb.get_station_names();
                    ArrayList<String> station = new ArrayList<String>();
                    for (int i = 0; i < station_name_code.size(); i++) {
                        station.add(station_name_code.get(i).get(0) + " - " + station_name_code.get(i).get(1));
                    }
                    ArrayAdapter<String> adpt = new ArrayAdapter<String>(TrainFare.this, android.R.layout.simple_dropdown_item_1line, station);
                    src.setThreshold(1); //will start working from first character
                    src.setAdapter(adpt);//setting the adapter data into the AutoCompleteTextView
                    dst.setThreshold(1); //will start working from first character
                    dst.setAdapter(adpt);//setting the adapter data into the AutoCompleteTextView
                }catch (Exception ex){

                }
            }

            // The date is cleared and its click listener replaced, so the picker can highlight
            // this train's running days; the flags are read when the field is clicked, not here.
            datepick = (AutoCompleteTextView) findViewById(R.id.date);
            datepick.setText("");
            datepick.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Calendar c = Calendar.getInstance();
                    int year = c.get(Calendar.YEAR);
                    int month = c.get(Calendar.MONTH);
                    int day = c.get(Calendar.DAY_OF_MONTH);
                    DatePickerDialog dpd = DatePickerDialog.newInstance(
                            TrainFare.this,
                            year,
                            month,
                            day
                    );

                    // Builds twelve weeks of highlights (ii = 0, 7, ..., 77). DAY_OF_WEEK runs
                    // from 1 for Sunday to 7 for Saturday, so 1 - dof moves back to this week's
                    // Sunday. Offsets 1 to 6 pick Monday to Saturday of that week, and Sunday uses
                    // 7, the next Sunday. With today a Wednesday (dof 4), Friday gets +2 days and
                    // Monday gets -2, which is before the minimum date set below.
                    if (sun || mon || tue || wed || thu || fri || sat) {
                        List<Calendar> weekdays = new ArrayList<Calendar>();
                        for (int ii = 0; ii < 84; ii = ii + 7) {
                            if (sun) {
                                System.out.println("hhahhahhahhahhahhah:::: SUN:- ");
                                Calendar rightNow = Calendar.getInstance();
                                int dof = rightNow.get(Calendar.DAY_OF_WEEK);
                                int day1 = 1 - dof;
                                Calendar runningDay = Calendar.getInstance();
                                runningDay.add(Calendar.DAY_OF_YEAR, 7 + day1 + ii);
                                weekdays.add(runningDay);
                            }
                            if (mon) {
                                System.out.println("hhahhahhahhahhahhah:::: mon:- " + ii);
                                Calendar rightNow = Calendar.getInstance();
                                int dof = rightNow.get(Calendar.DAY_OF_WEEK);
                                int day1 = 1 - dof;
                                Calendar runningDay = Calendar.getInstance();
                                runningDay.add(Calendar.DAY_OF_YEAR, 1 + day1 + ii);
                                weekdays.add(runningDay);
                            }
                            if (tue) {
                                System.out.println("hhahhahhahhahhahhah:::: tue:- " + ii);
                                Calendar rightNow = Calendar.getInstance();
                                int dof = rightNow.get(Calendar.DAY_OF_WEEK);
                                int day1 = 1 - dof;
                                Calendar runningDay = Calendar.getInstance();
                                runningDay.add(Calendar.DAY_OF_YEAR, 2 + day1 + ii);
                                weekdays.add(runningDay);
                            }
                            if (wed) {
                                System.out.println("hhahhahhahhahhahhah:::: wed:- " + ii);
                                Calendar rightNow = Calendar.getInstance();
                                int dof = rightNow.get(Calendar.DAY_OF_WEEK);
                                int day1 = 1 - dof;
                                Calendar runningDay = Calendar.getInstance();
                                runningDay.add(Calendar.DAY_OF_YEAR, 3 + day1 + ii);
                                weekdays.add(runningDay);
                            }
                            if (thu) {
                                System.out.println("hhahhahhahhahhahhah:::: thu:- " + ii);
                                Calendar rightNow = Calendar.getInstance();
                                int dof = rightNow.get(Calendar.DAY_OF_WEEK);
                                int day1 = 1 - dof;
                                Calendar runningDay = Calendar.getInstance();
                                runningDay.add(Calendar.DAY_OF_YEAR, 4 + day1 + ii);
                                weekdays.add(runningDay);
                            }
                            if (fri) {
                                System.out.println("hhahhahhahhahhahhah:::: fri:- " + ii);
                                Calendar rightNow = Calendar.getInstance();
                                int dof = rightNow.get(Calendar.DAY_OF_WEEK);
                                int day1 = 1 - dof;
                                Calendar runningDay = Calendar.getInstance();
                                runningDay.add(Calendar.DAY_OF_YEAR, 5 + day1 + ii);
                                weekdays.add(runningDay);
                            }
                            if (sat) {
                                System.out.println("hhahhahhahhahhahhah:::: sat:- ");
                                Calendar rightNow = Calendar.getInstance();
                                int dof = rightNow.get(Calendar.DAY_OF_WEEK);
                                int day1 = 1 - dof;
                                Calendar runningDay = Calendar.getInstance();
                                runningDay.add(Calendar.DAY_OF_YEAR, 6 + day1 + ii);
                                weekdays.add(runningDay);
                            }
                        }
                        // The list is copied into an array for setHighlightedDays; when no flag is
                        // set, this block is skipped and nothing is highlighted.
                        Calendar[] weeks = new Calendar[weekdays.size()];
                        weeks = weekdays.toArray(weeks);
                        dpd.setHighlightedDays(weeks);
                    }

                    // The earliest selectable date is the current moment, so highlighted days that
                    // fall before it still cannot be chosen.
                    dpd.setMinDate(Calendar.getInstance(Locale.ENGLISH));
                    dpd.show(getFragmentManager(), "Datepickerdialog");
                }
            });

            // Dismissed only if still showing, matching the guarded show in onPreExecute.
            if (  progressDialog.isShowing()){
                progressDialog.dismiss();
            }

        }
    }

}
