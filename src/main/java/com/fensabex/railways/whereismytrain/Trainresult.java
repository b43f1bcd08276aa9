/*
 * Shows the trains that run between two stations passed in as intent extras, fetched as JSON from
 * a URL stored in shared preferences. onCreate reads the station codes and the stored day and
 * month. networkconn then either offers a retry dialog when offline or starts ProgressAsyncTask.
 * The task turns each train into a string map holding times, distance, speed, fares, classes,
 * red/green weekday and class markers, and a travel date. When a date was chosen, it keeps only
 * trains running that day. onPostExecute hands the rows to a TrainResultListData adapter and wires
 * the search field to it, while the sort popup reorders the same rowdata list with MapComparator.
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.textfield.TextInputEditText;
import com.wang.avi.AVLoadingIndicatorView;

import es.dmoral.toasty.Toasty;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class Trainresult extends AppCompatActivity implements
		PopupMenu.OnMenuItemClickListener {
	AdView mAdView;
	View parentLayout;
	TextInputEditText search_et;
	/**
	 * Keys of the per-train string map that doInBackground fills and the list adapter receives;
	 * KEY_TRA and KEY_TIME both hold the duration, and KEY_STATION holds the train name.
	 */
	static final String KEY_TRA = "travel";
	static final String KEY_ARR = "arrivel";
	static final String KEY_DEP = "departure";
	static final String KEY_DISTANCE = "distance_str";
	static final String KEY_SPEED = "speed";
	static final String KEY_TIME = "time";
	static final String KEY_CLASS = "class";
	static final String KEY_FARES = "fares";
	static final String KEY_MONTH = "month";
	static final String KEY_DATE = "date";
	static final String KEY_PANTRY = "pantry";
	/**
	 * Each weekday key maps to "red" or "green", depending on whether the train runs on that day.
	 */
	static final String KEY_MON_COLOR = "Mon";
	static final String KEY_TUE_COLOR = "Tue";
	static final String KEY_WED_COLOR = "Wed";
	static final String KEY_THU_COLOR = "Thu";
	static final String KEY_FRI_COLOR = "Fri";
	static final String KEY_SUT_COLOR = "Sat";
	static final String KEY_SUN_COLOR = "Sun";
	static final String KEY_TRAIN_CODE = "traincode";
	static final String KEY_STATION = "stationname";
	static final String KEY_TRAIN_SRCCODE = "srccode";
	static final String KEY_TRAIN_DSTCODE = "dstcode";
	/**
	 * Class keys also hold "red" or "green", one per position in the eight-character classes
	 * string.
	 */
	static final String KEY_1A_COLOR = "color_1a";
	static final String KEY_2A_COLOR = "color_2a";
	static final String KEY_3A_COLOR = "color_3a";
	static final String KEY_FC_COLOR = "color_fc";
	static final String KEY_CC_COLOR = "color_cc";
	static final String KEY_SL_COLOR = "color_sl";
	static final String KEY_2S_COLOR = "color_2s";
	static final String KEY_3E_COLOR = "color_3e";
	ListView list;
	/**
	 * Created only after a successful load in onPostExecute; sorting and searching both go through
	 * it.
	 */
	TrainResultListData bindingData;
	/**
	 * One map per train, appended on the background thread and then shared with the adapter; the
	 * sort menu reorders this list in place.
	 */
	List<HashMap<String, String>> rowdata;
	Document doc;
	Element table;
	ArrayList<ArrayList<String>> classarray;
	AVLoadingIndicatorView progressBar;
	/**
	 * Station codes used in the request URL, cut from the text after the dash in the src and dst
	 * extras.
	 */
	String src, dst;
	TextView from, to;
	SharedPreferences prefs;
	LinearLayout ll1;
	/**
	 * Default travel day and month parsed from the stored preferences; each row's date starts from
	 * these.
	 */
	int day, month;

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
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
		this.setContentView(R.layout.trainresult);

		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		// The same preference file is opened lazily in getSharedPreferences(); it supplies the
		// request URL and the stored date.
		prefs = getSharedPreferences(
				"com.fensabex.railways.indianrailway.whereismytrain",
				MODE_PRIVATE);
		search_et =  findViewById(R.id.search_et);
		parentLayout = findViewById(android.R.id.content);

		ActionBar actionBar = getSupportActionBar();

		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);

		mAdView =  findViewById(R.id.adView);
		mAdView.setAdListener(new ToastAdListener(this));
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		ll1 =  findViewById(R.id.ll1);
		// The sort button opens a popup whose item clicks land in onMenuItemClick.
		findViewById(R.id.sort).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PopupMenu popup = new PopupMenu(Trainresult.this, v);
				popup.inflate(R.menu.sort_trains);
				popup.setOnMenuItemClickListener(Trainresult.this);
				popup.show();
			}
		});
		list =  findViewById(R.id.list);
		// The title shows each station's text before its dash, one per line, so "ABC - XYZ" gives
		// "ABC"; with no dash, indexOf gives -1, substring(0, -1) throws, and the catch falls back
		// to the whole trimmed extras.
		try {
			getSupportActionBar().setTitle(
					getIntent().getStringExtra("src")
							.substring(
									0,
									getIntent().getStringExtra("src").indexOf(
											"-")).trim()
							+ "\n"
							+ getIntent().getStringExtra("dst")
									.substring(
											0,
											getIntent().getStringExtra("dst")
													.indexOf("-"))
									.trim());
		} catch (Exception e) {
			getSupportActionBar().setTitle(
					getIntent().getStringExtra("src").trim()
							+ "\n"
							+ getIntent().getStringExtra("dst").trim());
		}
		progressBar = findViewById(R.id.progressBar1);

		src = getIntent().getStringExtra("src");
		dst = getIntent().getStringExtra("dst");
		try {
			String sourceName = src;
			// Keeps only the part after the first dash, so "ABC - XYZ" becomes "XYZ"; with no
			// dash, indexOf + 1 is 0 and the whole string is kept.
			src = src.substring(src.indexOf("-") + 1, src.length()).trim();
			dst = dst.substring(dst.indexOf("-") + 1, dst.length()).trim();
			// commit() writes synchronously, so the full source text is stored before the search
			// starts.
			prefs.edit().putString("fare_source_name", sourceName).commit();
			// A missing day or month preference parses "" and throws NumberFormatException; the
			// catch then shows a toast, rowdata stays unset and networkconn is never called.
			day = Integer.parseInt(prefs.getString("day", ""));
			month = Integer.parseInt(prefs.getString("month", ""));
			rowdata = new ArrayList<HashMap<String, String>>();
			classarray = new ArrayList<ArrayList<String>>();
			System.out.println("DATA======: day::" + day);
			System.out.println("DATA======: month::" + month);
			networkconn();

		} catch (Exception e) {
			Toasty.normal(
					Trainresult.this,
					getResources().getString(R.string.toast_select_station_list)
							+ e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Either shows a non-cancelable dialog when offline, where Retry calls this method again and
	 * Back closes the screen, or starts a new ProgressAsyncTask.
	 */
	@SuppressLint("NewApi")
	public void networkconn() {

		if (!isNetworkConnected(Trainresult.this)) {
			AlertDialog.Builder d = new AlertDialog.Builder(Trainresult.this);
			d.setMessage(
					"Internet not available\n\n"
							+ "Cross check your internet connectivity and try again")
					.setCancelable(false)
					.setPositiveButton("Retry",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
                                                    int id) {
									networkconn();
								}
							})
					.setNegativeButton("Back",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
                                                    int id) {
									finish();
								}
							});

			AlertDialog alert = d.create();
			alert.show();
		} else {
			// From Honeycomb on, plain execute() runs tasks one at a time on a serial executor;
			// the thread pool lets this task start without waiting for others. The empty string
			// argument is never read by doInBackground.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				new ProgressAsyncTask().executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, "");
			} else {
				new ProgressAsyncTask().execute();
			}
		}
	}

	/**
	 * Returns true when either the mobile or the Wi-Fi network is connected; a null context or
	 * ConnectivityManager gives false, and no other network type is checked.
	 */
	public static final boolean isNetworkConnected(Context context) {
		boolean isMobile = false, isWifi = false;
		if (context != null) {
			ConnectivityManager connMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connMgr != null) {
				NetworkInfo aMobile = connMgr
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				NetworkInfo aWifi = connMgr
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				// A missing NetworkInfo for a type counts as not connected.
				isMobile = (aMobile != null ? aMobile.isConnected() : false);
				isWifi = (aWifi != null ? aWifi.isConnected() : false);
			} else
				return false;
		} else
			return false;
		return (isMobile || isWifi);
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// Sort the list by the chosen column and show a message.
		switch (item.getItemId()) {
			case R.id.sort_dt:
				// Each case sorts rowdata in place with a MapComparator on one column, then passes
				// the reordered list to the adapter's filter.
				Collections.sort(rowdata, new MapComparator(KEY_DEP));
				bindingData.filter(rowdata);
				Toasty.info(Trainresult.this,
						"List filtered by " + item.getTitle(), Toast.LENGTH_SHORT)
						.show();
				return true;
			case R.id.sort_at:
				Collections.sort(rowdata, new MapComparator(KEY_ARR));
				bindingData.filter(rowdata);
				Toasty.info(Trainresult.this,
						"List filtered by " + item.getTitle(), Toast.LENGTH_SHORT)
						.show();
				return true;
			case R.id.sort_tt:
				Collections.sort(rowdata, new MapComparator(KEY_TIME));
				bindingData.filter(rowdata);
				Toasty.info(Trainresult.this,
						"List filtered by " + item.getTitle(), Toast.LENGTH_SHORT)
						.show();

				return true;
			case R.id.sort_d:
				Collections.sort(rowdata, new MapComparator(KEY_DISTANCE));
				bindingData.filter(rowdata);
				Toasty.info(Trainresult.this,
						"List filtered by " + item.getTitle(), Toast.LENGTH_SHORT)
						.show();
				return true;
			case R.id.sort_as:
				Collections.sort(rowdata, new MapComparator(KEY_SPEED));
				bindingData.filter(rowdata);
				Toasty.info(Trainresult.this,
						"List filtered by " + item.getTitle(), Toast.LENGTH_SHORT)
						.show();
				return true;

		}
		return false;
	}

	// Compares train rows by the value stored under one key: numbers as numbers, other values as text
	private class MapComparator implements Comparator<HashMap<String, String>> {
		/**
		 * Map key whose values are compared; fixed for each sort choice.
		 */
		private final String key;

		public MapComparator(String key) {
			this.key = key;
		}

		/**
		 * Both values must parse as doubles for a numeric comparison; if either fails, both are
		 * compared as strings. Numerically, distances "95" and "1200" put 95 first, whereas as
		 * text "1200" would come first; times such as "05:40" and "21:10" fall back to
		 * character-by-character text order.
		 */
		public int compare(HashMap<String, String> first,
                           HashMap<String, String> second) {
			try {
				return Double.compare(Double.parseDouble(first.get(key)), Double.parseDouble(second.get(key)));
			} catch (NumberFormatException e) {
				return first.get(key).compareTo(second.get(key));
			}
		}
	}

	/**
	 * Returns the activity's preference file, opening it on first use when onCreate has not set it
	 * yet.
	 */
	public SharedPreferences getSharedPreferences() {
		if (prefs == null) {
			prefs = getSharedPreferences(
					"com.fensabex.railways.indianrailway.whereismytrain",
					MODE_PRIVATE);
		}
		return prefs;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		// Take appropriate action for each action item click
		int id = item.getItemId();
		// The toolbar's up arrow, enabled in onCreate, just closes this screen.
		if (id == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Fetches and parses the train list off the UI thread and fills rowdata; onPostExecute then
	 * shows either the list or a retry dialog.
	 */
	public class ProgressAsyncTask extends AsyncTask<String, Integer, String> {
		JSONObject jsonObj = null;
		/**
		 * Set when the response is null or any exception is thrown while parsing; onPostExecute
		 * then shows the server error dialog instead of the list.
		 */
		boolean data_flag = false;
		boolean flag = true;
		ArrayList<ArrayList<String>> fares = new ArrayList<ArrayList<String>>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// onPreExecute runs on the UI thread, so the loader is visible before the request
			// starts.
			progressBar.setVisibility(View.VISIBLE);

		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// The base URL comes from the "link_search_train" preference, with the two station
				// codes appended as query parameters.
				String url = prefs.getString("link_search_train", "")
						+ "?fromStation="
						+ src + "&toStation=" + dst;
				String jsonStr = HttpHandler.get(Trainresult.this, url);
				System.out.println("DATA=-=-=---=-:: url: " + url);
				System.out.println("DATA=-=-=---=-:: jsonStr: " + jsonStr);
				// A null response is treated the same as a failed request.
				if (!(jsonStr == null)) {
					jsonObj = new JSONObject(jsonStr);
					JSONArray trains = jsonObj.getJSONArray("trainData");
					for (int i = 0; i < trains.length(); i++) {

						JSONObject c = trains.getJSONObject(i);
						String arrival;
						ArrayList<String> fare = new ArrayList<String>();
						HashMap<String, String> map = new HashMap<String, String>();
						ArrayList<String> arr_class = new ArrayList<String>();
						String trainName = c.getString("trainName");
						String departure = c.getString("departureTime");
						arrival = c.getString("arrivalTime");
						String time = c.getString("duration");
						String trainNumber = c.getString("trainNumber");
						// Station fields are split around the parentheses: "ABC (XY)" gives the
						// name "ABC " (untrimmed) and the code "XY".
						String originName = c.getString(
								"originStation").substring(
								0,
								c.getString("originStation").indexOf("("));
						String destinationName = c.getString(
								"destinationStation").substring(
								0,
								c.getString("destinationStation").indexOf("("));
						String originCode = c.getString(
								"originStation").substring(
								c.getString("originStation").indexOf("(") + 1,
								c.getString("originStation").indexOf(")"));
						String destinationCode = c.getString(
								"destinationStation").substring(
								c.getString("destinationStation").indexOf("(") + 1,
								c.getString("destinationStation").indexOf(")"));
						String daysOfWeek = c.getString("daysOfWeek");
						String classes = c.getString("classes");
						String distance = c.getString("distance");
						String type = c.getString("trainType");
						String speed = c.getString("avgSpeed");
						String pantry = c.getString("pantry");
						map.put(KEY_SPEED, speed);
						map.put(KEY_DISTANCE, distance);
						map.put(KEY_TIME, time);
						map.put(KEY_PANTRY, pantry);

						// Fares are copied in order and later stored as one comma-joined string
						// under KEY_FARES.
						JSONArray farejs = c.getJSONArray("fares");
						for (int a = 0; a < farejs.length(); a++) {
							fare.add(farejs.getString(a));
						}
						int i_date = day;
						int i_month = month;
						// The lookahead split cuts between every character, so "1011001" becomes
						// seven one-character strings, one per weekday starting with Monday.
						String date[] = daysOfWeek.split("(?!^)");
						int chosenWeekday = -1;
						int runsOnChosenDay = 0;
						// A "day" extra of "ZZ" means no travel date was chosen. Otherwise
						// chosenWeekday is the chosen date's Calendar.DAY_OF_WEEK (1 = Sunday to 7 =
						// Saturday). The month extra counts from 1, hence the - 1.
						if (!getIntent().getStringExtra("day").equals("ZZ")) {

							String day = getIntent().getStringExtra("day");
							String month = getIntent().getStringExtra("month");
							String year = getIntent().getStringExtra("year");

							Calendar dateObj = Calendar.getInstance();
							dateObj.set(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day));
							chosenWeekday = dateObj.get(Calendar.DAY_OF_WEEK);
						}

						// Used only for daysInMonth, the rollover limit when the date is pushed
						// forward; a stored month "4" becomes Calendar month 3, April, giving 30.
						Calendar mycal = new GregorianCalendar(Integer.parseInt(prefs.getString("year", "")), Integer.parseInt(prefs.getString("month", "")) - 1, Integer.parseInt(prefs.getString("day", "")));
						// The weekday comes from the device's current date, not the stored day,
						// and maps to date_index 0 for Monday through 6 for Sunday; any unmatched
						// text falls to 6.
						SimpleDateFormat sdf = new SimpleDateFormat("E", Locale.US);
						String dayOfTheWeek = sdf.format(new Date());
						int daysInMonth = mycal.getActualMaximum(Calendar.DAY_OF_MONTH);
						int date_index = 0;
						if ("Mon".equalsIgnoreCase(dayOfTheWeek)) {
							date_index = 0;
						} else if ("Tue".equalsIgnoreCase(dayOfTheWeek)) {
							date_index = 1;
						} else if ("Wed".equalsIgnoreCase(dayOfTheWeek)) {
							date_index = 2;
						} else if ("Thu".equalsIgnoreCase(dayOfTheWeek)) {
							date_index = 3;
						} else if ("Fri".equalsIgnoreCase(dayOfTheWeek)) {
							date_index = 4;
						} else if ("Sat".equalsIgnoreCase(dayOfTheWeek)) {
							date_index = 5;
						} else {
							date_index = 6;
						}

						// A "0" marks that weekday red, anything else green. runsOnChosenDay becomes 1
						// when a running day matches the chosen date's weekday. Monday is index 0
						// but DAY_OF_WEEK 2, and Sunday is index 6 but DAY_OF_WEEK 1. If
						// daysOfWeek has fewer than 7 characters, the later days get no color.
						for (int a = 0; a < date.length; a++) {
							switch (a) {
								case 0:
									if (date[a].equals("0"))
										map.put(KEY_MON_COLOR, "red");
									else {
										map.put(KEY_MON_COLOR, "green");
										if (chosenWeekday == 2) {
											runsOnChosenDay = 1;
										}
									}
									break;
								case 1:
									if (date[a].equals("0"))
										map.put(KEY_TUE_COLOR, "red");
									else {
										map.put(KEY_TUE_COLOR, "green");
										if (chosenWeekday == 3) {
											runsOnChosenDay = 1;
										}
									}

									break;
								case 2:
									if (date[a].equals("0"))
										map.put(KEY_WED_COLOR, "red");
									else {
										map.put(KEY_WED_COLOR, "green");
										if (chosenWeekday == 4) {
											runsOnChosenDay = 1;
										}
									}

									break;
								case 3:
									if (date[a].equals("0"))
										map.put(KEY_THU_COLOR, "red");
									else {
										map.put(KEY_THU_COLOR, "green");
										if (chosenWeekday == 5) {
											runsOnChosenDay = 1;
										}
									}

									break;
								case 4:
									if (date[a].equals("0"))
										map.put(KEY_FRI_COLOR, "red");
									else {
										map.put(KEY_FRI_COLOR, "green");
										if (chosenWeekday == 6) {
											runsOnChosenDay = 1;
										}
									}

									break;
								case 5:
									if (date[a].equals("0"))
										map.put(KEY_SUT_COLOR, "red");
									else {
										map.put(KEY_SUT_COLOR, "green");
										if (chosenWeekday == 7) {
											runsOnChosenDay = 1;
										}
									}

									break;
								case 6:
									if (date[a].equals("0"))
										map.put(KEY_SUN_COLOR, "red");
									else {
										map.put(KEY_SUN_COLOR, "green");
										if (chosenWeekday == 1) {
											runsOnChosenDay = 1;
										}
									}

									break;

							}
						}
						// Exactly eight class flags are read, in the order 1A, 2A, 3A, CC, FC, SL,
						// 2S, 3E. A classes string shorter than eight characters throws, and the
						// outer catch marks the whole load as failed. For "01100100" the list
						// becomes SECOND AC, THIRD AC, SLEEPER CLASS.
						String clas_split[] = classes.split("(?!^)");
						for (int a = 0; a < 8; a++) {
							switch (a) {
								case 0:
									if (clas_split[a].equals("0"))
										map.put(KEY_1A_COLOR, "red");
									else {
										map.put(KEY_1A_COLOR, "green");
										arr_class.add("FIRST AC");
									}
									break;
								case 1:
									if (clas_split[a].equals("0"))
										map.put(KEY_2A_COLOR, "red");
									else {
										map.put(KEY_2A_COLOR, "green");
										arr_class.add("SECOND AC");
									}
									break;
								case 2:
									if (clas_split[a].equals("0"))
										map.put(KEY_3A_COLOR, "red");
									else {
										map.put(KEY_3A_COLOR, "green");
										arr_class.add("THIRD AC");
									}
									break;
								case 3:
									if (clas_split[a].equals("0"))
										map.put(KEY_CC_COLOR, "red");
									else {
										map.put(KEY_CC_COLOR, "green");
										arr_class.add("AC CHAIR CAR");
									}
									break;
								case 4:
									if (clas_split[a].equals("0"))
										map.put(KEY_FC_COLOR, "red");
									else {
										map.put(KEY_FC_COLOR, "green");
										arr_class.add("FIRST CLASS");
									}
									break;
								case 5:
									if (clas_split[a].equals("0"))
										map.put(KEY_SL_COLOR, "red");
									else {
										map.put(KEY_SL_COLOR, "green");
										arr_class.add("SLEEPER CLASS");
									}
									break;
								case 6:
									if (clas_split[a].equals("0"))
										map.put(KEY_2S_COLOR, "red");
									else {
										map.put(KEY_2S_COLOR, "green");
										arr_class.add("SECOND SEATING");
									}
									break;
								case 7:
									if (clas_split[a].equals("0"))
										map.put(KEY_3E_COLOR, "red");
									else {
										map.put(KEY_3E_COLOR, "green");
										arr_class.add("3 AC ECONOMY");
									}
									break;

							}
						}
						// With no chosen date, the row keeps the stored day when the train runs on
						// today's weekday index.
						if (getIntent().getStringExtra("day").equals("ZZ")) {
							// Train doesn't run today: move the date on to its next running day
							if (date[date_index].equalsIgnoreCase("0")) {
								// i_date moves one day per weekday passed and stops after counting
								// the first running day. With today Wednesday, days "1000010", day
								// 29 and 30 days in the month: Thursday gives 30, Friday overflows
								// to 1 of the next month, and Saturday runs, giving 2.
								boolean runningDayFound = false;
								// Indexes up to 6 are read, so daysOfWeek needs seven characters
								// here; otherwise the throw fails the whole load.
								for (int a = date_index+1; a <= 6; a++) {
									System.out.println("1st for:::::::::::::::::::" + dayOfTheWeek);
									if (date[a].equalsIgnoreCase("1")) {
										i_date = i_date + 1;
										if (i_date > daysInMonth) {
											i_month = i_month + 1;
											i_date = 1;
										}
										runningDayFound = true;
										System.out.println("1st if");

										break;
									} else {
										i_date = i_date + 1;
										if (i_date > daysInMonth) {
											i_month = i_month + 1;
											i_date = 1;
										}
										System.out.println("1st else");
									}
								}
								// This wrap-around pass starts again from Monday. With today
								// Saturday and days "1000000", it counts Sunday and then Monday,
								// so the date moves two days on.
								if (!runningDayFound) {
									for (int a = 0; a < date_index; a++) {
										if (date[a].equalsIgnoreCase("1")) {
											i_date = i_date + 1;
											if (i_date > daysInMonth) {
												i_month = i_month + 1;
												i_date = 1;
											}
											System.out.println("2st if");
											break;
										} else {
											i_date = i_date + 1;
											if (i_date > daysInMonth) {
												i_month = i_month + 1;
												i_date = 1;
											}
											System.out.println("2st else");
										}
									}
								}
							} else {
								i_date = day;
								i_month = month;
							}
						} else {
							// A chosen date keeps the stored day and month; the rows are then
							// limited below to trains running on that date.
							i_date = day;
							i_month = month;
						}
						map.put(KEY_STATION, trainName);
						map.put(KEY_DEP, departure);
						map.put(KEY_ARR, arrival);
						map.put(KEY_TRA, time);
						map.put(KEY_TRAIN_CODE, trainNumber);
						map.put(KEY_TRAIN_SRCCODE, originCode);
						map.put(KEY_TRAIN_DSTCODE, destinationCode);
						// Date and month are stored as plain numbers in text, for example "2" and
						// the following month's number after a rollover.
						map.put(KEY_DATE, String.valueOf(i_date));
						map.put(KEY_MONTH, String.valueOf(i_month));
						map.put(KEY_FARES, TextUtils.join(",", fare));
						map.put(KEY_CLASS, TextUtils.join(",", arr_class));

						// A chosen date keeps only trains whose days string marks that weekday;
						// with "ZZ", every train is listed.
						if (runsOnChosenDay != 0 && !getIntent().getStringExtra("day").equals("ZZ")) {
							rowdata.add(map);

						}
						if (getIntent().getStringExtra("day").equals("ZZ")) {
							rowdata.add(map);

						}


					}


				} else {
					data_flag = true;
				}
			} catch (Exception ex) {
				// Any parse error, such as a missing JSON field or a station without parentheses,
				// turns the whole load into the error dialog rather than skipping one train.
				data_flag = true;
			}

			return null;
		}

		@Override
		protected void onPostExecute(String strFromDoInBg) {
			super.onPostExecute(strFromDoInBg);
			try {

				if (data_flag) {
					// Retry calls networkconn again, which rechecks connectivity and starts a
					// fresh task; Cancel closes the screen.
					AlertDialog.Builder alert_box = new AlertDialog.Builder(
							Trainresult.this);
					alert_box
							.setTitle(getResources().getString(R.string.server_error))
							.setMessage(getResources().getString(R.string.msg_server_error))
							.setNegativeButton("Cancel",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											finish();
										}
									})
							.setPositiveButton("Retry",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											networkconn();

										}
									}).create().show();

				} else {
					FragmentManager fragmentManager = getSupportFragmentManager();

					// The adapter receives rowdata itself, the same list that the sort menu
					// reorders.
					bindingData = new TrainResultListData(Trainresult.this,
							rowdata, fragmentManager);
					list.setAdapter(bindingData);
					bindingData.notifyDataSetChanged();
					Toasty.normal(Trainresult.this, getResources().getString(R.string.toast_click_train), Toast.LENGTH_LONG).show();
					Log.i("AFTER",
							"<<------------- After SetAdapter-------------->>");
					// Each keystroke sends the trimmed, lower-cased query to the adapter's search.
					search_et.addTextChangedListener(new TextWatcher() {
						public void onTextChanged(CharSequence s, int start,
                                                  int before, int count) {
							try {
								String query = search_et.getText().toString()
										.trim().toLowerCase();
								if (bindingData != null)
									bindingData.search(query);
							} catch (Exception e) {
							}
						}

						public void beforeTextChanged(CharSequence s,
                                                      int start, int count, int after) {
						}

						public void afterTextChanged(Editable s) {

						}
					});

				}
			} catch (Exception e) {
			}
			// Placed after the try, so the loader is hidden whether the list, the error dialog or
			// a swallowed exception came first.
			progressBar.setVisibility(View.GONE);
		}

	}

}
