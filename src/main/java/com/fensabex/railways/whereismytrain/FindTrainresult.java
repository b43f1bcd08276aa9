/*
 * Lists the trains running between two stations picked on an earlier screen, optionally filtered
 * by a travel date and a travel class. onCreate reads the station extras and saved preferences,
 * and networkconn checks connectivity and then starts ProgressAsyncTask. When the data_fetching
 * preference is true, its doInBackground parses a JSON train list from a search service. When it
 * is false, it scrapes an HTML results table, using a date form if a day was chosen. Each kept
 * train becomes a string map in rowdata, with a fare list at the same position in fares, and
 * onPostExecute hands both to FindTrainResultListData or shows a no-trains dialog. The activity
 * and the task share these fields, so onCreate must fill them before the task starts.
 */
package com.fensabex.railways.whereismytrain;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.fensabex.railways.whereismytrain.Utility.Constants;
import com.wang.avi.AVLoadingIndicatorView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class FindTrainresult extends BaseActivity {

	AVLoadingIndicatorView progressBar;
	AdView mAdView;
	ListView list;
	/**
	 * The first element with class table_border_both_left in the scraped page; if it is still null
	 * after the lookup, the scrape ends with no data.
	 */
	Element table;
	/**
	 * Station codes taken from the src and dst extras after the first hyphen; they are sent to the
	 * search service or posted in the form.
	 */
	String src, dst;
	String srccode, dstcode;
	Document doc;
	RelativeLayout relativeLayout;
	/**
	 * Base travel day and month, parsed in onCreate from the day and month preferences; each
	 * train's shown date starts from these.
	 */
	int day, month;
	LinearLayout ll1;
	TextView from, to;
	SharedPreferences prefs;
	/**
	 * Per-train lists of offered class names. Only the JSON path appends to it, at the same time
	 * as it appends to rowdata.
	 */
	ArrayList<ArrayList<String>> classarray;
	/**
	 * One map per displayed train, keyed by the KEY_ constants below; onPostExecute passes it to
	 * the list adapter together with the task's fares list.
	 */
	List<HashMap<String, String>> rowdata;
	/**
	 * Maps a class code from the classopt preference to its slot number in the JSON classes
	 * string; onCreate fills it.
	 */
	HashMap<String, String> class_value = new HashMap<String, String>();
	/**
	 * Preference key for the flag that picks the JSON service (true, the default) over page
	 * scraping.
	 */
	public String DATA_FETCHING = "data_fetching";
	/**
	 * Incremented each time a scrape finds no results table.
	 */
	int recheak = 0;

	/**
	 * Keys of each train map stored in rowdata, which is handed to FindTrainResultListData.
	 */
	static final String KEY_DATE = "date";
	static final String KEY_MONTH = "month";
	static final String KEY_STATION = "stationname";
	static final String KEY_DEP = "departure";
	static final String KEY_ARR = "arrivel";
	static final String KEY_TIME = "time";
	static final String KEY_TRAIN_CODE = "traincode";
	static final String KEY_TRAIN_SRCCODE = "srccode";
	static final String KEY_TRAIN_DSTCODE = "dstcode";

	/**
	 * Weekday keys. The JSON path stores green for a running day and red otherwise; the scrape
	 * paths store the font colour found in the page cell.
	 */
	static final String KEY_MON_COLOR = "Mon";
	static final String KEY_TUE_COLOR = "Tue";
	static final String KEY_WED_COLOR = "Wed";
	static final String KEY_THU_COLOR = "Thu";
	static final String KEY_FRI_COLOR = "Fri";
	static final String KEY_SUT_COLOR = "Sat";
	static final String KEY_SUN_COLOR = "Sun";

	/**
	 * Class keys, set to green when the train offers the class and red when it does not; only the
	 * JSON path sets them.
	 */
	static final String KEY_1A_COLOR = "color_1a";
	static final String KEY_2A_COLOR = "color_2a";
	static final String KEY_3E_COLOR = "color_3e";
	static final String KEY_3A_COLOR = "color_3a";
	static final String KEY_SL_COLOR = "color_sl";
	static final String KEY_2S_COLOR = "color_2s";
	static final String KEY_CC_COLOR = "color_cc";
	static final String KEY_FC_COLOR = "color_fc";
	static final String KEY_TRA = "travel";
	static final String KEY_PANTRY = "pantry";
	static final String KEY_SPEED = "speed";
	static final String KEY_DISTANCE = "distance_str";

	InterstitialAd interstitialAds;
	public static final String SHARED_PREF_NAME = "railway_app";




	/**
	 * These lifecycle overrides only delegate to the base activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void onResume() {
		super.onResume();

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();

	}



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trainresult);


		// Makes the toolbar the action bar, with an up button and the train results title.
		final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		final ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setDisplayShowTitleEnabled(true);


		getSupportActionBar().setTitle(getResources().getString(R.string.train_results));

		this.mAdView = (AdView) findViewById(R.id.adView);
		mAdView.setAdListener(new ToastAdListener(this));
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		// Slot numbers follow the order of characters in the JSON classes string: 1A, 2A, 3A, 3E,
		// CC, SL, FC, 2S. For example, a classopt of SL selects slot 5.
		class_value.put("1A", "0");
		class_value.put("2A", "1");
		class_value.put("3A", "2");
		class_value.put("3E", "3");
		class_value.put("CC", "4");
		class_value.put("SL", "5");
		class_value.put("FC", "6");
		class_value.put("2S", "7");

		from = (TextView) findViewById(R.id.from);
		to = (TextView) findViewById(R.id.to);
		ll1 = (LinearLayout) findViewById(R.id.ll1);
		progressBar = (AVLoadingIndicatorView) findViewById(R.id.progressBar1);
		list = (ListView) findViewById(R.id.list);
		from.setText(getIntent().getStringExtra("src"));
		to.setText(getIntent().getStringExtra("dst"));

		src = getIntent().getStringExtra("src");
		dst = getIntent().getStringExtra("dst");

		// Keeps the full label, name and hyphen included, before src is cut down to the code; it
		// is saved as fare_source_name.
		String source_name = src;

		try {

			// Takes everything after the first hyphen, so "Some Town - SMT" becomes "SMT". With no
			// hyphen, indexOf gives -1 and the whole trimmed label is kept.
			src = src.substring(src.indexOf("-") + 1, src.length()).trim();
			dst = dst.substring(dst.indexOf("-") + 1, dst.length()).trim();

			// This is the same file that getSharedPreferences() opens lazily, so setDataFetched
			// and getDataFetched see the values stored here.
			prefs = this.getSharedPreferences(
					"com.fensabex.railways.indianrailway.whereismytrain", MODE_PRIVATE);

			prefs.edit().putString("fare_source_name", source_name).commit();

			// The day and month preferences must hold integers. An empty or non-numeric value
			// throws NumberFormatException here, the empty catch swallows it, and networkconn is
			// never called, so no search runs.
			day = Integer.parseInt(prefs.getString("day", ""));
			month = Integer.parseInt(prefs.getString("month", ""));

			// The result lists are created before the task starts, because doInBackground appends
			// to them.
			rowdata = new ArrayList<HashMap<String, String>>();
			classarray = new ArrayList<ArrayList<String>>();
			networkconn();

		} catch (Exception e) {
		}

	}

	/**
	 * Starts the search only when a mobile or Wi-Fi network is connected. Otherwise it shows a
	 * dialog that cannot be cancelled: Retry calls this method again and Back closes the activity,
	 * so the user must pick one.
	 */
	@SuppressLint("NewApi")
	public void networkconn() {

		if (!isNetworkConnected(this)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Internet not available\n\nCross check your internet connectivity and try again")
					.setCancelable(false)
					.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							networkconn();
						}
					}).setNegativeButton("Back", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							FindTrainresult.this.finish();
						}
					});

			AlertDialog alert = builder.create();
			alert.show();

		} else {

			// From Honeycomb on, executeOnExecutor with the thread pool lets this task run
			// alongside other AsyncTasks instead of queueing on the serial executor.
			// doInBackground does not read the empty-string argument.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				new ProgressAsyncTask().executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, "");
			} else {
				new ProgressAsyncTask().execute();
			}

		}

	}

	/**
	 * Returns true when either the mobile or the Wi-Fi network reports connected. A null context,
	 * a missing ConnectivityManager, or missing network info for both types all give false; other
	 * network types are not checked.
	 */
	public static final boolean isNetworkConnected(Context context) {

		if (context != null) {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// test for connection

			if (cm != null) {
				NetworkInfo mobile = cm
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

				NetworkInfo wifi = cm
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

				boolean isWifiConn = false;
				boolean isMobileConn = false;

				if (mobile != null)
					isMobileConn = mobile.isConnected();
				if (wifi != null)
					isWifiConn = wifi.isConnected();

				return isMobileConn || isWifiConn;

			} else {
				return false;
			}

		} else {
			return false;
		}

	}

/**
 * The background search. onPreExecute shows the spinner, doInBackground fills the activity's
 * rowdata (and classarray on the JSON path) plus this task's fares, and onPostExecute builds the
 * list or the no-trains dialog on the UI thread. Each run creates a fresh fares list but appends
 * to the activity's shared lists.
 */
public class ProgressAsyncTask extends AsyncTask<String, Integer, String> {

	JSONObject jsonObj = null;
	/**
	 * Set when nothing can be shown: no response, a JSON error, no train left after filtering, a
	 * missing results table or any scrape exception. onPostExecute then shows the sorry dialog
	 * instead of the list.
	 */
	boolean data_flag = false;
	/**
	 * Reset for each train; it becomes true when the train offers the class chosen in classopt.
	 */
	boolean flag_class = false;
	/**
	 * One fare list per kept train, appended in the same order as rowdata; scraped trains get an
	 * empty list.
	 */
	ArrayList<ArrayList<String>> fares = new ArrayList<>();
	boolean flag = true;

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The spinner stays visible until onPostExecute hides it.
		progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	protected String doInBackground(String... arg0) {
		// A true data_fetching flag (the default) selects the JSON service; false selects the HTML
		// scrape below.
		if (getDataFetched()) {
			String url = Constants.SEARCH_TRAIN + "?fromStation=" + src + "&toStation=" + dst;
			// The service is queried with the two station codes as query parameters; a null body
			// is treated as no data.
			String jsonStr = HttpHandler.newget(FindTrainresult.this, url);
			if (jsonStr != null) {
				try {

					jsonObj = new JSONObject(jsonStr);

					// Each element of trainData is one train. A missing key anywhere raises
					// JSONException, which marks the whole search as no data even if earlier
					// trains were already added.
					JSONArray all_trains = jsonObj.getJSONArray("trainData");

					for (int i = 0; i < all_trains.length(); i++) {

						// Reset before each train, because the class slots below can only set it
						// to true.
						flag_class = false;

						JSONObject trainJson = all_trains.getJSONObject(i);

						ArrayList<String> fare = new ArrayList<String>();
						HashMap<String, String> train = new HashMap<String, String>();
						ArrayList<String> classes_array = new ArrayList<String>();

						String train_name = trainJson.getString("trainName");
						String dep_time = trainJson.getString("departureTime");
						String arr_time = trainJson.getString("arrivalTime");
						String duration = trainJson.getString("duration");
						String train_code = trainJson.getString("trainNumber");


						// Station fields hold a name followed by the code in parentheses, so
						// "Alpha Town(ALT)" gives the name "Alpha Town" and the code "ALT". Text
						// without parentheses makes substring throw
						// StringIndexOutOfBoundsException.
						String source_name = trainJson.getString("originStation").substring(0, trainJson.getString("originStation").indexOf("("));
						String dest_name = trainJson.getString("destinationStation").substring(0, trainJson.getString("destinationStation").indexOf("("));

						String source_code = trainJson.getString("originStation").substring(trainJson.getString("originStation").indexOf("(") + 1, trainJson.getString("originStation").indexOf(")"));
						String dest_code = trainJson.getString("destinationStation").substring(trainJson.getString("destinationStation").indexOf("(") + 1, trainJson.getString("destinationStation").indexOf(")"));


						String week = trainJson.getString("daysOfWeek");

						String classes = trainJson.getString("classes");
						String distance = trainJson.getString("distance_str");
						String train_type = trainJson.getString("trainType");
						String speed = trainJson.getString("avgSpeed");
						String pantry = trainJson.getString("pantry");

						train.put(KEY_SPEED, speed);
						train.put(KEY_DISTANCE, distance);
						train.put(KEY_TIME, duration);
						train.put(KEY_PANTRY, pantry);


						// Fare strings are copied in the service's order and reach the adapter
						// through fares.
						JSONArray fare_array = trainJson.getJSONArray("fares");

						for (int j = 0; j < fare_array.length(); j++) {
							fare.add(fare_array.getString(j));
						}

						// Starts from the preference date; the block further down may move it to
						// the train's next running day.
						int train_date = day;
						int train_month = month;
						// The lookahead (?!^) splits between every pair of characters, so
						// "1010100" becomes seven one-character strings, Monday first and Sunday
						// last.
						String days_array[] = week.split("(?!^)");
						boolean runsOnChosenDay = false;
						int chosenWeekday = -1;
						// "ZZ" in the day extra means no travel date was chosen. Otherwise chosenWeekday
						// becomes the chosen date's Calendar.DAY_OF_WEEK, which runs from Sunday =
						// 1 to Saturday = 7. That is why the Monday slot compares with 2 and the
						// Sunday slot with 1.
						if (!getIntent().getStringExtra("day").equals("ZZ"))
						{

							String dayOfMonth = getIntent().getStringExtra("day");
							String month = getIntent().getStringExtra("month");
							String year = getIntent().getStringExtra("year");

							// Calendar months are zero-based, hence month minus one. Once day is
							// not ZZ, the day, month and year extras must be numeric strings or
							// parseInt throws.
							Calendar calendar = Calendar.getInstance();
							calendar.set(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(dayOfMonth));
							chosenWeekday = calendar.get(Calendar.DAY_OF_WEEK);
						}

						// Built from the year, month and day preferences, with a zero-based month;
						// it only supplies the length of that month.
						Calendar myCalendar = new GregorianCalendar(
								Integer.parseInt(prefs.getString("year", "")),
								Integer.parseInt(prefs.getString("month", "")) - 1,
								Integer.parseInt(prefs.getString("day", "")));

						// Short US-English weekday of the device's current date; for example Wed
						// maps to week_index 2, and anything not matched, which is Sun, becomes 6.
						SimpleDateFormat weekdayFormat = new SimpleDateFormat("E",
								Locale.US);
						String dayOfTheWeek = weekdayFormat.format(new Date());
						int week_index = -1;
						// Number of days in the preference month, for example 30. train_date rolls
						// over to day 1 of the next month once it passes this.
						int actualMaximum = myCalendar
								.getActualMaximum(Calendar.DAY_OF_MONTH);
						if ("Mon".equalsIgnoreCase(dayOfTheWeek)) {
							week_index = 0;
						} else if ("Tue".equalsIgnoreCase(dayOfTheWeek)) {
							week_index = 1;
						} else if ("Wed".equalsIgnoreCase(dayOfTheWeek)) {
							week_index = 2;
						} else if ("Thu".equalsIgnoreCase(dayOfTheWeek)) {
							week_index = 3;
						} else if ("Fri".equalsIgnoreCase(dayOfTheWeek)) {
							week_index = 4;
						} else if ("Sat".equalsIgnoreCase(dayOfTheWeek)) {
							week_index = 5;
						} else {
							week_index = 6;
						}

						// Colours each weekday slot. When a date was chosen, it sets
						// runsOnChosenDay if the slot for that date's weekday is not 0; any
						// character other than 0 counts as running.
						for (int k = 0; k < days_array.length; k++) {

							switch (k) {
								case 0:
									if (days_array[k].equals("0")) {
										train.put(KEY_MON_COLOR, "red");
									} else {
										if (chosenWeekday == 2) runsOnChosenDay = true;
										train.put(KEY_MON_COLOR, "green");
									}
									break;
								case 1:
									if (days_array[k].equals("0")) {
										train.put(KEY_TUE_COLOR, "red");
									} else {
										if (chosenWeekday == 3) runsOnChosenDay = true;
										train.put(KEY_TUE_COLOR, "green");
									}
									break;
								case 2:
									if (days_array[k].equals("0")) {
										train.put(KEY_WED_COLOR, "red");
									} else {
										if (chosenWeekday == 4) runsOnChosenDay = true;
										train.put(KEY_WED_COLOR, "green");
									}
									break;
								case 3:
									if (days_array[k].equals("0")) {
										train.put(KEY_THU_COLOR, "red");
									} else {
										if (chosenWeekday == 5) runsOnChosenDay = true;
										train.put(KEY_THU_COLOR, "green");
									}
									break;
								case 4:
									if (days_array[k].equals("0")) {
										train.put(KEY_FRI_COLOR, "red");
									} else {
										if (chosenWeekday == 6) runsOnChosenDay = true;
										train.put(KEY_FRI_COLOR, "green");
									}
									break;
								case 5:
									if (days_array[k].equals("0")) {
										train.put(KEY_SUT_COLOR, "red");
									} else {
										if (chosenWeekday == 7) runsOnChosenDay = true;
										train.put(KEY_SUT_COLOR, "green");
									}
									break;
								case 6:
									if (days_array[k].equals("0")) {
										train.put(KEY_SUN_COLOR, "red");
									} else {
										if (chosenWeekday == 1) runsOnChosenDay = true;
										train.put(KEY_SUN_COLOR, "green");
									}
									break;
								default:
									break;
							}
						}

						// The classes string is split the same way; its eight characters line up
						// with the slots in class_value, and 1 means the class is offered.
						String[] classes_split = classes.split("(?!^)");

						// Exactly eight slots are read, so a classes string shorter than eight
						// characters throws ArrayIndexOutOfBoundsException.
						for (int slot = 0; slot < 8; slot++) {
							switch (slot) {
								case 0:
									if (classes_split[slot].equals("1")) {
										// flag_class is set only when a class was chosen (classopt
										// is not ZZ) and its class_value slot equals this slot.
										// classes_array still gets the name of every offered
										// class.
										if (!prefs.getString("classopt", "ZZ").equals("ZZ")
												&&
												class_value.get(prefs.getString("classopt", "")).equals("0")) {
											flag_class = true;
										}

										classes_array.add("FIRST AC");
										train.put(KEY_1A_COLOR, "green");
									} else {
										train.put(KEY_1A_COLOR, "red");
									}
									break;
								case 1:
									if (classes_split[slot].equals("1")) {

										if (!prefs.getString("classopt", "ZZ").equals("ZZ")
												&&
												class_value.get(prefs.getString("classopt", "")).equals("1")) {
											flag_class = true;
											System.out.println("iii =" + slot
													+ " classes_split: "
													+ classes_split[slot] + " for i = " + i);
										}

										classes_array.add("SECOND AC");
										train.put(KEY_2A_COLOR, "green");
									} else {
										train.put(KEY_2A_COLOR, "red");
									}
									break;
								case 2:
									if (classes_split[slot].equals("1")) {

										if (!prefs.getString("classopt", "ZZ").equals("ZZ")
												&&
												class_value.get(prefs.getString("classopt", "")).equals("2")) {
											flag_class = true;
											System.out.println("iii =" + slot
													+ " classes_split: "
													+ classes_split[slot] + " for i = " + i);
										}

										classes_array.add("THIRD AC");
										train.put(KEY_3A_COLOR, "green");
									} else {
										train.put(KEY_3A_COLOR, "red");
									}
									break;
								case 3:
									if (classes_split[slot].equals("1")) {

										if (!prefs.getString("classopt", "ZZ").equals("ZZ")
												&&
												class_value.get(prefs.getString("classopt", "")).equals("3")) {
											flag_class = true;
											System.out.println("iii =" + slot
													+ " classes_split: "
													+ classes_split[slot] + " for i = " + i);
										}

										classes_array.add("3 AC ECONOMY");
										train.put(KEY_3E_COLOR, "green");
									} else {
										train.put(KEY_3E_COLOR, "red");
									}
									break;
								case 4:
									if (classes_split[slot].equals("1")) {

										if (!prefs.getString("classopt", "ZZ").equals("ZZ")
												&&
												class_value.get(prefs.getString("classopt", "")).equals("4")) {
											flag_class = true;
											System.out.println("iii =" + slot
													+ " classes_split: "
													+ classes_split[slot] + " for i = " + i);
										}

										classes_array.add("AC CHAIR CAR");
										train.put(KEY_CC_COLOR, "green");
									} else {
										train.put(KEY_CC_COLOR, "red");
									}
									break;
								case 5:
									if (classes_split[slot].equals("1")) {
										if (!prefs.getString("classopt", "ZZ").equals("ZZ")
												&&
												class_value.get(prefs.getString("classopt", "")).equals("5")) {
											flag_class = true;
											System.out.println("iii =" + slot
													+ " classes_split: "
													+ classes_split[slot] + " for i = " + i);
										}

										classes_array.add("SLEEPER CLASS");
										train.put(KEY_SL_COLOR, "green");
									} else {
										train.put(KEY_SL_COLOR, "red");
									}
									break;
								case 6:
									if (classes_split[slot].equals("1")) {
										if (!prefs.getString("classopt", "ZZ").equals("ZZ")
												&&
												class_value.get(prefs.getString("classopt", "")).equals("6")) {
											flag_class = true;
											System.out.println("iii =" + slot
													+ " classes_split: "
													+ classes_split[slot] + " for i = " + i);
										}

										classes_array.add("FIRST CLASS");
										train.put(KEY_FC_COLOR, "green");
									} else {
										train.put(KEY_FC_COLOR, "red");
									}
									break;
								case 7:
									if (classes_split[slot].equals("1")) {

										if (!prefs.getString("classopt", "ZZ").equals("ZZ")
												&&
												class_value.get(prefs.getString("classopt", "")).equals("7")) {
											flag_class = true;
											System.out.println("iii =" + slot
													+ " classes_split: "
													+ classes_split[slot] + " for i = " + i);
										}

										classes_array.add("SECOND SEATING");
										train.put(KEY_2S_COLOR, "green");
									} else {
										train.put(KEY_2S_COLOR, "red");
									}
									break;
							}

						}

						// With no chosen date, the shown date moves to the train's next running
						// day, counted from today's weekday. With a chosen date, the preference
						// day and month are kept.
						if (getIntent().getStringExtra("day").equals("ZZ")) {
							// Example: week_index 2 (Wednesday), days 1000001, day 28 of a 30-day
							// month. Thursday, Friday and Saturday each add one (29, 30, then 31
							// rolls over to 1 of the next month), and Sunday adds one more and
							// stops, giving day 2.
							if (days_array[week_index].equalsIgnoreCase("0")) {
								// no run today: advance to the next running day of the week
								boolean runningDayFound = false;
								for (int dayIndex = week_index + 1; dayIndex <= 6; dayIndex++) {
									System.out.println("1st for:::::::::::::::::::"
											+ dayOfTheWeek);
									if (!days_array[dayIndex].equalsIgnoreCase("1")) {
										System.out.println("1st else");
										train_date = train_date + 1;
										if (train_date > actualMaximum) {
											train_month = train_month + 1;
											train_date = 1;
										}
									} else {
										System.out.println("1st if");
										train_date = train_date + 1;
										if (train_date > actualMaximum) {
											train_month = train_month + 1;
											train_date = 1;
										}
										runningDayFound = true;
										break;
									}
								}

								// Only when nothing runs later this week does the scan wrap to
								// Monday, adding one day per slot up to and including the first
								// running one.
								if (!runningDayFound) {
									for (int dayIndex = 0; dayIndex < week_index; dayIndex++) {
										if (!days_array[dayIndex].equalsIgnoreCase("1")) {
											System.out.println("2st else");
											train_date = train_date + 1;
											if (train_date > actualMaximum) {
												train_month = train_month + 1;
												train_date = 1;
											}
										} else {
											System.out.println("2st if");
											train_date = train_date + 1;
											if (train_date > actualMaximum) {
												train_month = train_month + 1;
												train_date = 1;
											}
											break;
										}
									}
								}
							} else {
								train_date = day;
								train_month = month;
							}
						} else {
							train_date = day;
							train_month = month;
						}


						// Fields stored for the adapter; KEY_TRA and KEY_TIME both hold the
						// duration.
						train.put(KEY_STATION, train_name);
						train.put(KEY_DEP, dep_time);
						train.put(KEY_ARR, arr_time);
						train.put(KEY_TRA, duration);
						train.put(KEY_TRAIN_CODE, train_code);
						train.put(KEY_TRAIN_SRCCODE, source_code);
						train.put(KEY_TRAIN_DSTCODE, dest_code);
						train.put(KEY_DATE, String.valueOf(train_date));
						train.put(KEY_MONTH, String.valueOf(train_month));
						System.out.println("flag_class for " + i + " : "
								+ flag_class);


						// Four filter cases, depending on whether a class (classopt) and a date
						// (day extra) were chosen. With neither, every train is kept; with the
						// class only, flag_class is needed; with the date only, runsOnChosenDay;
						// with both, both. The three lists are appended together so they stay
						// aligned.
						if (prefs.getString("classopt", "ZZ").equals("ZZ") &&
								getIntent().getStringExtra("day").equals("ZZ")) {
							rowdata.add(train);
							classarray.add(classes_array);
							fares.add(fare);
						} else if (!prefs.getString("classopt", "ZZ").equals("ZZ") &&
								getIntent().getStringExtra("day").equals("ZZ")) {
							if (flag_class) {
								rowdata.add(train);
								classarray.add(classes_array);
								fares.add(fare);
							}
						} else if (prefs.getString("classopt", "ZZ").equals("ZZ") &&
								!getIntent().getStringExtra("day").equals("ZZ")) {
							if (runsOnChosenDay) {
								rowdata.add(train);
								classarray.add(classes_array);
								fares.add(fare);
							}
						} else if (!prefs.getString("classopt", "ZZ").equals("ZZ") &&
								!getIntent().getStringExtra("day").equals("ZZ")) {
							if (runsOnChosenDay && flag_class) {
								rowdata.add(train);
								classarray.add(classes_array);
								fares.add(fare);
							}
						}


					}

					// An empty result after filtering is treated like a failed search.
					if (rowdata.size() == 0) {
						data_flag = true;
					}

				} catch (JSONException e) {
					data_flag = true;
				}
			} else {
				data_flag = true;
			}

		} else {
			// Scrape path, used when the data_fetching flag is false.
			try {
				Document doc = null;

				int retry = 0;
				boolean done = false;

				// Without a chosen date, the plain between-stations form is posted; with one, the
				// date form further down is posted.
				if (getIntent().getStringExtra("day").equals("ZZ")) {
					// Up to three POST attempts (retry 0, 1 and 2), each with a 15 second timeout.
					// If all fail, doc stays null and the select below throws, which the empty
					// catch absorbs.
					while (!done && retry <= 2) {
						try {
							doc = Jsoup
									.connect("http://www.indianrail.gov.in/cgi_bin/inet_srcdest_cgi.cgi")
									.header("Host", "www.indianrail.gov.in")
									.header("User-Agent",
											"Mozilla/5.0 (Windows; U; Windows NT 5.2) Gecko/2008070208 Firefox/13.0.1")
									.header("Accept",
											"text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8")
									.header("Accept-Language",
											"en-us,en;q=0.5")
									.header("Accept-Encoding",
											"gzip, deflate").header("Connection", "keep-alive")
									.referrer("http://www.indianrail.gov.in/between_Imp_Stations.html")
									.header("Content-Type",
											"application/x-www-form-urlencoded")
									.timeout(15000)
									.data("lccp_src_stncode", src)
									.data("lccp_dstn_stncode", dst)
									.data("lccp_classopt", prefs.getString("classopt", "ZZ"))
									.data("lccp_dep_time", "0")
									.data("lccp_depb_time", "24")
									.data("lccp_ari_time", "0")
									.data("lccp_arib_time", "24")
									.data("lccp_trn_type", "Z")
									.data("monitor", "ON")
									.data("submit2", "Get Details").post();
							done = true;
						} catch (Exception e) {
							retry++;
						}
					}

					System.out.println("doc:::::::::::::: " + doc);
					try {
						table = doc.select(
								"table.table_border_both_left").get(0);
					} catch (Exception e) {
					}
					// No table means no data. The flag is set back to true, so the next search
					// uses the JSON service, and the task returns early.
					if (table == null) {
						data_flag = true;
						setDataFetched(true);
						recheak++;
						return null;
					}

					Elements rows = table.select("tr");
					Calendar myCalendar = new GregorianCalendar(
							Integer.parseInt(prefs.getString("year", "")),
							Integer.parseInt(prefs.getString("month", "")) - 1,
							Integer.parseInt(prefs.getString("day", "")));
					SimpleDateFormat weekdayFormat = new SimpleDateFormat("E",
							Locale.US);
					String dayOfTheWeek = weekdayFormat.format(new Date());
					int actualMaximum = myCalendar
							.getActualMaximum(Calendar.DAY_OF_MONTH);
					// The first two rows are headers and are skipped.
					int row = 0;
					for (Element tr : rows) {
						Elements tds = tr.select("td");
						if (row < 2) {
							row++;
							continue;
						}

						HashMap<String, String> train = new HashMap<String, String>();
						int train_date = day;
						int train_month = month;
						ArrayList<String> running_days = new ArrayList<String>();

						// Same weekday mapping as the JSON path, recomputed for each row.
						int week_index;
						if ("Mon".equalsIgnoreCase(dayOfTheWeek)) {
							week_index = 0;
						} else if ("Tue".equalsIgnoreCase(dayOfTheWeek)) {
							week_index = 1;
						} else if ("Wed".equalsIgnoreCase(dayOfTheWeek)) {
							week_index = 2;
						} else if ("Thu".equalsIgnoreCase(dayOfTheWeek)) {
							week_index = 3;
						} else if ("Fri".equalsIgnoreCase(dayOfTheWeek)) {
							week_index = 4;
						} else if ("Sat".equalsIgnoreCase(dayOfTheWeek)) {
							week_index = 5;
						} else {
							week_index = 6;
						}

						int k = 0;
						String station_name = null;
						String departure = null;
						String arrival = null;
						String train_no = null;
						String train_srccode = null;
						String train_dstcode = null;
						// Cells are matched to columns by the counter k rather than by their
						// position, so one cell can fill two columns.
						for (Element td : tds) {
							switch (k) {
								case 0:
									station_name = td.text();
									// source code is the third argument of the row's onclick handler
									String src_part = td.select("input").attr("onclick").split(",")[2];
									// Drops the first and last character of that part, and a part
									// of one character or less gives a null code. split(",")[2]
									// throws when the handler has fewer than three comma-separated
									// parts.
									train_srccode = src_part.length() > 1 ? src_part.substring(1, src_part.length() - 1) : null;
									// The first cell's text also serves as the train number.
									train_no = station_name;
									k++;
									break;
								case 1:
									// When the name cell contains '#', the text before it extends
									// the name and the rest, from '#' on, is saved as departure. k
									// is then advanced twice, so the next cell is treated as
									// column 3 and departure becomes that cell's text plus the
									// saved part.
									if (td.text().contains("#")) {
										station_name += " "
												+ td.text().substring(0, td.text().indexOf("#"));
										departure = td.text()
												.substring(td.text().indexOf("#"), td.text().length());
										k++;
									} else {
										station_name += " " + td.text();
									}
									k++;
									break;
								case 2:
									departure = td.text();
									k++;
									break;
								case 3:
									departure = td.text() + " " + departure;
									k++;
									break;
								case 4:
									arrival = td.text();
									// The cell title holds the station code. For temporary trains
									// the code is the text before the first space; otherwise the
									// words Station Code and all spaces are removed.
									String arr_code = td.attr("title");
									if (arr_code.contains("This Train is Temporary")) {
										train_dstcode = arr_code.substring(0, arr_code.indexOf(" "));
									} else {
										train_dstcode = arr_code.replace("Station Code", "")
												.replace(" ", "");
									}
									k++;
									break;
								case 5:
									arrival = td.text() + " " + arrival;
									k++;
									break;
								case 6:
									// Weekday cells: the font colour goes into the map for the
									// adapter, and the cell text, expected to be Y or N, goes into
									// running_days with Monday first.
									train.put("Mon", td.select("font").attr("color"));
									running_days.add(td.text());
									k++;
									break;
								case 7:
									train.put("Tue", td.select("font").attr("color"));
									running_days.add(td.text());
									k++;
									break;
								case 8:
									train.put("Wed", td.select("font").attr("color"));
									running_days.add(td.text());
									k++;
									break;
								case 9:
									train.put("Thu", td.select("font").attr("color"));
									running_days.add(td.text());
									k++;
									break;
								case 10:
									train.put("Fri", td.select("font").attr("color"));
									running_days.add(td.text());
									k++;
									break;
								case 11:
									train.put("Sat", td.select("font").attr("color"));
									running_days.add(td.text());
									k++;
									break;
								case 12:
									train.put("Sun", td.select("font").attr("color"));
									running_days.add(td.text());
									k++;
									break;
								default:
									k++;
									break;
							}
						}

						train.put(KEY_STATION, station_name);
						train.put(KEY_DEP, departure);
						train.put(KEY_ARR, arrival);
						train.put(KEY_TRA, "Not Available");
						train.put(KEY_TRAIN_CODE, train_no);
						train.put(KEY_TRAIN_SRCCODE, train_srccode);
						train.put(KEY_TRAIN_DSTCODE, train_dstcode);

						// Same next-running-day shift as the JSON path, but read from Y/N
						// running_days; get throws if the row had fewer than seven weekday cells.
						if (running_days.get(week_index).equalsIgnoreCase("N")) {
							// no run today: advance to the next running day of the week
							boolean runningDayFound = false;
							for (int dayIndex = week_index + 1; dayIndex <= 6; dayIndex++) {
								System.out.println("1st for:::::::::::::::::::"
										+ dayOfTheWeek);
								if (!running_days.get(dayIndex).equalsIgnoreCase("Y")) {
									System.out.println("1st else");
									train_date = train_date + 1;
									if (train_date > actualMaximum) {
										train_month = train_month + 1;
										train_date = 1;
									}
								} else {
									System.out.println("1st if");
									train_date = train_date + 1;
									if (train_date > actualMaximum) {
										train_month = train_month + 1;
										train_date = 1;
									}
									runningDayFound = true;
									break;
								}
							}

							if (!runningDayFound) {
								for (int dayIndex = 0; dayIndex < week_index; dayIndex++) {
									if (!running_days.get(dayIndex).equalsIgnoreCase("Y")) {
										System.out.println("2st else");
										train_date = train_date + 1;
										if (train_date > actualMaximum) {
											train_month = train_month + 1;
											train_date = 1;
										}
									} else {
										System.out.println("2st if");
										train_date = train_date + 1;
										if (train_date > actualMaximum) {
											train_month = train_month + 1;
											train_date = 1;
										}
										break;
									}
								}
							}
						} else {
							train_date = day;
							train_month = month;
						}

						System.out.println("Date::::::::::::::::" + train_date);
						System.out.println("Month::::::::::::::::" + train_month);
						train.put(KEY_DATE, String.valueOf(train_date));
						train.put(KEY_MONTH, String.valueOf(train_month));

						// Scraped rows carry no speed, distance, duration or pantry, so empty
						// strings keep those keys present.
						train.put(KEY_SPEED, "");
						train.put(KEY_DISTANCE, "");
						train.put(KEY_TIME, "");
						train.put(KEY_PANTRY, "");

						// Scraped trains have no fares, so an empty list keeps fares aligned with
						// rowdata.
						ArrayList<String> fare = new ArrayList<String>();
						rowdata.add(train);
						fares.add(fare);
					}
				} else {
					// Date form: the same headers and retries, plus the chosen day and month sent
					// as both the travel date and the return date.
					while (!done && retry <= 2) {
						try {
							doc = Jsoup.connect("http://www.indianrail.gov.in/cgi_bin/inet_srcdest_cgi_date.cgi")
									.header("Host", " www.indianrail.gov.in")
									.header("User-Agent",
											"Mozilla/5.0 (Windows; U; Windows NT 5.2) Gecko/2008070208 Firefox/13.0.1")
									.header("Accept",
											"text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8")
									.header("Accept-Language",
											"en-us,en;q=0.5")
									.header("Accept-Encoding",
											"gzip, deflate").header("Connection", "keep-alive")
									.referrer("http://www.indianrail.gov.in/between_Imp_Stations.html")
									.header("Content-Type",
											"application/x-www-form-urlencoded")
									.timeout(15000)
									.data("lccp_src_stncode", src)
									.data("lccp_dstn_stncode", dst)
									.data("lccp_classopt", prefs.getString("classopt", "ZZ"))
									.data("lccp_day", getIntent().getStringExtra("day"))
									.data("lccp_month", getIntent().getStringExtra("month"))
									.data("lccp_dep_time", "0")
									.data("lccp_depb_time", "24")
									.data("lccp_ari_time", "0")
									.data("lccp_arib_time", "24")
									.data("lccp_trn_type", "Z")
									.data("monitor", "ON")
									.data("lccp_ret_day", getIntent().getStringExtra("day"))
									.data("lccp_ret_month", getIntent().getStringExtra("month"))
									.data("submit2", "Get Details").post();
							done = true;
						} catch (Exception e) {
							retry++;
						}
					}

					try {
						table = doc.select(
								"table.table_border_both_left").get(0);
					} catch (Exception e) {
					}
					if (table == null) {
						data_flag = true;
						setDataFetched(true);
						recheak++;
						return null;
					}

					Elements rows = table.select("tr");
					int row = 0;
					for (Element tr : rows) {
						Elements tds = tr.select("td");
						// Header rows are skipped as in the undated table.
						if (row < 2) {
							row++;
							continue;
						} else {

							HashMap<String, String> train = new HashMap<String, String>();
							ArrayList<String> fare = new ArrayList<String>();

							int k = 0;
							String station_name = null;
							String departure = null;
							String arrival = null;
							String train_duration = null;
							String train_no = null;
							String train_srccode = null;
							String train_dstcode = null;
							for (Element td : tds) {
								switch (k) {
									// In this table the first cell is both the train number and
									// the start of the name; the codes come from the titles of
									// later cells.
									case 0:
										train_no = td.text();

										station_name = td.text();
										k++;
										break;
									case 1:
										if (td.text().contains("#")) {
											station_name += " "
													+ td.text()
													.substring(
															0,
															td.text()
																	.indexOf(
																			"#"));
											departure = td.text()
													.substring(
															td.text()
																	.indexOf(
																			"#"),
															td.text()
																	.length());

											k++;
										} else {
											station_name += " " + td.text();
										}

										k++;
										break;
									// The departure cell's title gives the source code, read the
									// same way as the arrival code.
									case 2:
										departure = td.text();
										String dept_code = td
												.attr("title");
										if (dept_code.contains("This Train is Temporary")) {
											train_srccode = dept_code
													.substring(
															0,
															dept_code
																	.indexOf(" "));
										} else {
											train_srccode = dept_code
													.replace("Station Code",
															"")
													.replace(" ", "");
										}
										k++;
										break;
									case 3:
										departure = td.text() + " "
												+ departure;
										k++;
										break;
									case 4:
										arrival = td.text();
										String arr_code = td.attr("title");
										if (arr_code
												.contains("This Train is Temporary")) {
											train_dstcode = arr_code
													.substring(
															0,
															arr_code.indexOf(" "));
										} else {
											train_dstcode = arr_code.replace(
													"Station Code", "")
													.replace(" ", "");
										}
										k++;
										break;
									case 5:
										arrival = td.text() + " " + arrival;
										k++;
										break;
									// Column 6 holds the duration as hours:minutes; weekday
									// colours follow in columns 7 to 13.
									case 6:
										train_duration = td.text();
										k++;
										break;
									case 7:
										Elements fonts = td.select("font");
										String color = fonts.attr("color");
										train.put("Mon", color);
										k++;
										break;
									case 8:
										fonts = td.select("font");
										color = fonts.attr("color");
										train.put("Tue", color);
										k++;
										break;
									case 9:
										fonts = td.select("font");
										color = fonts.attr("color");
										train.put("Wed", color);
										k++;
										break;
									case 10:
										fonts = td.select("font");
										color = fonts.attr("color");
										train.put("Thu", color);
										k++;
										break;
									case 11:
										fonts = td.select("font");
										color = fonts.attr("color");
										train.put("Fri", color);
										k++;
										break;
									case 12:
										fonts = td.select("font");
										color = fonts.attr("color");
										train.put("Sat", color);
										k++;
										break;
									case 13:
										fonts = td.select("font");
										color = fonts.attr("color");
										train.put("Sun", color);
										k++;
										break;
								}

							}

							train.put(KEY_STATION, station_name);
							train.put(KEY_DEP, departure);
							train.put(KEY_ARR, arrival);
							// For example, "05:30" becomes "05 hours 30 minutes". A duration
							// without a colon, or a null one, throws here, and the outer catch
							// turns that into no data.
							String[] dur = train_duration.split(":");
							train.put(KEY_TRA, dur[0] + " hours " + dur[1]
									+ " minutes");
							train.put(KEY_TRAIN_CODE, train_no);
							train.put(KEY_TRAIN_SRCCODE, train_srccode);
							train.put(KEY_TRAIN_DSTCODE, train_dstcode);

							// With a chosen date, every train shows that date unchanged.
							int train_date = day;
							int train_month = month;

							train.put(KEY_DATE, String.valueOf(train_date));
							train.put(KEY_MONTH, String.valueOf(train_month));

							train.put(KEY_SPEED, "");
							train.put(KEY_DISTANCE, "");
							train.put(KEY_TIME, "");
							train.put(KEY_PANTRY, "");

							rowdata.add(train);
							fares.add(fare);

						}
					}
				}

			} catch (Exception e) {

				e.printStackTrace();
				data_flag = true;
			}
		}

		return null;
	}

	// called after doInBackground finish

	@Override
	protected void onPostExecute(String result) {

		// Runs on the UI thread after doInBackground returns.
		super.onPostExecute(result);

		try {

			// The dialog's only button closes the activity.
			if (data_flag) {

				new AlertDialog.Builder(FindTrainresult.this)
						.setTitle(getResources().getString(R.string.sorry))
						.setMessage(
								getResources().getString(R.string.msg_no_train))
						.setNegativeButton("Close", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								FindTrainresult.this.finish();

							}
						}).create().show();

			} else {
				// The adapter gets rowdata and fares, which must have the same length and order,
				// plus the fragment manager.
				final Context ctx = FindTrainresult.this;
				FragmentManager fm = getSupportFragmentManager();
				FindTrainResultListData adapter = new FindTrainResultListData(
						ctx, rowdata, fares, fm);
				Log.i("BEFORE", "<<------------- Before SetAdapter-------------->>");
				list.setAdapter(adapter);
				Log.i("AFTER", "<<------------- After SetAdapter-------------->>");
			}

			// The spinner is hidden in both cases; an exception before this line is swallowed and
			// leaves it visible.
			progressBar.setVisibility(View.GONE);

		} catch (Exception e) {

		}

	}

}

	/**
	 * This lazily opens the same preferences file as onCreate, so setDataFetched and getDataFetched
	 * still work if onCreate stopped before assigning prefs.
	 */
	public SharedPreferences getSharedPreferences() {
		if (prefs == null) {
			prefs = getSharedPreferences("com.fensabex.railways.indianrailway.whereismytrain", MODE_PRIVATE);
		}
		return prefs;
	}

	/**
	 * apply() writes to disk in the background, but the new value is visible to getDataFetched at
	 * once.
	 */
	public void setDataFetched(boolean fetched) {
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		editor.putBoolean(DATA_FETCHING, fetched);
		editor.apply();
	}

	/**
	 * Defaults to true when the key was never written, so a first search uses the JSON service.
	 */
	public boolean getDataFetched() {
		return getSharedPreferences().getBoolean(DATA_FETCHING, true);
	}

}
