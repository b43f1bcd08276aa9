/*
 * Shows a list of diverted trains scraped from an HTML table. onCreate sets up the toolbar, banner
 * ad and views, then networkconn either offers a retry dialog when offline or starts
 * get_fare_details. That task fetches the page whose address is stored under "link_diverted",
 * parses its rows into maps in rowdata, and onPostExecute shows either a server-error dialog or
 * the list through a ListData adapter. Tapping a row's route area saves the train as "name - code"
 * under "traincode", opens RouteResult and shows an interstitial ad when one has loaded.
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class TrainDiverted extends AppCompatActivity {
	
	
	
	
	/**
	 * One map per parsed train with keys trainno, source, destination, starttime, divertedfrom and
	 * divertedto. The background task clears and fills this list, and the adapter reads the same
	 * list instance.
	 */
	List<HashMap<String, String>> rowdata ;
	

	/**
	 * Scratch values the parser fills for the current row before copying them into a map. title
	 * holds the text of the table's first row and is shown in titleView.
	 */
	String title, trainno, source, destination, starttime, divertedfrom, divertedto;
	TextView titleView;
	AdView mAdView;
	AVLoadingIndicatorView loadingIndicator;


	ListView list;
	/**
	 * Read for "link_diverted" by the task. ListData opens the same preferences file to write
	 * "traincode".
	 */
	SharedPreferences prefs;
	int i = 0;String src;
	/**
	 * Reassigned in getView to the route area of whichever row was bound most recently.
	 */
	LinearLayout route;
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume()
	{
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
	protected void onPause()
	{
		super.onPause();

	}
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview);
		// Setting the status bar color needs Lollipop, so older devices keep the default bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			Window window = this.getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(ContextCompat.getColor(TrainDiverted.this, R.color.primary_dark));
		}
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// The home arrow is handled in onOptionsItemSelected, which finishes the activity.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(this.getResources().getString(R.string.train_diverted1));
		mAdView = (AdView) findViewById(R.id.adView);
		mAdView.setAdListener(new ToastAdListener(TrainDiverted.this));
		// Start loading the ad in the background.
		AdRequest adRequest = new AdRequest.Builder()
				.build();

		mAdView.loadAd(adRequest);
		loadingIndicator = (AVLoadingIndicatorView) findViewById(R.id.progressBar1);
		titleView = (TextView)findViewById(R.id.title);

		list = (ListView) findViewById(R.id.list);
		// prefs and rowdata must exist before networkconn starts the task, because onPreExecute
		// clears rowdata and doInBackground reads prefs.
		prefs = getSharedPreferences("com.fensabex.railways.indianrailway.whereismytrain", MODE_PRIVATE);
		rowdata = new ArrayList<HashMap<String,String>>();

		networkconn();

	}
	/**
	 * Offline, a non-cancelable dialog's Retry calls this method again, so the check repeats until
	 * a connection is found or Back finishes the activity. Online, it starts a new
	 * get_fare_details. The server-error dialog's Retry also comes back here.
	 */
	@SuppressLint("NewApi")
	public void networkconn() {

		if (!isNetworkConnected(TrainDiverted.this)) {

			AlertDialog.Builder builder = new AlertDialog.Builder(
					TrainDiverted.this);
			builder.setMessage(
					"Internet not available\n\nCross check your internet connectivity and try again")
					.setCancelable(false)
					.setPositiveButton("Retry",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
													int id) {
									networkconn();
								}
							}).setNegativeButton("Back",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
													int id) {
									finish();
								}
							});
			AlertDialog alert = builder.create();
			alert.show();

		} else {

			// From Honeycomb the task runs on the thread pool executor rather than the default
			// serial one. The "" argument is never read by doInBackground.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				new get_fare_details().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
			else
				new get_fare_details().execute();

		}

	}
	/**
	 * True when either the mobile or the Wi-Fi network reports connected. A null context, a
	 * missing ConnectivityManager, null NetworkInfo for both types, or neither type connected all
	 * give false. No other network type is checked.
	 */
	public static final boolean isNetworkConnected(Context context)
	{
		boolean connected = false;

		if (context != null)
		{
			ConnectivityManager connectivity = (ConnectivityManager)
					context.getSystemService(Context.CONNECTIVITY_SERVICE);

			if (connectivity != null)
			{
				NetworkInfo mobile = connectivity
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

				NetworkInfo wifi = connectivity
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

				boolean isMobileNetworkConnected = (mobile != null) ? mobile
						.isConnected() : false;

				boolean isWifiNetworkConnected = (wifi != null) ? wifi
						.isConnected() : false;

				if (isMobileNetworkConnected || isWifiNetworkConnected)
					return true;
			}
		}
		return connected;
	}
	/**
	 * Adapter over the parsed rows. Each instance also creates and starts loading its own
	 * interstitial ad, and onPostExecute builds a new instance after every successful load.
	 */
	public class ListData extends BaseAdapter {
		List<HashMap<String, String>> row;
		LayoutInflater inflater;
		Context con;
		protected InterstitialAd interstitialAds;SharedPreferences prefs;



		/**
		 * row and inflater are assigned before the ad setup. Any exception thrown here is printed
		 * rather than passed to the caller.
		 */
		public ListData(Context con, List<HashMap<String, String>> row) {
			try {

				this.row = row;
				this.con = con;
				inflater = (LayoutInflater) con
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				prefs = this.con.getSharedPreferences("com.fensabex.railways.indianrailway.whereismytrain", MODE_PRIVATE);
				interstitialAds = new InterstitialAd(this.con);
				interstitialAds.setAdUnitId(getResources()
						.getString(R.string.inter));
				AdRequest adRequest = new AdRequest.Builder()
						.build();
				interstitialAds.loadAd(adRequest);
				interstitialAds.setAdListener(new ToastAdListener(this.con) {
					@Override
					public void onAdLoaded() {
						if (interstitialAds.isLoaded()) {

						}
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
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			View vi = convertView;
			try {

				// A recycled convertView is reused and only a missing one is inflated. The child
				// views are looked up again on every bind.
				if (vi == null)
					vi = inflater.inflate(R.layout.diverted_row, null);

				TextView trainNumberView = (TextView) vi
						.findViewById(R.id.trainNumber);

				TextView sourceView = (TextView) vi.findViewById(R.id.Source);
				TextView destinationView = (TextView) vi
						.findViewById(R.id.Destination);

				TextView startTimeView = (TextView) vi
						.findViewById(R.id.starttime);

				TextView divertedFromView = (TextView) vi
						.findViewById(R.id.divertedfrom);

                route = (LinearLayout) vi
						.findViewById(R.id.route);
                TextView divertedToView = (TextView) vi
						.findViewById(R.id.divertedto);
				// A new listener is attached on each bind and captures this call's position. A
				// recycled view therefore opens the row it currently shows.
				route.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(TrainDiverted.this, RouteResult.class);
						// The code is the part of the trainno text before the first space, and the
						// name is everything after it with brackets removed. For example, "12345
						// [ABC EXP]" is saved as "ABC EXP - 12345". With no space, the whole text is
						// the code and the name is empty.
						String[] t_parts = row.get(position).get("trainno").split(" ", 2);
						String t_code = t_parts[0].trim();
						String t_name = t_parts.length > 1 ? t_parts[1].replace("[", "").replace("]", "") : "";
						// commit writes the value synchronously, before RouteResult is started.
						prefs.edit().putString("traincode",  t_name+ " - " + t_code).commit();
						System.out.println("tranin;;;;;;;;;;;;;;"+t_name+" - " + t_code);
						startActivity(intent);
						// Once shown, the ad is replaced by a fresh one that starts loading for a
						// later tap. If no ad has loaded yet, the tap only opens the route screen.
						if (interstitialAds.isLoaded()) {
							interstitialAds.show();
							interstitialAds = new InterstitialAd(con);
							interstitialAds.setAdUnitId(getResources()
									.getString(R.string.inter));
							AdRequest adRequest = new AdRequest.Builder()
									.build();
							interstitialAds.loadAd(adRequest);
						}

					}
				});
				// Every map built by the parser has all six keys, though some values may be empty
				// strings.
				trainNumberView.setText(row.get(position).get("trainno"));
				sourceView.setText(row.get(position).get("source"));
				destinationView.setText(row.get(position).get("destination"));
				startTimeView.setText(row.get(position).get("starttime"));
				divertedFromView.setText(row.get(position).get("divertedfrom"));
				divertedToView.setText(row.get(position).get("divertedto"));



			} catch (Exception e) {
				e.printStackTrace();
			}

			return vi;

		}
	}

	/**
	 * Fetches and parses the page off the UI thread. onPreExecute and onPostExecute run on the UI
	 * thread.
	 */
	private class get_fare_details extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Clearing before the fetch drops rows left by an earlier or failed load.
			rowdata.clear();
			loadingIndicator.setVisibility(View.VISIBLE);

		}

		/**
		 * Set only in doInBackground and read in onPostExecute. Each load uses a new task, so it
		 * starts false.
		 */
		boolean failed = false;
		@Override
		protected String doInBackground(String... params) {
			try {

				// The page address comes from preferences, and the post is sent with an empty
				// parameter map.
				String url = prefs.getString("link_diverted", "");

				// create HashMap to add params if post
				HashMap<String, String> postData = new HashMap<>();
				String res= HttpHandler.post(TrainDiverted.this, url, postData);

				//read data if success to reach server
				if (res != null) {
					Document doc = Jsoup.parse(res.toString());

					Elements table = doc.select ("table.table-bordered.table-condensed.table-striped");
					// If the page has no matching table, get(0) throws. That exception, like every
					// other parse error, is caught below and sets failed.
					Element tablecontent =table.get(0);
					Elements trains = tablecontent.select ("tr");
					// j counts table rows so the first three are skipped, and every later row
					// becomes one entry in rowdata.
					int j = 0;
					for (Element tr : trains)
					{
						Elements tds = tr.select ("td");
						// first row is the title, the next two are headers
						if (j == 0) {
							title = tr.text();
							j++;
							continue;
						} else if (j == 1 || j == 2) { j++; continue;}

						HashMap<String, String> row = new HashMap<>();
						trainno = source = destination = starttime = divertedfrom = divertedto = "";
						// k is the cell index. Only cells 0, 2 and 3 are read; cell 1 and any cell
						// after 3 fall to default.
						int k = 0;
						for (Element td : tds)
						{
							switch (k){

								case 0:
									Elements trainsname = td.select("span");
									// The first span holds the train text that the adapter later
									// splits into code and name.
									trainno = trainsname.get(0).text();

									Elements sourcenames = td.select ("font");
									// The second font element must look like "A-B", which gives
									// source "A" and destination "B". If there is no hyphen,
									// stations[1] throws and the whole load is flagged as failed.
									String sourceDestination = sourcenames.get(1).text();
									// split("-") breaks on every hyphen, so "A-B-C" keeps only "A"
									// and "B".
									String[] stations = sourceDestination.split("-");
									source = stations[0];
									destination = stations[1];

									break;
								case 2:
									starttime = td.text();
									break;

								case 3:
									// The first font and first span build divertedfrom, and the
									// second of each build divertedto. For example, font "10:00"
									// with span "XYZ" gives "10:00 [XYZ ]".
									Elements fromtimes = td.select ("font");
									String ftimes = fromtimes.get(0).text();
									Elements fromtime = td.select ("span");
									String diverfrom = fromtime.get(0).text();
									divertedfrom = ftimes +" [" +diverfrom +" ]";


									Elements totimes = td.select ("font");
									String ttimes = totimes.get(1).text();
									Elements totime = td.select ("span");
									String divertto = totime.get(1).text();
									divertedto = ttimes +" [" +divertto +" ]";
									break;
								default:
									break;


							}
							k++;
						}

						// These values are activity fields, reset for each row. A row that lacks a
						// cell shows that value empty.
						row.put("trainno", trainno);
						row.put("source", source);
						row.put("destination", destination);
						row.put("starttime", starttime);
						row.put("divertedfrom", divertedfrom);
						row.put("divertedto", divertedto);


						rowdata.add(row);



					}




				} else {
					failed= true;
				}

			} catch (Exception e) {
				// failed makes onPostExecute show the server-error dialog instead of the list. Rows
				// added before the failure stay in rowdata until the next load clears it.
				failed = true;

			}
			// The return value is unused. The outcome reaches onPostExecute through failed, title
			// and rowdata.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try{
				// The indicator is hidden before either branch, so it goes away on success and on
				// failure.
				loadingIndicator.setVisibility(View.GONE);

				if (failed) {
					AlertDialog.Builder builder = new AlertDialog.Builder(TrainDiverted.this);
					builder.setTitle(getResources().getString(R.string.server_error))
							.setMessage(
									getResources().getString(R.string.msg_server_error))
							.setNegativeButton("Cancel",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int which) {
											// Cancel leaves the screen. Retry goes back through
											// networkconn, which checks connectivity again before
											// starting a new task.
											finish();
										}

									})
							.setPositiveButton("Retry",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,int which) {
											networkconn();
										}
									}).create().show();

				}
				else {

					// Each successful load sets a new adapter over rowdata, which replaces the
					// previous list and its interstitial.
					titleView.setText(title);

					ListData data = new ListData(TrainDiverted.this, rowdata  );
					list.setAdapter(data);

				}

			}
			catch(Exception e){


			}

		}
	}



	@Override
	public void onBackPressed() {

        super.onBackPressed();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar's home arrow finishes the activity, just as Back does. Other items go to the
		// default handling.
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

}
