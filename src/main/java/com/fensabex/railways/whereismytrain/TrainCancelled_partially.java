/*
 * Shows the trains partially cancelled today, in the same flow as the fully cancelled list.
 * onCreateView dates the request and calls networkconn, which checks for mobile or Wi-Fi
 * connectivity before starting get_fare_details. The task posts the date with cancel type EPC to
 * the URL stored under "link_partially". It then parses the first matching table into rowdata and
 * binds it through ListData on success. Each row also carries two more values, from and to, read
 * from the fourth cell. A failed load hides the progress bar and shows no dialog.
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
public class TrainCancelled_partially extends Fragment {
	AdView mAdView;
	/**
	 * These hold the row being parsed and are fields, so a row that lacks a cell keeps the
	 * previous row's value for it.
	 */
	String created_at, trainno, source, destination, starttime, from, to;
	TextView titleView;
	ListView list;
	List<HashMap<String, String>> rowdata;
	int i = 0;
	SharedPreferences prefs;
	AVLoadingIndicatorView progressBar;

	String src, title;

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

		// The date is fixed when the view is created, and the println writes it to standard
		// output.
		created_at = sdf.format(new Date());
		System.out.println("Date: " + created_at);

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
	 * While offline, Retry calls this method again and Back finishes the host activity; when
	 * online, the fetch task starts.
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
			// The thread pool lets this fetch run beside other AsyncTasks instead of waiting on
			// the shared serial executor used by execute() from Honeycomb on.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				new get_fare_details().executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, "");
			} else {
				new get_fare_details().execute();
			}
		}
	}

	/**
	 * True only if the mobile or Wi-Fi network reports connected; a null context or
	 * ConnectivityManager gives false.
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
	 * failed is set during the background step and read by onPostExecute, which runs after it on
	 * the UI thread.
	 */
	private class get_fare_details extends AsyncTask<String, Integer, String> {
		boolean failed = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// rowdata is not cleared here, so it keeps any rows that an earlier run on this view
			// added.
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				String url = prefs.getString("link_partially", "");
				HashMap<String, String> post_data = new HashMap<>();
				// EPC selects the partially cancelled list for both type fields.
				post_data.put("cancelType", "EPC");
				post_data.put("excpDate", created_at);
				post_data.put("excpDateType", created_at);
				post_data.put("excpType", "EPC");

				String output = HttpHandler.post(getActivity(), url, post_data);

				if (output != null) {

					Document doc = Jsoup.parse(output.toString());
					Elements trtag = doc
							.select("table.table-bordered.table-condensed.table-striped")
							.get(0).select("tr");
					int count = 0;
					for (Element tr : trtag) {
						Elements td = tr.select("td");
						Iterator<Element> iterator = td.iterator();
						// Row 0 gives the title and rows 1 and 2 are skipped, one header row more
						// than in the fully cancelled table, so data starts at row 3.
						if (count == 0) {
							count++;
							title = tr.text();

						} else if (count <= 2) {
							count++;
						} else {
							HashMap<String, String> row = new HashMap<>();
							int i = 0;
							while (iterator.hasNext()) {
								Element element = iterator.next();

								switch (i++) {
								case 0:
									// Builds the label as span text plus link text in brackets,
									// for example "12345 (SAMPLE EXP)", which getView splits at
									// the first space.
									trainno = element.select("span").get(0)
											.text()
											+ " ("
											+ element.select("a").get(0).text()
											+ ")";
									// Here the route is taken from the first font element. It is
									// split at "-" into source and destination, and a value with
									// no hyphen throws and marks the load failed.
									String source_destination[] = element
											.select("font").get(0).text()
											.split("-");
									source = source_destination[0];
									destination = source_destination[1];
									break;
								case 2:
									starttime = element.text();
									break;
								// Cell 3 holds two spans: the first becomes "from" and the second
								// becomes "to". A missing second span throws and sets failed.
								case 3:
									from = element.select("span").get(0).text();
									to = element.select("span").get(1).text();
									break;
								default:
									break;
								}
							}
							// from and to are stored as parsed; getView appends "]" to each for
							// display.
							row.put("trainno", trainno);
							row.put("source", source);
							row.put("destination", destination);
							row.put("starttime", starttime);
							row.put("from", from);
							row.put("to", to);

							rowdata.add(row);
						}

					}
				} else {
					failed = true;
				}
			} catch (Exception e) {
				// Any exception during the request or parsing sets failed, so onPostExecute skips
				// the list update.
				failed = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The empty catch drops any exception here, such as a failure once the fragment is no
			// longer attached.
			try {
				progressBar.setVisibility(View.GONE);
				// When failed is set, nothing else happens here, so the title and list keep their
				// earlier contents.
				if (!failed) {
					titleView.setText(title);
					ListData adapter = new ListData(getActivity()
							.getApplicationContext(), rowdata);
					list.setAdapter(adapter);
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Binds each row map to a traincancelled_row_partially view and opens RouteResult from the
	 * route area, showing an interstitial when one has loaded.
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
				// One interstitial is requested up front, so it may be loaded by the first tap.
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
					v = inflater.inflate(R.layout.traincancelled_row_partially,
							null);
				}
				TextView trainNumberView = v.findViewById(R.id.trainNumber);
				TextView sourceView = v.findViewById(R.id.Source);
				TextView destinationView = v.findViewById(R.id.Destination);
				TextView startTimeView = v.findViewById(R.id.starttime);

				TextView fromView = v.findViewById(R.id.from);
				TextView toView = v.findViewById(R.id.to);

				trainNumberView.setText(row.get(position).get("trainno"));
				sourceView.setText(row.get(position).get("source"));
				destinationView.setText(row.get(position).get("destination"));
				startTimeView.setText(row.get(position).get("starttime"));
				// If a row has no from value, concat throws and the catch below returns the view
				// without the later fields or the click listener being updated.
				fromView.setText(row.get(position).get("from").concat("]"));
				toView.setText(row.get(position).get("to").concat("]"));

				LinearLayout route = v.findViewById(R.id.route);
				// The listener is set on every bind, so a recycled view opens the train for its
				// current position.
				route.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent intent = new Intent(getActivity(),
								RouteResult.class);

						// For "12345 (SAMPLE EXP)", the code is "12345", the text before the first
						// space. The name is the remainder without brackets, "SAMPLE EXP". They
						// are saved as "SAMPLE EXP - 12345".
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

						// commit() writes synchronously, so the value is stored before RouteResult
						// starts.
						prefs.edit()
								.putString("traincode",
										train_name + " - " + train_code)
								.commit();
						System.out.println("tranin;;;;;;;;;;;;;;" + train_name
								+ " - " + train_code);

						startActivity(intent);
						// An interstitial that has loaded is shown and then replaced by a new one,
						// which starts loading for the next tap.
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
			} catch (Exception e) {
				e.printStackTrace();
			}
			return v;
		}
	}
}
