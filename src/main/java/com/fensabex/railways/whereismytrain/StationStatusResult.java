/*
 * Shows the live list of trains at one station, chosen by the "src" intent extra, whose code is
 * the text after its last '-'. onCreate checks connectivity through networkconn, which starts
 * ProgressAsyncTask to fetch JSON from Constants.STATION_STATUS, fill the shared rowdata list and
 * bind it through ListData. If that fetch or parse throws, loadWeb opens an enquiry page in the
 * layout's WebView and injects a delayed AJAX call. The page hands the result back through the
 * "Android" bridge to getData, which parses it and then, on the UI thread, either shows a retry
 * dialog or swaps to a second layout bound through ListData2. Tapping a row's route area in either
 * list stores the train as "name-code" under "traincode", opens RouteResult, and shows an
 * interstitial ad if one has loaded.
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
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.fensabex.railways.whereismytrain.Utility.Constants;
import com.wang.avi.AVLoadingIndicatorView;

import es.dmoral.toasty.Toasty;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity hosting both data paths; its fields are shared between the async task, the WebView
 * callbacks and the two adapters.
 */
public class StationStatusResult extends AppCompatActivity {
	
	TextView titleView;
	LinearLayout route;
	String src, title;
	/**
	 * Rows from the primary source, one map per train with keys trainNumber, scheduledTime, delay,
	 * estimatedTime and platformNo; created in onCreate and only appended to by ProgressAsyncTask.
	 */
	List<HashMap<String, String>> rowdata;
	AVLoadingIndicatorView progressBar;
	ListView list;
	SharedPreferences prefs;
	AdView mAdView;

	/**
	 * Result of the last fallback parse, written by getData on the bridge thread and read by the
	 * Runnable it posts to the UI thread.
	 */
	boolean fallbackFailed = false;
	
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
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch  (item.getItemId()) {
			// The toolbar's up arrow just closes this screen, returning to whatever launched it.
			case android.R.id.home:
				this.finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview);
		// Status bar colouring uses Lollipop-only window APIs, hence the version check and the
		// NewApi suppression.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			Window window = this.getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(ContextCompat.getColor(this, R.color.primary_dark));
		}
		setSupportActionBar((Toolbar)findViewById(R.id.toolbar));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		getSupportActionBar().setTitle(getResources().getString(R.string.live_station_result));
		
		mAdView=(AdView)findViewById(R.id.adView);
		mAdView.setAdListener(new ToastAdListener(this));
		mAdView.loadAd(new AdRequest.Builder().build());
		
		progressBar=(AVLoadingIndicatorView)findViewById(R.id.progressBar1);
		titleView = (TextView) findViewById(R.id.title);
		
		list = (ListView) findViewById(R.id.list);
		try {
			// If the "src" extra is missing, src is null and substring throws on the log line
			// below, so the catch shows the select-station toast and no request is ever made.
			src = getIntent().getStringExtra("src");

			// The station code is the trimmed text after the last '-': "Central - ABC" gives
			// "ABC". With no '-', lastIndexOf returns -1, the start becomes 0, and the whole
			// string is used.
			System.out.println("DATA:--:::::: src_name::: "+src.substring(src.lastIndexOf("-") + 1, src.length()).trim());

			prefs=getSharedPreferences("com.fensabex.railways.pnr", MODE_PRIVATE);
			
			// rowdata must exist before networkconn starts the task that fills it.
			rowdata = new ArrayList<HashMap<String, String>>();
			Toasty.normal(this, getResources().getString(R.string.toast_click_route), Toast.LENGTH_LONG).show();
			networkconn();

		} catch (Exception e) {
			Toasty.normal(this, getResources().getString(R.string.toast_select_station_list), Toast.LENGTH_LONG).show();
			}
		}
		
	@SuppressLint("NewApi")
	public void networkconn() {
		// Offline shows a dialog that cannot be cancelled. Retry calls networkconn again, which
		// either shows a fresh dialog or starts the fetch; Back closes the activity.
		if (!isNetworkConnected(this)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					this);
			builder.setMessage("Internet not available\n\nCross check your internet connectivity and try again")
					.setCancelable(false)
					.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog,
								final int id) {
							networkconn();
						}
					})
					.setNegativeButton("Back", new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog,
								final int id) {
							finish();
						}
					});
			final AlertDialog alert = builder.create();
			alert.show();
		} else {
			// From Honeycomb on, execute runs AsyncTasks one at a time, so the thread pool
			// executor lets this fetch run alongside other tasks; the "" parameter is never read.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
			{
				new StationStatusResult.ProgressAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
			}
			else
			{
				new StationStatusResult.ProgressAsyncTask().execute();
			}
		}
	}
	
	/**
	 * Background fetch of the primary source. Its outcome travels in the failed flag and the
	 * activity fields rather than in the return value, which is always null.
	 */
	public class ProgressAsyncTask extends AsyncTask<String, Integer, String> {
		boolean failed = false;
		String url = "";
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {
			try {

				url = Constants.STATION_STATUS + src.substring(src.lastIndexOf("-") + 1, src.length()).trim();
				System.out.println("new stations status::::" + url);
				String response = HttpHandler.newget(StationStatusResult.this, url);
				// A null response skips parsing but leaves failed false, so onPostExecute shows
				// whatever rowdata and title already hold instead of falling back.
				if (response != null) {
					System.out.println("new stations status::::" + response);
					JSONObject jsonObj = new JSONObject(response);
					JSONArray scheduleData = jsonObj.getJSONArray("scheduleData");
					title = jsonObj.getString("titleString");
					// A missing key throws JSONException, caught below. Rows added before that
					// point stay in rowdata but are never shown, because the fallback takes over.
					for (int i = 0; i < scheduleData.length(); i++) {
						JSONObject data = scheduleData.getJSONObject(i);
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("trainNumber", data.getString("trainNumber"));
						map.put("scheduledTime", data.getString("scheduledTime"));
						map.put("delay", data.getString("delay"));
						map.put("estimatedTime", data.getString("estimatedTime"));
						map.put("platformNo", data.getString("platformNo"));
						rowdata.add(map);
					}

				}
				failed=false;
			} catch (Exception e) {
				// Any exception here, from the network or from parsing, routes onPostExecute to
				// the WebView fallback.
				failed=true;
				
			}
			return null;
			
		}

		@Override
		protected void onPostExecute(String unused) {

			try {
				// Runs on the UI thread. In the failed branch the progress bar stays visible until
				// getData's Runnable hides it.
				if(failed)
				{				
					System.out.println("DATA:--:::::: JS LOADED :::: loadWeb = ");
					loadWeb();
				}
				else
				{
					progressBar.setVisibility(View.GONE);
					titleView.setText(title);
					// A new adapter over the same rowdata list is built on each successful run.
					ListData data = new ListData(StationStatusResult.this, rowdata);
					list.setAdapter(data);
					data.notifyDataSetChanged();
				}
				
			} catch (Exception e) {}
		
		}
	}

	/**
	 * Only mobile and Wi-Fi are checked, so another transport being up still yields false; a null
	 * context or ConnectivityManager also gives false.
	 */
	public static final boolean isNetworkConnected(Context context) {
		if (context != null) {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				NetworkInfo mobileInfo = cm
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				NetworkInfo wifiInfo = cm
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				boolean mobileConnected = false, wifiConnected = false;
				mobileConnected = (mobileInfo != null) ? mobileInfo
						.isConnected() : false;
				wifiConnected = (wifiInfo != null) ? wifiInfo.isConnected()
						: false;
				return (mobileConnected || wifiConnected);
			}
		}
		return false;
	}

	/**
	 * Adapter for the primary rows. Each row binds scheduled, delay and estimated times split into
	 * arrival and departure halves, plus the platform, and the adapter owns an interstitial ad
	 * shown after a route is opened.
	 */
	public class ListData extends BaseAdapter {
		List<HashMap<String, String>> row;
		Context con;
		SharedPreferences prefs;
		
		public ListData(Context con, List<HashMap<String, String>> row) {
			try {
				this.row = row;
				this.con = con;
				inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// The "traincode" entry written on click goes to this preferences file.
				this.prefs=this.con.getSharedPreferences("com.fensabex.railways.indianrailway.whereismytrain", MODE_PRIVATE);
				
				interstitialAds=new InterstitialAd(this.con);
				interstitialAds.setAdUnitId(getResources().getString(R.string.inter));
				interstitialAds.loadAd(new AdRequest.Builder().build());
							
				interstitialAds.setAdListener(new ToastAdListener(this.con){
		    						
		    		@Override
					public void onAdLoaded () {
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
			// Returns the position itself, not the row map; code that needs the data must index
			// row.
			return position;
		}

		LayoutInflater inflater;

		@Override
		public long getItemId(int position) {
			return position;
		}
		InterstitialAd interstitialAds;
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View row_view = convertView;
			TextView trainNo, scheduled_arrival,scheduled_dep,delay_arrival,delay_dep,estimated_arrival,estimated_dep,platformNo;
			
			try {
				// A recycled convertView skips inflation. Inflating with a null parent means the
				// row root's layout params are not resolved against the ListView.
				if (convertView == null)
				row_view = inflater.inflate(R.layout.stationstatus_row, null);
				trainNo = (TextView) row_view.findViewById(R.id.trainNumber);
				
				scheduled_arrival = ((TextView) row_view.findViewById(R.id.scheduled_arrival));
				scheduled_dep = ((TextView) row_view.findViewById(R.id.scheduled_dep));
				
				delay_arrival = ((TextView) row_view.findViewById(R.id.delay_arrival));
				delay_dep = ((TextView) row_view.findViewById(R.id.delay_dep));
				
				estimated_arrival = ((TextView) row_view.findViewById(R.id.estimated_arrival));
				estimated_dep = ((TextView) row_view.findViewById(R.id.estimated_dep));

				platformNo = ((TextView) row_view.findViewById(R.id.platformNo));
				
				LinearLayout route = (LinearLayout) row_view.findViewById(R.id.get_route);

				// A new listener is attached on every bind, and the final position captured here
				// decides which row's train is opened.
				route.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent it=new Intent(con,RouteResult.class);
						
						// trainNumber holds "code name", split at the first space: "12345 Some
						// Express" gives code "12345" and name "Some Express". With no space, the
						// whole text is the code and the name is empty.
						String[] trainNumber = row.get(position).get("trainNumber").split(" ", 2);
						String trainCode = trainNumber[0].trim();
						String trainName = trainNumber.length > 1 ? trainNumber[1].trim() : "";
						
						// Stored as name then code, e.g. "Some Express-12345"; commit writes
						// synchronously before the next activity starts.
						prefs.edit().putString("traincode",trainName+"-"+trainCode).commit();
						System.out.println("train;;;;;;;;;;;;;;"+trainName+"-"+trainCode);
						
						con.startActivity(it);

						// After a show, a fresh InterstitialAd is created and loaded so a later
						// tap can show another one. If none has loaded yet, the route opens with
						// no ad.
						if(interstitialAds.isLoaded())
						 {
							interstitialAds.show();
							interstitialAds=new InterstitialAd(con);
							interstitialAds.setAdUnitId(getResources().getString(R.string.inter));
							interstitialAds.loadAd(new AdRequest.Builder().build());
						 }
					}
				});
				
				String _scheduledTime=row.get(position).get("scheduledTime"); 
				String _delay=row.get(position).get("delay"); 
				String _estimatedTime=row.get(position).get("estimatedTime");

				System.out.println("new stations status::::" + row.get(position).get("trainNumber"));

				String schedule_arrival="-",schedule_dep="-",arrival_delay,dep_delay,estimated_time_arrival,estimated_time_dep;

				// An empty scheduledTime shows "-" for both times. Otherwise the value holds arrival
				// and departure separated by a space, such as "10:05 10:10".
				if(_scheduledTime.equalsIgnoreCase(""))
				{
					schedule_arrival="-";
					schedule_dep="-";
				}
				else
				{
					// Splits on single spaces, so "10:05  10:10" with two spaces gives ["10:05",
					// "", "10:10"] and departure shows empty.
					String[] scheduledTime = _scheduledTime.split(" ");
					 schedule_arrival = scheduledTime[0].trim();
					 schedule_dep =scheduledTime.length > 1 ? scheduledTime[1].trim() : "-";
				}


				// delay and estimatedTime have no empty check. A value with no second token shows
				// "-" for the departure part.
				String[] time = _delay.split(" ");
				// An empty delay splits to [""], so the arrival delay shows empty and the
				// departure shows "-".
				arrival_delay=time[0].trim();
				dep_delay=time.length > 1 ? time[1].trim() : "-";

				String[] estimatedTime = _estimatedTime.split(" ");
				estimated_time_arrival = estimatedTime[0].trim();
				estimated_time_dep =estimatedTime.length > 1 ? estimatedTime[1].trim() : "-";

				// The raw trainNumber text is shown whole, code and name together.
				trainNo.setText(row.get(position).get("trainNumber"));
				scheduled_arrival.setText(schedule_arrival);
				scheduled_dep.setText(schedule_dep);
				delay_arrival.setText(arrival_delay);
				delay_dep.setText(dep_delay);
				estimated_arrival.setText(estimated_time_arrival);
				estimated_dep.setText(estimated_time_dep);
				platformNo.setText(row.get(position).get("platformNo"));
					

			} catch (Exception e) {
				// Any failure leaves the row partly bound and only logs it, so the list still
				// shows that row.
				System.out.println(position + ":: vbsivsivsjvf::: "
						+ e.getMessage());
			}
			return row_view;
		}

	}

	/**
	 * Fallback path. It configures the layout's WebView, registers the bridge and loads the
	 * enquiry page; each finished load then injects the AJAX call that feeds getData.
	 */
	private void loadWeb() {
		
		WebView webv = (WebView) findViewById(R.id.webView);
		
		webv.setWebViewClient(new WebViewClient() {
			// Every page-finished event injects the script again, so each completed load issues
			// its own delayed request and its own getData call.
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The script waits 5000 ms, then requests trains via this station within two
				// hours, using a relative URL that resolves against the loaded page. Success sends
				// the eval'd response re-serialised by JSON.stringify with "ok"; failure sends the
				// raw response text with "error".
				try {

					// the station code is encoded so it cannot break out of the script's string literal
					final String myJavaScript = String.format("javascript:setTimeout(function(){" +
							"$.ajax({\n" +
							" url: \"NTES?action=getTrainsViaStn&viaStn=%s&toStn=null&withinHrs=2&trainType=ALL\",\n" +
							" async: true,\n" +
							" success: function(response){\n" +
							" Android.parseHTML(JSON.stringify(eval(response)), \"ok\");\n" +
							" },\n" +
							" error: function(xhr, status){\n" +
							" Android.parseHTML(xhr.responseText,\"error\");\n" +
							" }\n" +
							" });" +
									"}, 5000)",URLEncoder.encode(src.substring(src.lastIndexOf("-") + 1, src.length()).trim(), "UTF-8"));

					// evaluateJavascript exists from KitKat on. There the leading "javascript:"
					// parses as a JS statement label, so the same string runs under both calls.
					if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.KITKAT)
					{
						view.evaluateJavascript(myJavaScript, new ValueCallback<String>() {
							@Override
							public void onReceiveValue(String s) {
							}
						});
					}else{
						view.loadUrl(myJavaScript);
					}
					System.out.println("JS LOADED :::: SUCCESS = "+myJavaScript);
				} catch (Exception e) {
					System.out.println("JS LOADED :: ERROR CATCH :: "+e.getMessage());
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// Returning false keeps every navigation inside this WebView.
				return false;
			}
		});
		webv.setInitialScale(200);
		webv.getSettings().setLoadWithOverviewMode(true);
		webv.getSettings().setUseWideViewPort(true);
		webv.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webv.setScrollbarFadingEnabled(false);
		webv.getSettings().setSupportZoom(true);
		webv.getSettings().setBuiltInZoomControls(true);
		// JavaScript must be enabled and the "Android" interface added before loadUrl, since the
		// injected script calls Android.parseHTML.
		webv.getSettings().setJavaScriptEnabled(true);
		webv.getSettings().setAllowUniversalAccessFromFileURLs(true);
		webv.getSettings().setDomStorageEnabled(true);
		webv.addJavascriptInterface(new WebAppInterface(this), "Android");
		webv.loadUrl("https://enquiry.indianrail.gov.in/ntes/index.html");
	}

	/**
	 * Bridge exposed to page script as "Android"; the constructor argument is not kept.
	 */
	private class WebAppInterface {
		public WebAppInterface(StationStatusResult mContext) {
		}

		@JavascriptInterface
		public void parseHTML(String html, String status) {
			System.out.println("JS LOADED :::: response ::= "+html+", "+status);
			getData(html);
		}
	}

	/**
	 * Parses the fallback JSON, an object whose allTrains array holds trainNo, trainName, actArr,
	 * delayArr, actDep, delayDep and pfNo per train, into a fresh list, then updates the screen on
	 * the UI thread.
	 */
	private void getData(String html) {

		final List<HashMap<String, String>> rowStationData = new ArrayList<HashMap<String, String>>();

		if (html != null) {
			try {

				JSONObject jsonObj = new JSONObject(html);
				// A body that is not JSON, lacks allTrains, or has a train missing any key throws
				// JSONException and sets fallbackFailed; the partly built list is then ignored.
				JSONArray trains = jsonObj.getJSONArray("allTrains");

				for (int i = 0; i < trains.length(); i++) {

					HashMap<String, String> map = new HashMap<String, String>();

					JSONObject train = trains.getJSONObject(i);
					map.put("trainNo",train.getString("trainNo"));
					map.put("trainName",train.getString("trainName"));
					map.put("actArr",train.getString("actArr"));
					map.put("delayArr",train.getString("delayArr"));
					map.put("actDep",train.getString("actDep"));
					map.put("delayDep",train.getString("delayDep"));
					map.put("pfNo",train.getString("pfNo"));

					rowStationData.add(map);
				}
				// fallbackFailed is a field, and the Runnable reads it after being posted, so it must be
				// set before runOnUiThread.
				fallbackFailed=false;
			} catch (JSONException e) {
				fallbackFailed=true;
			}
		} else {
			fallbackFailed=true;
		}
		runOnUiThread(new Runnable() {
			public void run() {
				progressBar.setVisibility(View.GONE);

				System.out.println("JS LOADED :::: flag_1 ::= "+fallbackFailed+":::: "+rowStationData.size());

				// On failure, Cancel finishes the activity. Retry calls networkconn, which
				// re-checks connectivity and starts the primary fetch again rather than reloading
				// the WebView.
				if(fallbackFailed)
				{				
					try{
					AlertDialog.Builder bdr=new AlertDialog.Builder(StationStatusResult.this);
					bdr.setTitle(getResources().getString(R.string.server_error))
					.setMessage(getResources().getString(R.string.msg_server_error))
					.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							finish();
						}
					})
					.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							networkconn();
						}
					}).create().show();
					}
					catch(Exception e){}
				}
				else{
					// Success replaces the whole content view, so the toolbar, ad view and list
					// are looked up again; views found earlier belong to the discarded layout.
					setContentView(R.layout.listview_2);

					try {
						Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
						setSupportActionBar(toolbar);
						getSupportActionBar().setDisplayHomeAsUpEnabled(true);

						getSupportActionBar().setTitle(getResources().getString(R.string.live_station_result));
					}catch (Exception e){}

					try {

						mAdView=(AdView)findViewById(R.id.adView);
						mAdView.setAdListener(new ToastAdListener(StationStatusResult.this));
						mAdView.loadAd(new AdRequest.Builder().build());
					}catch (Exception e){}

					list=(ListView)findViewById(R.id.list);

					// An empty allTrains array also reaches here and gives an empty list.
					ListData2 data = new ListData2(StationStatusResult.this, rowStationData);
					list.setAdapter(data);
					data.notifyDataSetChanged();
				}
			}
		});
	}
	
	/**
	 * Adapter for fallback rows. It has the same click and ad handling as ListData, but reads
	 * separate trainNo and trainName keys and shows actual times with labelled delays.
	 */
	public class ListData2 extends BaseAdapter {
		List<HashMap<String, String>> row;
		Context con;
		SharedPreferences prefs;

		public ListData2(Context con, List<HashMap<String, String>> row) {
			try {
				this.row = row;
				this.con = con;
				inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				this.prefs=this.con.getSharedPreferences("com.fensabex.railways.indianrailway.whereismytrain", MODE_PRIVATE);

				interstitialAds=new InterstitialAd(this.con);
				interstitialAds.setAdUnitId(getResources().getString(R.string.inter));
				interstitialAds.loadAd(new AdRequest.Builder().build());
								
				interstitialAds.setAdListener(new ToastAdListener(this.con){
			    						
			    		@Override
						public void onAdLoaded () {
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
			return position;
		}

		LayoutInflater inflater;

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		InterstitialAd interstitialAds;
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View row_view = convertView;
			TextView trainNo, delay_arrival,delay_dep,estimated_arrival,estimated_dep,platformNo;
			
			try {
				if (convertView == null)
					row_view = inflater.inflate(R.layout.stationstatus_row_2, null);
				trainNo = (TextView) row_view.findViewById(R.id.trainNumber);
				
				delay_arrival = ((TextView) row_view.findViewById(R.id.delay_arrival));
				delay_dep = ((TextView) row_view.findViewById(R.id.delay_dep));
				
				estimated_arrival = ((TextView) row_view.findViewById(R.id.estimated_arrival));
				estimated_dep = ((TextView) row_view.findViewById(R.id.estimated_dep));

				platformNo = ((TextView) row_view.findViewById(R.id.platformNo));
				
				LinearLayout route = (LinearLayout) row_view.findViewById(R.id.get_route);

				route.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent it=new Intent(con,RouteResult.class);
						
						// No split is needed because code and name arrive as separate fields; they
						// are stored as "name-code" just as in ListData.
						String trainCode = row.get(position).get("trainNo").trim();
						String trainName = row.get(position).get("trainName").trim();
						
						prefs.edit().putString("traincode",trainName+"-"+trainCode).commit();
						System.out.println("train;;;;;;;;;;;;;;"+trainName+"-"+trainCode);
						
						con.startActivity(it);

						if(interstitialAds.isLoaded())
						 {
							interstitialAds.show();
							interstitialAds=new InterstitialAd(con);
							interstitialAds.setAdUnitId(getResources().getString(R.string.inter));
							interstitialAds.loadAd(new AdRequest.Builder().build());
						 }
					}
				});
				
				String arrival_delay=row.get(position).get("delayArr");
				String dep_delay=row.get(position).get("delayDep");
				String estimated_time_arrival=row.get(position).get("actArr");
				String estimated_time_dep=row.get(position).get("actDep");

				// "RIGHT TIME" is shown as "No Delay" in green; any other delay in the layout's black.
				if(arrival_delay.equalsIgnoreCase("RIGHT TIME"))
				{
					delay_arrival.setTextColor(getResources().getColor(R.color.green));
				}
				else
				{
					delay_arrival.setTextColor(getResources().getColor(R.color.black));
				}
				if(dep_delay.equalsIgnoreCase("RIGHT TIME"))
				{
					delay_dep.setTextColor(getResources().getColor(R.color.green));
				}
				else
				{
					delay_dep.setTextColor(getResources().getColor(R.color.black));
				}

				// Shown as code, colon, name, e.g. "12345: Some Express".
				trainNo.setText(row.get(position).get("trainNo")+": "+row.get(position).get("trainName"));
				delay_arrival.setText(arrival_delay.equalsIgnoreCase("RIGHT TIME")?"No Delay":arrival_delay);
				delay_dep.setText(dep_delay.equalsIgnoreCase("RIGHT TIME")?"No Delay":dep_delay);

				// Arrival "SOURCE" shows as "SRC" and departure "DESTINATION" as "DST". Matches
				// ignore case, and any other value is shown unchanged.
				estimated_arrival.setText(estimated_time_arrival.equalsIgnoreCase("SOURCE")?"SRC":estimated_time_arrival);
				estimated_dep.setText(estimated_time_dep.equalsIgnoreCase("DESTINATION")?"DST":estimated_time_dep);
				
				platformNo.setText(row.get(position).get("pfNo"));
					

			} catch (Exception e) {
				System.out.println(position + ":: vbsivsivsjvf::: "
						+ e.getMessage());
			}
			return row_view;
		}

	}
	
}
