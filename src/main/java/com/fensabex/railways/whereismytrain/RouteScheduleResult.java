/*
 * Shows the route schedule of one train: it posts the intent's "trainname" extra to a railway
 * enquiry page, scrapes the schedule table with Jsoup and lists one row per station. onCreate sets
 * up the toolbar, ad banner and views, then calls networkconn. networkconn either shows a
 * Retry/Back dialog when offline or starts ProgressAsyncTask. The task fills the shared table
 * field and rowdata list on a background thread. Back on the UI thread it either binds rowdata to
 * a RouteScheduleListData adapter or shows a server error dialog, whose Retry goes through
 * networkconn again.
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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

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

public class RouteScheduleResult extends BaseActivity {

	Document doc;
	/**
	 * First table matched by the schedule selector. doInBackground assigns it, and its null check
	 * decides whether rows are parsed.
	 */
	Element table;
	/**
	 * One map per station row, holding up to three entries under KEY_STATION, KEY_FROM and KEY_TO.
	 * It is filled on the background thread and handed to the adapter in onPostExecute.
	 */
	List<HashMap<String,String>> rowdata;
	LinearLayout ll1;
	AVLoadingIndicatorView progressBar;
	ListView list;
	String src,dst,dstcode,srccode;
	int day,month;
	AdView mAdView;
	RelativeLayout relativeLayout;
	InterstitialAd interstitialAds;
	SharedPreferences prefs;
	/**
	 * Map keys for the three joined values that the parser stores for each schedule row.
	 */
	static final String KEY_STATION="stationname";
	static final String KEY_FROM="from";
	static final String KEY_TO="to";
	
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
		setContentView(R.layout.trainschedule);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		final ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setDisplayShowTitleEnabled(true);
		getSupportActionBar().setTitle(getResources().getString(R.string.route_details));
			 
		mAdView = (AdView)findViewById(R.id.adView);
		mAdView.setAdListener(new ToastAdListener(this));
		mAdView.loadAd(new AdRequest.Builder().build());
		
		ll1=findViewById(R.id.ll1);
		list=findViewById(R.id.list);
		progressBar= findViewById(R.id.progressBar1);
		prefs=getSharedPreferences("com.fensabex.railways.indianrailway.whereismytrain", Context.MODE_PRIVATE);
		rowdata=new ArrayList<HashMap<String,String>>();

		// Runs last, because the task and its dialogs use list, progressBar and rowdata, which are
		// assigned just above.
		networkconn();
		
	}
	
	//////////////For Network Connectivity
		@SuppressLint("NewApi")
		public void networkconn(){
			// The dialog cannot be dismissed without a choice. Retry runs this same check again,
			// so it repeats until a connection appears or the user picks Back, which finishes the
			// activity.
			if(!isNetworkConnected(this)){
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(RouteScheduleResult.this);
	            alertDialogBuilder.setMessage("Internet not available\n\nCross check your internet connectivity and try again")
	                    .setCancelable(false)
	                    .setPositiveButton("Retry",new DialogInterface.OnClickListener(){
	                    	public void onClick(DialogInterface dialog, int id) {
	                    		networkconn();
	                    	 }
	                    })
	                    
	                    .setNegativeButton("Back",new DialogInterface.OnClickListener() {
	                    	public void onClick(DialogInterface dialog, int id) {
	                    		finish();
	                    	}
	                    });
	            AlertDialog alertDialog = alertDialogBuilder.create();
	            alertDialog.show();
			}
			else{
				// On API 11 and later, executeOnExecutor with THREAD_POOL_EXECUTOR keeps this task
				// from queuing behind other AsyncTasks on the default serial executor.
				// doInBackground ignores the empty-string argument.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
    	        	new ProgressAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"");
    	        }
    	        else{
    	        	new ProgressAsyncTask().execute();
    	        }
			}
			
		}
		
		/**
		 * Returns true only when the mobile or the Wi-Fi NetworkInfo exists and reports connected.
		 * A null context, a missing service or any other network type yields false.
		 */
		public static final boolean isNetworkConnected(Context context) {
		    boolean bRet = false;
		    if(context != null){
		       ConnectivityManager  cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		       if(cm != null){
		            NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		            NetworkInfo infoWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		            boolean bIsMobileConn = (info != null) ? info.isConnected() : false;
		            boolean bIsWifiConn = (infoWifi != null) ? infoWifi.isConnected() : false;
		            bRet = bIsMobileConn || bIsWifiConn;
		       }           
		 }
		 return bRet; 
		}
		
		public class ProgressAsyncTask extends AsyncTask<String, Integer, String>{
			/**
			 * Written by doInBackground and read by onPostExecute. Each Retry builds a new task,
			 * so it starts false on every attempt.
			 */
			boolean failed=false;
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			 // Stays visible until onPostExecute hides it after either outcome.
			 progressBar.setVisibility(View.VISIBLE);
			}
			@Override
			protected String doInBackground(String... aurl) {
				  Document document=null;
				  try{    
					  // Any failure here, including the 15-second timeout, is swallowed and leaves
					  // document null. The select below then throws and sets failed.
					  document=Jsoup.connect("http://www.indianrail.gov.in/cgi_bin/inet_trnnum_cgi.cgi")
					  .header("Host", "www.indianrail.gov.in")
					  .header("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 5.2) Gecko/2008070208 Firefox/13.0.1")
					  .header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8")
					  .header("Accept-Language","en-us,en;q=0.5")
					  .header("Accept-Encoding","gzip, deflate")
					  .header("Connection","keep-alive")
					  .header("Content-Type","application/x-www-form-urlencoded")
					  .referrer("http://www.indianrail.gov.in/train_Schedule.html")
					  .timeout(15*1000)
					  .data("lccp_trnname", getIntent().getStringExtra("trainname"))
					  .data("getIt","Get Schedule")
					  .post();
					    
					  }
					  catch(Exception e){}
				  try{
				  // get(0) throws when no table matches the selector. Like the null-document case,
				  // that is caught here and marks the attempt failed.
				  table=document.select("table.table_border_both").get(0);
				  }
				  catch(Exception e){failed=true;}
				  // The early return keeps the row loop from running on a null table.
				  if(table==null){failed=true; return null;}
				  try{
					  int j=0;
					  for (Element row : table.select("tr")) {
						   // the first two rows are headers
						   if(j<2){ j++; continue;}
						   HashMap<String,String> map=new HashMap<String,String>();
						   String station=null,from=null,to=null;
						   int k=0;
						   // Cells are paired by position and joined in different orders. For
						   // cells A, B, C, D, E, F the map gets station "A B", from "D C" and to
						   // "F E". Cells after the sixth are ignored. A row with fewer cells
						   // still gets added, just with fewer keys.
						   for(Element e:row.select("td")){
							   switch(k++){
							   case 0:{station=e.text(); break;}
							   case 1:{map.put(KEY_STATION, station+" "+e.text().toString()); break;}
							   case 2:{from=e.text(); break;}
							   case 3:{map.put(KEY_FROM, e.text()+" "+from); break;}
							   case 4:{to=e.text(); break;}
							   case 5:{map.put(KEY_TO, e.text()+" "+to); break;}
							   }
						   }
						   rowdata.add(map);
					     }
				  }
				  catch(Exception e){failed=true;}
				
				return null;
			}

			@Override
			protected void onPostExecute(String unused) {
				super.onPostExecute(unused);
				try{
				if(failed){
					 // Cancel closes the activity. Retry calls networkconn, which repeats the
					 // connectivity check and starts a fresh task.
					 new AlertDialog.Builder(RouteScheduleResult.this)
						.setTitle(getResources().getString(R.string.server_error))
						.setMessage(getResources().getString(R.string.msg_server_error))
						.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					    	public void onClick(DialogInterface dialog, int id) {
					    		finish();
					    		}
					     })
						.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
					    	public void onClick(DialogInterface dialog, int id) {
					    		networkconn();
					    		}
					     })
						.create()
						.show();
					
				}
				else{					
					// If the table held only its two header rows, rowdata is empty and an empty
					// list is shown rather than the error dialog.
					RouteScheduleListData adapter=new RouteScheduleListData(RouteScheduleResult.this, rowdata);
					Log.i("BEFORE", "<<------------- Before SetAdapter-------------->>");
					list.setAdapter(adapter);	
					Log.i("AFTER", "<<------------- After SetAdapter-------------->>");
				}
			   progressBar.setVisibility(View.GONE);
				}
				catch(Exception e){}
						
			}
			
		}

}
