/*
 * Lets the user pick a train and a source and destination station, then opens FareEnquiryResult
 * with their codes. Train suggestions load from the local DataAdapter database off the UI thread.
 * Picking a train, or arriving with from_class "st", runs setCustonSrcDstDate, which fetches the
 * train's stops from Constants.ROUTE_URL, falls back to the database, and prefills the first and
 * last stop. Clearing the train text rebuilds the station fields through setDefaultSrcDst. submit
 * parses codes from the "name - code" texts, stores them with today's date in the shared
 * preferences that DialogFragmentSeatQueryWithClass reads, and starts the result screen.
 */
package com.fensabex.railways.whereismytrain;

import android.content.Context;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.gc.materialdesign.widgets.ProgressDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.fensabex.railways.whereismytrain.Utility.Constants;
import com.fensabex.railways.whereismytrain.Utility.NonScrollListView;
import com.dorrelix.db.DataAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FareEnquiry extends AppCompatActivity {

	
	/**
	 * Set true in onStart and onResume and false in onPause, onStop and onDestroy.
	 */
	boolean visible;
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

	
	AdView mAdView;

	ProgressDialog progressDialog;

	TextView clear_search;

	NonScrollListView recent_search_lv;

	List<String> train_no_name_array;
	
	AutoCompleteTextView train_no_name;
	LinearLayout trainno_srcdst_ll;
	
	/**
	 * Extras from the launching intent. With from_class "st" the passed train's route loads at
	 * once; with an empty from_class, setDefaultSrcDst fills the station fields from saved and
	 * passed values.
	 */
	String train_intent = "", src_intent = "", dst_intent = "", from_class = "";
	
	SharedPreferences prefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fare_enquiry);
		
	
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);

		ab.setDisplayShowTitleEnabled(true);
		getSupportActionBar().setTitle(getResources().getString(R.string.fare_enquiry1));
		
		
		prefs = getSharedPreferences(
				"com.fensabex.railways.indianrailway.whereismytrain",
				Context.MODE_PRIVATE);

	
		progressDialog = new ProgressDialog(FareEnquiry.this, getResources().getString(R.string.please_wait));
		progressDialog.setCancelable(false);
		
		try{
			train_intent = getIntent().getStringExtra("train");
			src_intent = getIntent().getStringExtra("src");
			dst_intent = getIntent().getStringExtra("dst");
			
			from_class = getIntent().getStringExtra("from_class");

			
		}catch(Exception e){
			train_intent = "";
			src_intent = "";
			dst_intent = "";
			from_class = "";
		}
		
		mAdView = (AdView) findViewById(R.id.adView);
		mAdView.setAdListener(new ToastAdListener(this));
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		trainno_srcdst_ll = (LinearLayout) findViewById(R.id.trainno_srcdst_ll);
		
		
		
		train_no_name = (AutoCompleteTextView) findViewById(R.id.train_no_name);

		// A touch-down over the right-hand compound drawable (index 2 of getCompoundDrawables)
		// clears the field, and returning true consumes the event so the cursor is not moved.
		train_no_name.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (event.getX() >= (train_no_name.getRight() - train_no_name
							.getCompoundDrawables()[2].getBounds().width())) {
						train_no_name.getText().clear();
						return true;
					}
				}
				return false;
			}
		});

		try {
			// The database read runs in the background, and the adapter is attached in
			// onPostExecute on the UI thread once train_no_name_array has been filled.
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {

					try {
						DataAdapter db = new DataAdapter(FareEnquiry.this);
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
						
						ArrayAdapter<String> adapter = new ArrayAdapter<String>(FareEnquiry.this, android.R.layout.simple_dropdown_item_1line, train_no_name_array);	
														
						// Threshold 1 shows suggestions after the first typed character.
						train_no_name.setThreshold(1);
						train_no_name.setAdapter(adapter);

						train_no_name
								.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {

										// The chosen item is kept in selectedTrain;
										// setCustonSrcDstDate takes the train number from the text
										// after its last "-".
										selectedTrain = parent.getAdapter()
												.getItem(position).toString()
												.trim();

										// From Honeycomb on, AsyncTask runs tasks one at a time by
										// default, so the thread pool lets the route lookup start
										// without waiting behind other tasks.
										if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
											new setCustonSrcDstDate()
													.executeOnExecutor(
															AsyncTask.THREAD_POOL_EXECUTOR,
															"");
										} else {
											new setCustonSrcDstDate()
													.execute();
										}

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
			public void onTextChanged(CharSequence charSequence, int arg1, int arg2,
					int arg3) {

				// When the train text is empty, or the screen came from "st", the station fields
				// are rebuilt. The station panel is shown only while some train text is present.
				if (charSequence.toString().trim().isEmpty() || from_class.equalsIgnoreCase("st")){
					setDefaultSrcDst();
				}
				
				if (charSequence.toString().trim().isEmpty()){					
					trainno_srcdst_ll.setVisibility(View.GONE);
				}
				else{
					trainno_srcdst_ll.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			
				
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			
				
			}			
		});

		// The watcher is attached before this setText, so the initial text passes through
		// onTextChanged and sets up the station fields, including the src and dst references that
		// submit needs.
		train_no_name.setText(train_intent);
		
		// From "st", the passed train text is used directly as the selection and its route is
		// loaded without waiting for a pick from the list.
		if (from_class.equalsIgnoreCase("st")){
			selectedTrain = train_no_name.getText().toString().trim();

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				new setCustonSrcDstDate()
						.executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR,
								"");
			} else {
				new setCustonSrcDstDate()
						.execute();
			}
		}
		
		
		// Today's date is captured once here; submit later stores it in the preferences.
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		
	}

	

	private void loadRecentSearch() {
		
		

	}

	

	
	AutoCompleteTextView src, dst;

	/**
	 * Looks up the source and destination fields, prefills them when from_class is empty, and
	 * wires their clear icons. It then attaches suggestions listing every station as "name -
	 * code", built from get_station_names.
	 */
	private void setDefaultSrcDst(){
		
		src = (AutoCompleteTextView) findViewById(R.id.src);
		
		if (from_class.equalsIgnoreCase("")){
			src.setText(prefs.getString("src1", ""));
		}
		
		src.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (event.getX() >= (src.getRight() - src
							.getCompoundDrawables()[2].getBounds().width())) {
						src.getText().clear();
						return true;
					}
				}
				return false;
			}
		});

		dst = (AutoCompleteTextView) findViewById(R.id.dst);
		
		if (from_class.equalsIgnoreCase("")){
			dst.setText(prefs.getString("dst1", ""));
		}
		
		dst.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (event.getRawX() >= (dst.getRight() - dst
							.getCompoundDrawables()[2].getBounds().width())) {
						dst.getText().clear();
						return true;
					}
				}
				return false;
			}
		});

		// These intent values replace the saved "src1" and "dst1" set above, so with an empty
		// from_class the fields end up holding the intent's stations.
		if (from_class.equalsIgnoreCase("")){
			src.setText(src_intent);
			dst.setText(dst_intent);
		}
		
		try {
			new AsyncTask<Void, Void, Void>() {

				List<String> station = new ArrayList<String>();

				@Override
				protected Void doInBackground(Void... params) {

					try {
						DataAdapter db = new DataAdapter(FareEnquiry.this);
						db.createDatabase();
						db.open();
					
						ArrayList<ArrayList<String>> station_data = db
								.get_station_names();
						for (int i = 0; i < station_data.size(); i++) {
							// Column 0 is the name and column 1 the code, so a row (Name, ABC)
							// gives "Name - ABC". This is the format that submit splits on its
							// last "-".
							station.add(station_data.get(i).get(0) + " - "
									+ station_data.get(i).get(1));
						}

					} catch (Exception e) {

					}

					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);

					try {
						ArrayAdapter<String> adapter = new ArrayAdapter<String>(
								FareEnquiry.this,
								android.R.layout.simple_dropdown_item_1line,
								station);

						src.setThreshold(1);
						src.setAdapter(adapter);

						dst.setThreshold(1);
						dst.setAdapter(adapter);

						
					} catch (Exception e) {

					}

				}
			}.execute();

		} catch (Exception e) {

		}
	}	
	
	
	/**
	 * Resolves the selected train's stops and running days. doInBackground leaves data_flag set
	 * only when neither the online route nor the database works, and onPostExecute uses it to
	 * choose between the train's own stops and the full station list.
	 */
	private class setCustonSrcDstDate extends AsyncTask<String, Integer, String> {

		/**
		 * Stops as "name - code" in route order; the first becomes the prefilled source and the
		 * last the destination.
		 */
		ArrayList<String> station_data = new ArrayList<String>();

		boolean sun = false, mon = false, tue = false, wed = false,
				thu = false, fri = false, sat = false;
		boolean data_flag = false;
		String url = "";

		@SuppressWarnings({ "rawtypes", "unchecked" })
		@Override
		protected String doInBackground(String... str) {

			String selectedTrainNo = "";
			DataAdapter db = null;

			try {
				// The train number is the text after the last "-", e.g. "Some Express - 12345"
				// gives "12345".
				selectedTrainNo = selectedTrain.substring(selectedTrain
						.lastIndexOf("-") + 1, selectedTrain.length()).trim();

				db = new DataAdapter(FareEnquiry.this);
				db.createDatabase();
				db.open();

				url = Constants.ROUTE_URL + "?trainNum=" + selectedTrainNo;

				String json = HttpHandler.newget(FareEnquiry.this, url);
				
				if (json != null) {

					JSONObject result = new JSONObject(json);
					// The part after ": " is split on spaces, e.g. "Runs On: Mon Wed Fri" sets
					// mon, wed and fri. Text without ": " throws here, which sends the work to the
					// database fallback.
					String[] days_running = result.getString("daysRunning")
							.split(": ")[1].split(" ");
					for (int j = 0; j < days_running.length; j++) {
						if (days_running[j].trim().equalsIgnoreCase("Mon")) {
							mon = true;
						} else if (days_running[j].trim()
								.equalsIgnoreCase("Tue")) {
							tue = true;
						} else if (days_running[j].trim().equalsIgnoreCase(
								"Wed")) {
							wed = true;
						} else if (days_running[j].trim()
								.equalsIgnoreCase("Thu")) {
							thu = true;
						} else if (days_running[j].trim()
								.equalsIgnoreCase("Fri")) {
							fri = true;
						} else if (days_running[j].trim()
								.equalsIgnoreCase("Sat")) {
							sat = true;
						} else if (days_running[j].trim()
								.equalsIgnoreCase("Sun")) {
							sun = true;
						}
					}

					JSONArray schedule = result.getJSONArray("scheduleData");

					for (int i = 0; i < schedule.length(); i++) {

						JSONObject r = schedule.getJSONObject(i);

						String stationName = r.getString("stationName");
						// The code is the text between the last "(" and the last ")", e.g. "Name
						// (ABC)" gives "ABC"; it is then looked up for its local station name.
						String _stationCode = stationName.substring(stationName
								.lastIndexOf("(") + 1, stationName
								.lastIndexOf(")")).trim();

						station_data.add(db.getStationnameByCode(_stationCode)
								+ " - " + _stationCode);

					}

				} else {
					// A null response is treated like a failure so the database fallback below
					// runs.
					data_flag = true;
				}

			} catch (Exception e) {
				data_flag = true;
			}

			// Fall back to the local database when the online route could not be loaded
			if (data_flag) {

				data_flag = false;

				try {

					// The online parse may have set some days and stops before it threw, so all
					// are cleared before the local data is read.
					station_data.clear();
					sun = false;
					mon = false;
					tue = false;
					wed = false;
					thu = false;
					fri = false;
					sat = false;

					// Each character at indexes 1 to 7 is read as Monday through Sunday, and a "Y"
					// sets that day, e.g. "YNYNYNY" sets mon, wed, fri and sun. A shorter string
					// throws and leaves data_flag set.
					String[] daysOfWeek = (" " + db.get_trainDetails(
							selectedTrainNo).get(4).trim()).split("");

					if (daysOfWeek[1].trim().equalsIgnoreCase("Y")) {
						mon = true;
					}
					if (daysOfWeek[2].trim().equalsIgnoreCase("Y")) {
						tue = true;
					}
					if (daysOfWeek[3].trim().equalsIgnoreCase("Y")) {
						wed = true;
					}
					if (daysOfWeek[4].trim().equalsIgnoreCase("Y")) {
						thu = true;
					}
					if (daysOfWeek[5].trim().equalsIgnoreCase("Y")) {
						fri = true;
					}
					if (daysOfWeek[6].trim().equalsIgnoreCase("Y")) {
						sat = true;
					}
					if (daysOfWeek[7].trim().equalsIgnoreCase("Y")) {
						sun = true;
					}

					// Column 0 of get_trainDetails is the key for the stop list, while column 4,
					// read above, holds the running-day string.
					ArrayList<ArrayList<String>> data = db
							.get_trainstationidAndTime(db
									.get_trainDetails(selectedTrainNo).get(0)
									.trim());

					for (int j = 0; j < data.size(); j++) {

						String _stationCode = data.get(j).get(0);
						station_data.add(db.getStationnameByCode(_stationCode)
								+ " - " + _stationCode);
					}
				} catch (Exception e) {
					// data_flag stays true for onPostExecute only when both sources have failed.
					data_flag = true;
				}
			}

			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The dialog is shown only if it is not already up, so a second overlapping lookup
			// does not show it twice.
			if (!progressDialog.isShowing())
				progressDialog.show();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Both fields are emptied and their clear icons rewired before the new suggestions are
			// attached.
			src = (AutoCompleteTextView) findViewById(R.id.src);
			src.setText("");
			src.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						if (event.getX() >= (src.getRight() - src
								.getCompoundDrawables()[2].getBounds()
								.width())) {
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
						if (event.getRawX() >= (dst.getRight() - dst
								.getCompoundDrawables()[2].getBounds()
								.width())) {
							dst.getText().clear();
							return true;
						}
					}
					return false;
				}
			});

			if (!data_flag) {

				try {
					
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(
							FareEnquiry.this,
							android.R.layout.simple_dropdown_item_1line,
							station_data);

					src.setThreshold(1);
					src.setAdapter(adapter);
					// The source gets the first stop and the destination the last; an empty stop
					// list throws at get(0) and the exception is caught.
					src.setText(station_data.get(0));					

					dst.setThreshold(1);
					dst.setAdapter(adapter);
					dst.setText(station_data.get(station_data.size() - 1));

				
				} catch (Exception e) {

				}

			} else {

				// The fallback offers every station in the database as suggestions and leaves both
				// fields empty for the user to type.
				try {
					DataAdapter db = new DataAdapter(FareEnquiry.this);
					db.createDatabase();
					db.open();
					ArrayList<ArrayList<String>> data = db.get_station_names();
					ArrayList<String> station = new ArrayList<String>();

					for (int i = 0; i < data.size(); i++) {
						station.add(data.get(i).get(0) + " - "
								+ data.get(i).get(1));
					}

				
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(
							FareEnquiry.this,
							android.R.layout.simple_dropdown_item_1line,
							station);
					
					src.setThreshold(1);
					src.setAdapter(adapter);

					dst.setThreshold(1);
					dst.setAdapter(adapter);

				} catch (Exception e1) {

				}
			}

			// Dismissed on every path, including after a failed lookup, because the inner catches
			// keep exceptions from reaching this line.
			if (progressDialog.isShowing())
				progressDialog.dismiss();
		}

	}
	

	private int mYear, mMonth, mDay;

	String selectedTrain = null;

	/**
	 * Runs from the layout's button. It proceeds only when the train text and both station texts
	 * contain "-" and each station text has at least two characters; otherwise it does nothing.
	 */
	public void submit(View arg0){
		
		
		String trainno = train_no_name.getText().toString().trim();
		
		if (trainno.contains("-") && src.getText().toString().length() >=2 
				&& dst.getText().toString().length() >= 2 && src.getText().toString().trim().contains("-") 
				&& dst.getText().toString().trim().contains("-")){
		
							// Each code is the text after the last "-", e.g. "Name - ABC" gives
							// "ABC", and the train name is the text before it.
							String _srccode = src
									.getText()
									.toString()
									.substring(
											src.getText().toString()
													.lastIndexOf("-") + 1,
											src.getText().toString().length())
									.trim();

							String _dstcode = dst
									.getText()
									.toString()
									.substring(
											dst.getText().toString()
													.lastIndexOf("-") + 1,
											dst.getText().toString().length())
									.trim();

							String traincode = trainno.substring(trainno
									.lastIndexOf("-") + 1, trainno.length()).trim();
							String trainname = trainno.substring(0,
									trainno.lastIndexOf("-")).trim();

							// Each value is committed at once. The codes and "tag" = "seat" are
							// what DialogFragmentSeatQueryWithClass later reads to build its
							// intent and pick SeatQueryResult.
							prefs.edit().putString("srccode", _srccode).commit();
							prefs.edit().putString("dstcode", _dstcode).commit();
							prefs.edit().putString("traincode", traincode)
									.commit();
							prefs.edit().putString("trainname", trainname)
									.commit();
							prefs.edit()
									.putString("day", String.valueOf(mDay))
									.commit();

							// Calendar months run from 0 to 11, so adding 1 stores March as "3".
							prefs.edit()
									.putString("month", String.valueOf(mMonth + 1))
									.commit();

							prefs.edit()
									.putString("year", String.valueOf(mYear))
									.commit();

							prefs.edit().putString("withclass", "yes")
									.commit();

							prefs.edit().putString("tag", "seat").commit();

							Intent fareIntent = new Intent(FareEnquiry.this,
									FareEnquiryResult.class);
							fareIntent.putExtra("src_code", _srccode.trim());
							fareIntent.putExtra("dst_code", _dstcode.trim());
							fareIntent.putExtra("train_code", traincode.trim());
							startActivity(fareIntent);
			
		}		
										
		
	}
	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	
		switch (item.getItemId()) {
		// The toolbar's up arrow closes this screen.
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

}
