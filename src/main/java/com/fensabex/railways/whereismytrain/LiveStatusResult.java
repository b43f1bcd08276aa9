/*
 * Shows a train's live running status for one chosen day, either from per-day station data passed
 * in the launching Intent or by scraping a running-status web page. onCreate reads the Intent
 * extras, splits the "src" extra into a name and a train number, and sets up the toolbar, ad, date
 * spinner and share button. It then starts the first load, and each later spinner choice starts
 * another. ProgressAsyncTask fetches and parses the page off the UI thread into station maps,
 * while LoadDataAsyncTask picks the passed-in list for the selected day and builds a headline with
 * a formatted delay. Both tasks share fields such as title, selected_date and the view references
 * with the activity, and fill the ListView and headline card in onPostExecute.
 */
package com.fensabex.railways.whereismytrain;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fensabex.railways.whereismytrain.Adapters.LiveStatusListData;
import com.marcoscg.easypermissions.EasyPermissions;
import com.dorrelix.db.DataAdapter;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Views, Intent data and loaded results are package-private fields so that the inner task classes
 * and listeners can read and write them directly.
 */
public class LiveStatusResult extends AppCompatActivity {
	private FrameLayout adContainerView;
	CardView card_date;
	String title;
	Spinner spinner_date;
	ImageView refresh;
	CardView list_card;
	boolean flag = true;
	boolean refresh_flag = false;
	DataAdapter mDbHelper = null;
	SharedPreferences prefs;
	AdView mAdView;
	FloatingActionButton fab;
	/**
	 * Starts false for each new activity instance and becomes true in onRequestPermissionsResult;
	 * the share button captures and shares only while it is true, otherwise it asks for
	 * permission.
	 */
	boolean permission_flag = false;

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected void onResume() {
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
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// grantResults[i] is the outcome for permissions[i]; a grant of either storage permission
		// is enough to set the flag, and a denial never clears it.
		for (int i = 0; i < permissions.length; i++) {
			String permission = permissions[i];
			int granted = grantResults[i];

			if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

				if (granted == PackageManager.PERMISSION_GRANTED) {

					permission_flag = true;

				}
			}
			if (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {

				if (granted == PackageManager.PERMISSION_GRANTED) {

					permission_flag = true;

				}
			}

		}
	}

	String src;

	TextView not_started_tv, server_error;
	CardView not_started_card;
	/**
	 * Passed to EasyPermissions in callPermission; onRequestPermissionsResult does not check the
	 * code, so it handles results for any request the same way.
	 */
	int requestCode = 505;

	String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE
	};

	@Override
	@SuppressLint({"NewApi", "RestrictedApi"})
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.livestatusresult_2);
		progressBar = findViewById(R.id.progressBar1);

		// Created and opened before anything else because LoadDataAsyncTask uses it to turn
		// station codes into names for the headline.
		mDbHelper = new DataAdapter(this);
		mDbHelper.createDatabase();
		mDbHelper.open();

		// An exception anywhere in setup, such as a missing "type" or "src" extra, lands in the
		// catch at the end, which only hides the progress bar.
		try {

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				Window window = getWindow();

				// clear FLAG_TRANSLUCENT_STATUS flag:
				window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

				// add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

				// finally change the color
				window.setStatusBarColor(ContextCompat.getColor(this, R.color.primary_dark));
			}

			src = getIntent().getStringExtra("src");
			selected_date = getIntent().getStringExtra("selected_date");
			type = getIntent().getStringExtra("type");

			date_array = getIntent().getStringArrayListExtra("date_array");

			// "with_data" means the caller passed per-day station lists ("data") and per-day
			// variables ("data_variables"); otherwise both lists are emptied so the size checks
			// below route loading to the network.
			if (type.equalsIgnoreCase("with_data")) {

				liveStatus_data = (ArrayList<ArrayList<HashMap<String, String>>>) getIntent().getSerializableExtra("data");
				data_variables = (ArrayList<HashMap<String, String>>) getIntent().getSerializableExtra("data_variables");

			} else {

				liveStatus_data.clear();
				data_variables.clear();
			}

			// "src" arrives as "<name> - <train number>"
			train_no = src.substring(src.lastIndexOf("-") + 1, src.length()).trim();
			// For "Rajdhani Express - 12951", train_no becomes "12951" and src "Rajdhani Express";
			// only the last hyphen splits, so hyphens inside the name are kept.
			src = src.substring(0, src.lastIndexOf("-")).trim();


			Toolbar toolbar = findViewById(R.id.toolbar);
			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);

			getSupportActionBar().setTitle(train_no + ": " + src);

			list_card = findViewById(R.id.list_card);
			// The list card, list view and share button start hidden; onPostExecute of either task
			// reveals them once rows are ready.
			list_card.setVisibility(View.GONE);

			server_error = findViewById(R.id.server_error);

			mAdView = findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder()
					.addTestDevice("TEST_DEVICE_ID_PLACEHOLDER")
					.build();


			mAdView.loadAd(adRequest);

			prefs = getSharedPreferences(
					"com.fensabex.railways.pnr", Context.MODE_PRIVATE);

			not_started_tv = findViewById(R.id.not_started_tv);
			not_started_card = findViewById(R.id.not_started_card);
			card_date = findViewById(R.id.card_date);
			livestatus_lv = findViewById(R.id.livestatus_lv);
			livestatus_lv.setVisibility(View.GONE);

			spinner_date = findViewById(R.id.spinner_date);

			fab = findViewById(R.id.fab);
			fab.setVisibility(View.GONE);
			fab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {


					if (permission_flag) {

						// capture the current screen as a bitmap
						View rootView = getWindow().getDecorView().findViewById(android.R.id.content).getRootView();
						// The drawing cache is enabled only for the copy: createBitmap makes its
						// own bitmap from the cache, so caching can be turned off again at once.
						rootView.setDrawingCacheEnabled(true);
						Bitmap bitmap = Bitmap.createBitmap(rootView.getDrawingCache());
						rootView.setDrawingCacheEnabled(false);

						String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath();
						File dir = new File(dirPath);
						if (!dir.exists())
							dir.mkdirs();
						// Math.random() * 9000 lies in [0, 9000), the cast truncates, and adding
						// 1000 gives 1000 to 9999, so repeated shares of the same train usually
						// get different file names.
						int random = (int) (Math.random() * 9000) + 1000;
						File file = new File(dirPath, train_no + ": " + src + "_" + random + ".png");
						// A failed write is only printed; the share intent below is still built
						// for the same file.
						try {
							FileOutputStream fOut = new FileOutputStream(file);
							bitmap.compress(Bitmap.CompressFormat.PNG, 85, fOut);
							fOut.flush();
							fOut.close();
						} catch (Exception e) {
							e.printStackTrace();
						}


						// The authority is the package name plus ".fileprovider" and must match
						// the provider declared for the app, or getUriForFile throws.
						Uri uri = FileProvider.getUriForFile(LiveStatusResult.this, getApplicationContext().getPackageName() + ".fileprovider", file);

						Intent intent = new Intent();

						intent.setAction(Intent.ACTION_SEND);

						intent.setType("image/*");

						// Lets the app chosen in the chooser read the content URI without holding
						// storage permission itself.
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						intent.putExtra(Intent.EXTRA_SUBJECT, "");
						String shareBody = "Hey, check the live running status of \n" + "*" + train_no.trim() + ": " + src.trim() + "*" + "\n\n" +
								"To know more, install this awesome app:\nhttp://play.google.com/store/apps/details?id=" + getPackageName();

						intent.putExtra(Intent.EXTRA_TEXT, shareBody);
						intent.putExtra(Intent.EXTRA_STREAM, uri);
						try {

							startActivity(Intent.createChooser(intent, "Share Live Status"));
						} catch (ActivityNotFoundException e) {
							Toast.makeText(LiveStatusResult.this, "No App Available", Toast.LENGTH_SHORT).show();
						}
					} else {
						// The outcome arrives later in onRequestPermissionsResult, so the user has
						// to press the button again after granting.
						callPermission();
						Toast.makeText(LiveStatusResult.this, "Please allow permission to share.", Toast.LENGTH_LONG).show();

					}
				}
			});

			// Entry 0 of date_array is a header: it is greyed in the dropdown and disabled below,
			// and LoadDataAsyncTask subtracts one from spinner indices because of it.
			ArrayAdapter<String> dateAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, date_array) {
				@Override
				public View getDropDownView(int position, View convertView, ViewGroup parent) {
					View mView = super.getDropDownView(position, convertView, parent);
					TextView mTextView = (TextView) mView;
					// the first entry is a header and is shown greyed out
					if (position == 0) {
						try {
							mTextView.setTextColor(ContextCompat.getColor(LiveStatusResult.this, R.color.mediumGray3));
						} catch (Exception e) {
							mTextView.setTextColor(Color.GRAY);
						}
					} else {
						mTextView.setTextColor(Color.BLACK);
					}

					return mView;
				}

				@Override
				public boolean isEnabled(int position) {

					if (position == 0) {
						return false;
					} else {
						return true;
					}
				}

			};

			spinner_date.setAdapter(dateAdapter);

			spinner_date.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

					// Both tasks read selected_date, so it is updated before either can be
					// started.
					selected_date = date_array.get(position);
					// skip the initial selection made by setSelection below
					if (loadOnSelect) {
						// Same routing as the first load: passed-in data when there is any,
						// otherwise a connectivity check and a web fetch.
						if (type.equalsIgnoreCase("with_data") && liveStatus_data.size() > 0) {
							if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
								new LoadDataAsyncTask().execute();
							} else {
								new LoadDataAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
							}
						} else {
							networkconn();
						}
					}
					loadOnSelect = true;
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			// This fires onItemSelected once with loadOnSelect still false. The first load is started
			// just below instead.
			spinner_date.setSelection(date_array.indexOf(selected_date));


			// First load for the date handed in by the Intent, since the selection event above is
			// skipped.
			if (type.equalsIgnoreCase("with_data") && liveStatus_data.size() > 0) {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					new LoadDataAsyncTask().execute();
				} else {
					new LoadDataAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
				}
			} else {
				System.out.println("list staus new link:::");
				networkconn();
			}



		} catch (Exception e) {
			progressBar.setVisibility(View.GONE);
		}
	}

	boolean loadOnSelect = false;
	/**
	 * Intent extra that picks the data source; only "with_data" (any case) uses passed-in lists.
	 */
	String type;



	/**
	 * When offline, shows a dialog that cannot be dismissed by tapping outside it: "Yes" runs this
	 * check again, possibly showing a new dialog, and "No" closes the activity. When online, it
	 * starts ProgressAsyncTask.
	 */
	@SuppressLint("NewApi")
	public void networkconn() {

		if (isNetworkConnected(LiveStatusResult.this) != true) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getResources().getString(R.string.msg_connect_internet)).setCancelable(false).setPositiveButton("Yes",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

							networkconn();

						}
					}).setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {

					finish();
				}
			});

			AlertDialog alert = builder.create();
			alert.show();

		} else {

			// From Honeycomb on, plain execute runs tasks one after another on a single background
			// thread; the thread pool lets this fetch run alongside other tasks.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				new ProgressAsyncTask().execute();
			} else {
				new ProgressAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
			}
		}

	}

	String train_no;
	ListView livestatus_lv;
	/**
	 * Written by LoadDataAsyncTask: currStn is a station code, departed is "true" or another
	 * string, and currStnID is the index of the current station in the shown list.
	 */
	String currStn = "", departed = "";
	int currStnID = 0;

	/**
	 * Scrapes the running-status page into stationRows in the background. stationRows is shown on the UI thread in
	 * onPostExecute.
	 */
	public class ProgressAsyncTask extends AsyncTask<String, Integer, String> {


		boolean url_flag = false;
		/**
		 * One map per station row with keys isCurStn, stnName, day, schArrTime, schDepTime and
		 * actDep; each task instance gets a fresh list, so every run starts empty.
		 */
		ArrayList<HashMap<String, String>> stationRows;
		/**
		 * Index of the row flagged as current; it stays 0 when no row is flagged, so the list then
		 * scrolls to the top.
		 */
		int currStnIndex;

		public ProgressAsyncTask() {

			stationRows = new ArrayList<>();

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Passing a list to its own removeAll empties it.
			rowdata.removeAll(rowdata);
			rowStationData.removeAll(rowStationData);

			progressBar.setVisibility(View.VISIBLE);

			System.out.println("list staus new link:::");
		}

		@Override
		protected String doInBackground(String... params) {

			// a date entry like "Mon (today)" is reduced to its lower-cased bracket text
			if (selected_date.contains("(")) {
				selected_date = selected_date.substring(selected_date.indexOf("(") + 1, selected_date.indexOf(")"));
				selected_date = selected_date.toLowerCase();
			}

			String url;
			Document doc;
			boolean doc_flag;
			int ret_count;
			try {

				// The day parameter is whatever selected_date holds after the reduction above.
				url = "https://www.railmitra.com/train-running-status/" + train_no.trim() + "?day=" + selected_date;
				System.out.println("list staus new link:::" + url);

				doc = null;
				doc_flag = false;
				ret_count = 0;
			} catch (Exception e) {
				System.out.println("LiveStatus::::: CATCH:: " + e.getMessage());
				url_flag = false;
				return null;
			}

			// up to three attempts to load the page
			while (doc_flag == false && ret_count <= 2) {

				try {
					doc_flag = false;
					// Each attempt waits up to 5000 ms; every failure increments ret_count, so the
					// loop ends once ret_count reaches 3 and leaves doc null.
					doc = Jsoup.connect(url).timeout(5000).get();
					doc_flag = true;
				} catch (Exception e) {
					ret_count++;
				}
			}

			// If all attempts failed, doc is null and doc.select throws into the empty catch
			// below, so stationRows stays empty and onPostExecute shows the "not available"
			// message.
			try {

				// Walks the page layout: the first container matching the class, then its second
				// div, whose third div.col-12 holds the headline text.
				Element tableElement = doc.select("div.col-md-8.offset-md-2").get(0);
				tableElement = tableElement.select("div").get(1);


				title = tableElement.select("div.col-12").get(2).text();

				// Collapses a doubled word, e.g. "Pune Junction Junction" becomes "Pune Junction".
				if (title.contains("Junction Junction")) {
					title = title.replace("Junction Junction", "Junction");
				}

				if (tableElement != null) {

					Elements div_list = tableElement.select("div.well.well-sm");

					int index = 0;

					// Each div.well.well-sm is one station row; a row whose parsing throws is left
					// out by the inner catch, and the loop goes on with the next.
					for (Element div : div_list) {

						try {
							Elements tds = div.select("div div");
							HashMap<String, String> map = new HashMap<String, String>();

							Elements img = div.select("span");

							// the current station is marked with a flashing indicator
							String isCurStn = img.get(0).attr("class");
							// The first span's class marks the current station; if several rows
							// carry "ind-flash", the last one wins currStnIndex.
							if (isCurStn.equalsIgnoreCase("ind-flash")) {

								map.put("isCurStn", "true");
								currStnIndex = index;
							} else {
								map.put("isCurStn", "false");
							}

							index++;

							// i counts descendant divs in document order: the first five give
							// name, day, scheduled arrival, scheduled departure and status, and
							// any further divs are ignored.
							int i = 0;
							for (Element td : tds) {
								switch (i) {
									case 0:
										String stnName = td.text();
										map.put("stnName", stnName.trim());
										break;
									case 1:
										Elements stnDay = td.select("span");
										String day = stnDay.get(0).text();
										map.put("day", day.trim());
										break;

									case 2:
										Elements stnArr = td.select("span");
										String arr = stnArr.text();
										map.put("schArrTime", arr.trim());
										break;

									case 3:
										Elements stnDep = td.select("span");
										String dep = stnDep.text();
										map.put("schDepTime", dep.trim());
										break;
									case 4:
										Elements stnStatus = td.select("span");
										String status = stnStatus.text();
										map.put("actDep", status.trim());
										break;


								}
								i++;
							}

							stationRows.add(map);

						} catch (Exception e) {

							System.out.println("data::::::::::::= Exception:: " + e.getMessage());
						}
					}

				}

			} catch (Exception e) {
			}
			url_flag = false;

			return null;
		}

		@SuppressLint("RestrictedApi")
		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);

			// Hidden before the try so the spinner disappears even if updating the views throws.
			progressBar.setVisibility(View.GONE);

			try {

				card_date.setVisibility(View.VISIBLE);
				livestatus_lv.setVisibility(View.VISIBLE);
				// An empty stationRows, from a failed fetch or no rows, shows the "not available" message
				// instead of the list.
				if (stationRows.size() > 0) {


					LiveStatusCustomAdapter_2 listData = new LiveStatusCustomAdapter_2(LiveStatusResult.this, stationRows, title);
					livestatus_lv.setAdapter(listData);
					listData.notifyDataSetChanged();
					// Scrolls so that the current station's row sits at the top of the list.
					livestatus_lv.smoothScrollToPositionFromTop(currStnIndex, 0);

					not_started_card.setVisibility(View.VISIBLE);


					not_started_tv.setText(title);
					server_error.setVisibility(View.GONE);

					list_card.setVisibility(View.VISIBLE);
					fab.setVisibility(View.VISIBLE);

				} else {

					not_started_card.setVisibility(View.GONE);

					server_error.setVisibility(View.VISIBLE);
					server_error.setText("Data not available, please select another date.");

					list_card.setVisibility(View.GONE);
					fab.setVisibility(View.GONE);
				}
			} catch (Exception e) {

			}

		}

	}

	AVLoadingIndicatorView progressBar;

	/**
	 * Holds a date_array entry from the Intent or spinner; ProgressAsyncTask may overwrite it with
	 * the reduced bracket text.
	 */
	String selected_date;

	ArrayList<HashMap<String, String>> rowdata = new ArrayList<>();
	ArrayList<ArrayList<HashMap<String, String>>> rowStationData = new ArrayList<>();
	ArrayList<String> data = new ArrayList<>();
	/**
	 * Spinner entries: index 0 is the header, and index k from 1 up belongs to
	 * liveStatus_data.get(k - 1) and data_variables.get(k - 1).
	 */
	ArrayList<String> date_array = new ArrayList<>();

	/**
	 * Per-day lists of station maps from the Intent; LoadDataAsyncTask reads the keys stnCode,
	 * delayDep, actArr and actDep.
	 */
	ArrayList<ArrayList<HashMap<String, String>>> liveStatus_data = new ArrayList<>();
	/**
	 * The selected day's rows, cleared and refilled on every LoadDataAsyncTask run.
	 */
	ArrayList<HashMap<String, String>> liveStatus_data_toShow = new ArrayList<>();

	/**
	 * One map per day, parallel to liveStatus_data, with the keys "curStn" (a station code) and
	 * "departed".
	 */
	ArrayList<HashMap<String, String>> data_variables = new ArrayList<>();

	/**
	 * Builds the list and headline for the selected day from the passed-in data, with no network
	 * access.
	 */
	public class LoadDataAsyncTask extends AsyncTask<String, Integer, String> {

		String delay_str = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Resets shared state first so that rows, index and headline from an earlier day do
			// not carry into this run.
			list_card.setVisibility(View.GONE);
			liveStatus_data_toShow.clear();
			currStnID = 0;
			title = "-";

			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {

			int dayIndex = 0;

			// the first spinner entry is a header, so data indices are shifted by one
			try {
				dayIndex = date_array.indexOf(selected_date) - 1;
			} catch (Exception e) {
			}


			// With date_array ["header", "Mon", "Tue"] and "Tue" selected, indexOf gives 2 and
			// dayIndex 1, so the second day's list is shown.
			liveStatus_data_toShow.addAll(liveStatus_data.get(dayIndex));
			// The current station is found by comparing this code with each row's stnCode,
			// ignoring case; with no match currStnID stays 0 and the headline reads "Not Started".
			currStn = data_variables.get(dayIndex).get("curStn").trim();
			departed = data_variables.get(dayIndex).get("departed");

			for (int i = 0; i < liveStatus_data_toShow.size(); i++) {
				if (liveStatus_data_toShow.get(i).get("stnCode").trim().equalsIgnoreCase(currStn)) {
					currStnID = i;
					break;
				}
			}

			// delay in minutes; a negative value means the train is early
			delay_str = liveStatus_data_toShow.get(currStnID).get("delayDep").trim();
			// Exactly "0" becomes "No Delay"; any other value is split into hours and minutes
			// below.
			if (delay_str.equalsIgnoreCase("0")) {
				delay_str = "No Delay";
			} else if (delay_str.contains("-")) {
				// Example: "-75" becomes "75", giving 1 hour and 15 minutes, shown as "01 hours 15
				// minutes early"; "-30" gives hr_str "00" and so only "30 minutes early".
				delay_str = delay_str.replace("-", "");

				int min = Integer.parseInt(delay_str);
				int hr = min / 60;
				int remMin = min % 60;

				String hr_str = String.valueOf(hr);
				String remMin_str = String.valueOf(remMin);

				if (hr < 10) {
					hr_str = "0" + hr_str;
				}
				if (remMin < 10) {
					remMin_str = "0" + remMin_str;
				}

				if (hr_str.equalsIgnoreCase("00")) {
					delay_str = remMin_str + " minutes early";
				} else {
					delay_str = hr_str + " hours " + remMin_str + " minutes early";
				}

			} else {
				// Example: "125" gives 2 hours and 5 minutes, shown as "02 hours 05 minutes"; "40"
				// gives only "40 minutes".
				int min = Integer.parseInt(delay_str);
				int hr = min / 60;
				int remMin = min % 60;

				String hr_str = String.valueOf(hr);
				String remMin_str = String.valueOf(remMin);

				if (hr < 10) {
					hr_str = "0" + hr_str;
				}
				if (remMin < 10) {
					remMin_str = "0" + remMin_str;
				}
				if (hr_str.equalsIgnoreCase("00")) {
					delay_str = remMin_str + " minutes";
				} else {
					delay_str = hr_str + " hours " + remMin_str + " minutes";
				}
			}

			// Index 0 always reads "Not Started"; the last row reads "Reached" with the actual
			// arrival; other rows use "departed" to choose "Departed" with actDep or "Reached"
			// with actArr. Each form tries the station name from the database and falls back to
			// the bare code if that lookup throws.
			if (currStnID == 0) {
				title = "Not Started";
			} else if (currStnID == liveStatus_data_toShow.size() - 1) {
				try {
					title = "Reached " + mDbHelper.getStationnameByCode(currStn) + " - " + currStn + " at " + liveStatus_data_toShow.get(currStnID).get("actArr").trim() + "\nDelay: " + delay_str;
				} catch (Exception e) {
					title = "Reached " + currStn + " at " + liveStatus_data_toShow.get(currStnID).get("actArr").trim() + "\nDelay: " + delay_str;
				}
			} else {
				if (departed.equalsIgnoreCase("true")) {
					try {
						title = "Departed " + mDbHelper.getStationnameByCode(currStn) + " - " + currStn + " at " + liveStatus_data_toShow.get(currStnID).get("actDep").trim() + "\nDelay: " + delay_str;
					} catch (Exception e) {
						title = "Departed " + currStn + " at " + liveStatus_data_toShow.get(currStnID).get("actDep").trim() + "\nDelay: " + delay_str;
					}
				} else {
					try {
						title = "Reached " + mDbHelper.getStationnameByCode(currStn) + " - " + currStn + " at " + liveStatus_data_toShow.get(currStnID).get("actArr").trim() + "\nDelay: " + delay_str;
					} catch (Exception e) {
						title = "Reached " + currStn + " at " + liveStatus_data_toShow.get(currStnID).get("actArr").trim() + "\nDelay: " + delay_str;
					}
				}
			}


			return null;
		}


		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);

			card_date.setVisibility(View.VISIBLE);

			// The adapter gets the current index so it can treat that row as the current station.
			LiveStatusListData listData = new LiveStatusListData(LiveStatusResult.this, liveStatus_data_toShow, currStnID);
			livestatus_lv.setAdapter(listData);
			livestatus_lv.setVisibility(View.VISIBLE);
			listData.notifyDataSetChanged();
			livestatus_lv.smoothScrollToPositionFromTop(currStnID, 0);

			not_started_card.setVisibility(View.VISIBLE);
			not_started_tv.setText(title);
			server_error.setVisibility(View.GONE);
			fab.setVisibility(View.VISIBLE);

			progressBar.setVisibility(View.GONE);

		}

	}

	/**
	 * Checks only the mobile and Wi-Fi NetworkInfo entries and returns true when either reports
	 * connected; a null context, null manager or null entry counts as not connected.
	 */
	public static final boolean isNetworkConnected(Context context) {
		if (context == null)
			return false;
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connManager == null)
			return false;

		NetworkInfo mobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);


		boolean isMobileConn = false;
		boolean isWifiConn = false;

		isMobileConn = (mobile != null) ? mobile.isConnected() : false;
		isWifiConn = (wifi != null) ? wifi.isConnected() : false;

		return (isMobileConn || isWifiConn) ? true : false;

	}

	/**
	 * Asks for both storage permissions at once under requestCode; the answer is handled in
	 * onRequestPermissionsResult.
	 */
	private void callPermission() {
		EasyPermissions.requestPermissions(this, permissions, requestCode);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The toolbar's up arrow closes this screen; any other item goes to the default handling.
		switch (item.getItemId()) {
			case android.R.id.home:

				finish();

				return true;

		}

		return super.onOptionsItemSelected(item);
	}

}
