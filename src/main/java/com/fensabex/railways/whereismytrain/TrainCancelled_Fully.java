/*
 * Shows the trains fully cancelled today: it fetches an HTML page and parses it into list rows.
 * onCreateView records today's date and calls networkconn. If neither mobile data nor Wi-Fi is
 * connected, networkconn shows a retry dialog; otherwise it starts the get_fare_details task. That
 * task posts the date and cancel type to a URL read from shared preferences and fills rowdata and
 * title from the first matching table. It then either shows a server-error dialog or binds rowdata
 * through ListData. Tapping a row's route area saves the train name and number under "traincode",
 * opens RouteResult, and shows an interstitial ad if one has loaded.
 */
package com.fensabex.railways.whereismytrain;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.wang.avi.AVLoadingIndicatorView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

@SuppressLint("NewApi")
public class TrainCancelled_Fully extends Fragment {
	AdView mAdView;
	/**
	 * These hold the row being parsed and are fields, not locals, so a row that lacks a cell keeps
	 * the previous row's value for it.
	 */
	String created_at, trainno, source, destination, starttime;
	TextView titleView;
	ListView list;
	List<HashMap<String, String>> rowdata;
	int i = 0;
	SharedPreferences prefs;
	String src, title;
	AVLoadingIndicatorView progressBar;
	LinearLayout route;

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.list_without_toolbar,
				container, false);
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
		// The date is taken once, when the view is created, so every later load from this view,
		// retries included, posts that same date.
		created_at = sdf.format(new Date());
		mAdView = v.findViewById(R.id.adView);
		mAdView.setAdListener(new ToastAdListener(getActivity()
				.getApplicationContext()));
		mAdView.loadAd(new AdRequest.Builder().build());
		progressBar = v.findViewById(R.id.progressBar1);
		titleView = v.findViewById(R.id.title);
		list = v.findViewById(R.id.list);
		prefs = getActivity().getSharedPreferences(
				"com.fensabex.railways.indianrailway.whereismytrain", Context.MODE_PRIVATE);
		rowdata = new ArrayList<>();

		networkconn();
		return v;
	}

	/**
	 * A non-cancelable dialog appears while offline. Retry calls this method again, so
	 * connectivity is checked once more; Back finishes the host activity.
	 */
	public void networkconn() {
		if (!isNetworkConnected(getActivity())) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(
					"Internet not available"
							+ "\n\nCross check your internet connectivity and try again")
					.setCancelable(false)
					.setPositiveButton("Retry",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									networkconn();
								}
							})
					.setNegativeButton("Back",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {

									getActivity().finish();

								}
							});
			final AlertDialog alert = builder.create();
			alert.show();
		} else {
			// From Honeycomb on, execute() runs tasks one at a time on a shared serial executor;
			// the thread pool lets this fetch run beside other AsyncTasks. doInBackground never
			// reads the empty-string argument.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				new get_fare_details().executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, "");
			} else {
				new get_fare_details().execute();
			}
		}
	}

	/**
	 * Returns true only when the mobile or Wi-Fi network reports connected. A null context, a null
	 * ConnectivityManager or a connection of any other type gives false.
	 */
	public static final boolean isNetworkConnected(Context context) {
		if (context != null) {
			// first get connectivity manager object
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivityManager != null) {
				// ConnectivityManager class object has the information about
				// data as well as Wi-Fi networks
				NetworkInfo mobileNetworkInfo = connectivityManager
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				NetworkInfo wifiNetworkInfo = connectivityManager
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				Boolean isConnected = mobileNetworkInfo != null ? mobileNetworkInfo
						.isConnected() : false;
				// check for internet connection
				boolean isWifiConnected = wifiNetworkInfo != null ? wifiNetworkInfo
						.isConnected() : false;
				return (isConnected || isWifiConnected);
			}
		}
		return false;
	}

	/**
	 * Fetches and parses off the UI thread. failed is set in doInBackground and read in
	 * onPostExecute, which AsyncTask runs afterwards on the UI thread.
	 */
	private class get_fare_details extends AsyncTask<String, Integer, String> {
		boolean failed = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			rowdata.clear();
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// The URL is read from the shared preferences key "link_cancelled"; this class
				// never writes that key.
				String url = prefs.getString("link_cancelled", "");

				HashMap<String, String> post_data = new HashMap<>();
				// Both type fields carry EC for this list; the partially cancelled list sends EPC
				// instead.
				post_data.put("cancelType", "EC");
				// Both date fields send today's date as "dd-MMM-yyyy", formatted when the view was
				// created, with English month names.
				post_data.put("excpDate", created_at);
				post_data.put("excpDateType", created_at);
				post_data.put("excpType", "EC");

				String output = HttpHandler.post(getActivity(), url, post_data);

				// A null response is handled like a parse error: failed is set and the error
				// dialog follows.
				if (output != null) {

					Document doc = Jsoup.parse(output.toString());
					// Only the first table with all three classes is read. If there is none,
					// get(0) throws and the failed path is taken.
					Elements trtag = doc
							.select("table.table-bordered.table-condensed.table-striped")
							.get(0).select("tr");
					int count = 0;
					for (Element tr : trtag) {
						Elements td = tr.select("td");
						Iterator<Element> iterator = td.iterator();
						// Row 0 of the table supplies the heading shown in titleView and row 1 is
						// skipped; every later row becomes one list entry.
						if (count == 0) {
							count++;
							title = tr.text();

						} else if (count == 1) {
							count++;
						} else {
							HashMap<String, String> row = new HashMap<>();
							int i = 0;
							while (iterator.hasNext()) {
								Element element = iterator.next();

								// Only cells 0 and 2 are read; cell 1 and any cell after 2 fall to
								// the default branch.
								switch (i++) {
								case 0:
									// The label is the span text followed by the link text in
									// brackets. For example, span "12345" and link "SAMPLE EXP"
									// give "12345 (SAMPLE EXP)", which getView later splits at the
									// first space.
									trainno = element.select("span").get(0)
											.text()
											+ " ("
											+ element.select("a").get(0).text()
											+ ")";
									// The third font element holds the route as "SRC-DST", which
									// split("-") turns into source "SRC" and destination "DST".
									// With no hyphen, index 1 throws and the load is marked
									// failed. With extra hyphens, only the first two parts are
									// kept.
									String source_destination[] = element
											.select("font").get(2).text()
											.split("-");
									source = source_destination[0];
									destination = source_destination[1];
									break;
								case 2:
									starttime = element.text();
									break;
								default:
									break;
								}
							}
							row.put("trainno", trainno);
							row.put("source", source);
							row.put("destination", destination);
							row.put("starttime", starttime);

							// rowdata is cleared before each load, so Retry does not repeat rows
							// added before a failure.
							rowdata.add(row);
						}
					}
				} else {
					failed = true;
				}
			} catch (Exception e) {
				// Any exception, from the request or from a missing element, ends parsing. Rows
				// already added stay in rowdata, but the failed flag routes onPostExecute to the
				// dialog instead of the list.
				failed = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The empty catch drops any exception here, such as getResources() failing once the
			// fragment is no longer attached.
			try {
				progressBar.setVisibility(View.GONE);
				if (failed) {
					// Retry reruns networkconn, so connectivity is checked again before a new task
					// starts; Cancel finishes the host activity.
					new AlertDialog.Builder(getActivity())
							.setTitle(
									getResources().getString(
											R.string.server_error))
							.setMessage(
									getResources().getString(
											R.string.msg_server_error))
							.setNegativeButton("Cancel",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											getActivity().finish();
										}
									})
							.setPositiveButton("Retry",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											networkconn();
										}
									}).create().show();
				} else {
					titleView.setText(title);
					// The adapter is handed the rowdata list itself, so it reads the same rows the
					// task filled.
					ListData adapter = new ListData(getActivity()
							.getApplicationContext(), rowdata);
					list.setAdapter(adapter);
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Binds each row map to a cancelled_row view. Its route area opens RouteResult for that train
	 * and shows an interstitial ad when one is ready.
	 */
	public class ListData extends BaseAdapter {

		List<HashMap<String, String>> row;
		Context con;
		LayoutInflater inflater;
		SharedPreferences prefs;
		InterstitialAd interstitialAds;

		public ListData(Context con, List<HashMap<String, String>> row) {
			try {

				this.row = row;
				this.con = con;
				inflater = (LayoutInflater) con
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				prefs = this.con
						.getSharedPreferences(
								"com.fensabex.railways.indianrailway.whereismytrain",
								Context.MODE_PRIVATE);
				// One interstitial is requested when the adapter is built, so it may already be
				// loaded by the first tap.
				interstitialAds = new InterstitialAd(this.con);
				interstitialAds.setAdUnitId(getResources()
						.getString(R.string.inter));

				AdRequest adRequest = new AdRequest.Builder().build();
				interstitialAds.loadAd(adRequest);
				interstitialAds.setAdListener(new ToastAdListener(this.con) {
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
				e.printStackTrace();
			}
		}

		@Override
		public int getCount() {
			return row.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the row map.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			View v = convertView;
			try {

				if (v == null) {
					v = inflater.inflate(R.layout.cancelled_row, null);
				}
				TextView trainNumberView = v.findViewById(R.id.trainNumber);
				TextView sourceView = v.findViewById(R.id.Source);
				TextView destinationView = v.findViewById(R.id.Destination);
				TextView startTimeView = v.findViewById(R.id.starttime);

				// The listener is set again on every bind, so a recycled view always opens the
				// train for its current position.
				route = v.findViewById(R.id.route);
				route.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent intent = new Intent(getActivity(),
								RouteResult.class);

						// From the label "12345 (SAMPLE EXP)", the code is the text before the
						// first space, "12345". The name is the rest with brackets removed,
						// "SAMPLE EXP". Together they are saved as "SAMPLE EXP - 12345".
						String train_code = row
								.get(position)
								.get("trainno")
								.substring(
										0,
										row.get(position).get("trainno")
												.indexOf(" ")).trim();

						String train_name = row
								.get(position)
								.get("trainno")
								.substring(
										row.get(position).get("trainno")
												.indexOf(" ") + 1,
										row.get(position).get("trainno")
												.length()).replace("(", "")
								.replace(")", "");

						// commit() writes synchronously, so the traincode value is stored before
						// RouteResult is started.
						prefs.edit()
								.putString("traincode",
										train_name + " - " + train_code)
								.commit();
						System.out.println("tranin;;;;;;;;;;;;;;" + train_name
								+ " - " + train_code);

						startActivity(intent);
						// The ad is shown only if it has already loaded. Once shown, a new
						// interstitial replaces it and starts loading for a later tap.
						if (interstitialAds.isLoaded()) {
							interstitialAds.show();
							interstitialAds = new InterstitialAd(con);
							interstitialAds.setAdUnitId(getResources()
									.getString(R.string.inter));

							AdRequest adRequests = new AdRequest.Builder()
									.build();
							interstitialAds.loadAd(adRequests);
						}
					}
				});

				trainNumberView.setText(row.get(position).get("trainno"));
				sourceView.setText(row.get(position).get("source"));
				destinationView.setText(row.get(position).get("destination"));
				startTimeView.setText(row.get(position).get("starttime"));

			} catch (Exception e) {
				e.printStackTrace();
			}
			return v;
		}
	}
}
