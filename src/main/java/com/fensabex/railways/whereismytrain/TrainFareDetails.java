/*
 * Fetches and shows the fare breakdown for one train journey. onCreate reads the train, stations,
 * date, class and quota from the launching intent, splits the "name - code" strings, fills the
 * header views and builds a GET query URL. networkconn gates the request on a connectivity check,
 * and getData then fetches the JSON asynchronously, copies the fareDetail array into rowdata and
 * writes its first twelve rows, by position, into fixed label/value pairs. Every failure path
 * hides the spinner and offers Retry, which goes back through networkconn, or Cancel, which
 * finishes the activity. isActivityActive, toggled by onResume and onPause, decides whether an
 * error is shown as a dialog or a toast.
 */
package com.fensabex.railways.whereismytrain;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.wang.avi.AVLoadingIndicatorView;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrainFareDetails extends BaseActivity {
	TextView from, to, train_name_code;
	public static final String SHARED_PREF_NAME = "railway_app";
	SharedPreferences prefs;
	AVLoadingIndicatorView progressBar;
	/**
	 * url is built once in onCreate and reused by every Retry, so each retry repeats exactly the
	 * same query.
	 */
	String url,train_name_no, src, dst, day, month, year, class1, quota, train_code;
	/**
	 * One map per fareDetail entry, with keys "fare_type" and "fare", kept in response order
	 * because the display code reads rows by index.
	 */
	ArrayList<HashMap<String, String>> rowdata = new ArrayList<HashMap<String, String>>();
	
	String src_code, dst_code, train_name, src_name, dst_name;
	/**
	 * True from onResume until onPause; getData's callbacks read it to fall back to a toast
	 * instead of a dialog while the activity is paused.
	 */
	private boolean isActivityActive = true;
	
    AdView mAdView;
    InterstitialAd interstitialAds;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		// Set before super.onResume so the flag is already true by the time any later response
		// callback checks it.
		isActivityActive = true;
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
		// Cleared on pause so a response that arrives in the background shows a toast rather than
		// a dialog.
		isActivityActive = false;
		super.onPause();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_train_fare_details);

        // Custom Header Tool Bar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowTitleEnabled(true);
        
        // Setting the Action Bar title
        getSupportActionBar().setTitle(getResources().getString(R.string.fare_enquiry1));
        
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.setAdListener(new ToastAdListener(TrainFareDetails.this));
        mAdView.loadAd(adRequest);
        
		from=(TextView)findViewById(R.id.from);
		to=(TextView)findViewById(R.id.to);
		train_name_code=(TextView)findViewById(R.id.train_name_code);
		progressBar=(AVLoadingIndicatorView)findViewById(R.id.progressBar1);
		
		//-------- GET INTENT VALUES ----------------//
		train_name_no = getIntent().getStringExtra("train_name_no");
		src = getIntent().getStringExtra("src");
		dst = getIntent().getStringExtra("dst");
		day = getIntent().getStringExtra("day");
		month = getIntent().getStringExtra("month");
		year = getIntent().getStringExtra("year");
		// class1 and quota are not parsed here; they are only trimmed and placed into the query
		// string.
		class1 = getIntent().getStringExtra("class");
		quota = getIntent().getStringExtra("quota");
		
		// Pads single-digit day and month to two digits so the dt parameter has a fixed dd-mm-yyyy
		// shape: day "5" becomes "05", while "12" stays unchanged. parseInt throws
		// NumberFormatException on a null or non-numeric extra, and nothing in onCreate catches
		// it.
		if(Integer.parseInt(day) < 10){
			day = "0" + day;
		}
		if(Integer.parseInt(month) < 10){
			month = "0" + month;
		}
		
		// Splits at the last hyphen, so hyphens inside the train name survive: "Night Express -
		// 12345" gives name "Night Express" and code "12345". If there is no hyphen, lastIndexOf
		// returns -1 and substring(0, -1) throws.
		train_name   = train_name_no.substring(0,train_name_no.lastIndexOf("-")).trim();
		train_code   = train_name_no.substring(train_name_no.lastIndexOf("-") + 1, train_name_no.length()).trim();
		// Station codes are not trimmed here, so "Central - ABC" yields " ABC" and the name
		// "Central " with its trailing space; the codes are trimmed only when the URL is built.
		src_code     = src.substring(src.lastIndexOf("-") + 1, src.length());
		dst_code     = dst.substring(dst.lastIndexOf("-") + 1, dst.length());
		src_name     = src.substring(0,src.lastIndexOf("-"));
		dst_name     = dst.substring(0,dst.lastIndexOf("-"));

		from.setText(src_name);
		to.setText(dst_name);
		train_name_code.setText(train_name_no);
		
		// Parameter values go into the query as plain concatenation, trimmed but without any URL
		// encoding.
		url="http://api.indianrails.in/fare?"+"trainNo="+train_code.trim()+"&dt="+day.trim()+"-"+month.trim()+"-"+year.trim()+"&"+"sourceStation="+src_code.trim()+"&destinationStation="+dst_code.trim()+"&"+"class="+class1.trim()+"&"+"quota="+quota.trim();
		
		// networkconn is the single entry point for fetching; the initial load and every Retry
		// button in this activity go through it.
		networkconn();
	}
	
	// Check network connection is available or not
	@SuppressLint("NewApi")
	public void networkconn(){

		// Without a connection, shows a non-cancelable dialog. Retry calls networkconn again from
		// the click, which re-checks and re-shows the dialog until a connection exists; Back
		// finishes the activity.
		if(!isNetworkConnected(TrainFareDetails.this)){
    		AlertDialog.Builder builder = new AlertDialog.Builder(TrainFareDetails.this);
            builder.setMessage("Internet not available\n\nCross check your internet connectivity and try again")
            	   .setCancelable(false)
				   .setPositiveButton("Retry",   new DialogInterface.OnClickListener() {
								         public void onClick(DialogInterface dialog,int id) {
											networkconn();
								         }
				   	})
			   .setNegativeButton("Back", new DialogInterface.OnClickListener() {
				         public void onClick(DialogInterface dialog,int id) {
				        	 finish();
				         }
				    });
			    	
			 AlertDialog alert = builder.create();
			 alert.show();    	
		}else {
			getData();
		}
	}
	
	/**
	 * Returns true only when the mobile or the Wi-Fi NetworkInfo exists and reports isConnected. A
	 * null context, a missing ConnectivityManager or any other network type all yield false. It is
	 * static, so it needs no activity instance.
	 */
	public static final boolean isNetworkConnected( Context context) {
	    if (context != null) {
	        ConnectivityManager connectivityManager = (ConnectivityManager) context
	                .getSystemService(Context.CONNECTIVITY_SERVICE);

	        if (connectivityManager != null) {
	            NetworkInfo mobileNwInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	            NetworkInfo wifiNwInfo   = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

	            boolean isMobileConnected = false;
	            boolean isWifiConnected = false;

	            if (mobileNwInfo != null)
	                isMobileConnected = mobileNwInfo.isConnected();
	            if (wifiNwInfo != null)
	                isWifiConnected = wifiNwInfo.isConnected();

	            if (isMobileConnected || isWifiConnected)
	                return true;
	            else
	                return false;
	        }
	    }

	    return false;
	}

	private void getData() {
		// The spinner is shown before the request, and each callback branch below hides it again.
		progressBar.setVisibility(View.VISIBLE);
		    AndroidNetworking.get(url)
		    			.setPriority(Priority.HIGH)
					    .build()
					    .getAsJSONObject(new JSONObjectRequestListener() {
					        @Override
					        public void onResponse(JSONObject response) {
					            try{

					            	// A response without a "fareDetail" key is treated as an error
					            	// reply and handled in the else branch.
					            	if(response.has("fareDetail")) {
					            		JSONArray fareDetailArray = response.getJSONArray("fareDetail");
					            		// Clearing first keeps a Retry from appending new rows
					            		// after the rows of an earlier response.
					            		rowdata.clear();
					            		for(int i=0 ; i< fareDetailArray.length(); i++){
					            			JSONObject fareDetailObj = fareDetailArray.getJSONObject(i);

											HashMap<String, String> fareRow = new HashMap<String, String>();

											fareRow.put("fare_type", fareDetailObj.getString("fareType"));
											fareRow.put("fare", fareDetailObj.getString("fare"));

											rowdata.add(fareRow);
										}

										System.out.println("DATA ------ rowdata:: " + rowdata.size());
										// Only non-emptiness is checked here. The writes below
										// read rows 0 through 11, so a response with fewer than
										// twelve rows throws IndexOutOfBoundsException, which the
										// outer catch turns into the generic error dialog; rows
										// beyond the twelfth are not shown.
										if(rowdata.size()>0) {
											TextView base_fare_title = (TextView) findViewById(R.id.base_fare_title);
											TextView base_fare = (TextView) findViewById(R.id.base_fare);
											TextView reservation_fare_title = (TextView) findViewById(R.id.reservation_fare_title);
											TextView reservation_fare = (TextView) findViewById(R.id.reservation_fare);
											TextView superfast_fare_title = (TextView) findViewById(R.id.superfast_fare_title);
											TextView superfast_fare = (TextView) findViewById(R.id.superfast_fare);
											TextView fuel_fare_title = (TextView) findViewById(R.id.fuel_fare_title);
											TextView fuel_fare = (TextView) findViewById(R.id.fuel_fare);
											TextView concession_fare_title = (TextView) findViewById(R.id.concession_fare_title);
											TextView concession_fare = (TextView) findViewById(R.id.concession_fare);
											TextView tatkal_fare_title = (TextView) findViewById(R.id.tatkal_fare_title);
											TextView tatkal_fare = (TextView) findViewById(R.id.tatkal_fare);
											TextView service_fare_title = (TextView) findViewById(R.id.service_fare_title);
											TextView service_fare = (TextView) findViewById(R.id.service_fare);
											TextView other_fare_title = (TextView) findViewById(R.id.other_fare_title);
											TextView other_fare = (TextView) findViewById(R.id.other_fare);
											TextView catering_fare_title = (TextView) findViewById(R.id.catering_fare_title);
											TextView catering_fare = (TextView) findViewById(R.id.catering_fare);
											TextView dynamic_fare_title = (TextView) findViewById(R.id.dynamic_fare_title);
											TextView dynamic_fare = (TextView) findViewById(R.id.dynamic_fare);
											TextView total_fare_title = (TextView) findViewById(R.id.total_fare_title);
											TextView total_fare = (TextView) findViewById(R.id.total_fare);
											TextView wp_service_tax_title = (TextView) findViewById(R.id.wp_service_tax_title);
											TextView wp_service_tax = (TextView) findViewById(R.id.wp_service_tax);

											// Each title comes from the response's fareType text,
											// so the view ids only fix the position of a row, not
											// which charge it holds. Each value is prefixed with
											// the R.string.Rs text.
											base_fare_title.setText(rowdata.get(0).get("fare_type"));
											base_fare.setText(getResources().getString(R.string.Rs) + rowdata.get(0).get("fare"));
											reservation_fare_title.setText(rowdata.get(1).get("fare_type"));
											reservation_fare.setText(getResources().getString(R.string.Rs) + rowdata.get(1).get("fare"));
											superfast_fare_title.setText(rowdata.get(2).get("fare_type"));
											superfast_fare.setText(getResources().getString(R.string.Rs) + rowdata.get(2).get("fare"));
											fuel_fare_title.setText(rowdata.get(3).get("fare_type"));
											fuel_fare.setText(getResources().getString(R.string.Rs) + rowdata.get(3).get("fare"));
											concession_fare_title.setText(rowdata.get(4).get("fare_type"));
											concession_fare.setText(getResources().getString(R.string.Rs) + rowdata.get(4).get("fare"));
											tatkal_fare_title.setText(rowdata.get(5).get("fare_type"));
											tatkal_fare.setText(getResources().getString(R.string.Rs) + rowdata.get(5).get("fare"));
											service_fare_title.setText(rowdata.get(6).get("fare_type"));
											service_fare.setText(getResources().getString(R.string.Rs) + rowdata.get(6).get("fare"));
											other_fare_title.setText(rowdata.get(7).get("fare_type"));
											other_fare.setText(getResources().getString(R.string.Rs) + rowdata.get(7).get("fare"));
											catering_fare_title.setText(rowdata.get(8).get("fare_type"));
											catering_fare.setText(getResources().getString(R.string.Rs) + rowdata.get(8).get("fare"));
											dynamic_fare_title.setText(rowdata.get(9).get("fare_type"));
											dynamic_fare.setText(getResources().getString(R.string.Rs) + rowdata.get(9).get("fare"));
											total_fare_title.setText(rowdata.get(10).get("fare_type"));
											total_fare.setText(getResources().getString(R.string.Rs) + rowdata.get(10).get("fare"));
											wp_service_tax_title.setText(rowdata.get(11).get("fare_type"));
											wp_service_tax.setText(getResources().getString(R.string.Rs) + rowdata.get(11).get("fare"));

										}else {
											// An empty fareDetail array produces both a short
											// toast and a Retry/Cancel dialog; an exception while
											// showing the dialog is swallowed.
											Toasty.normal(TrainFareDetails.this, getResources().getString(R.string.enter_valid_train_no), Toast.LENGTH_SHORT).show();
											try {
												new AlertDialog.Builder(TrainFareDetails.this)
														.setTitle(getResources().getString(R.string.input_error))
														.setMessage(getResources().getString(R.string.enter_valid_train_no))
														.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
															@Override
															public void onClick(DialogInterface dialogInterface, int i) {
																finish();
															}
														})
														.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
															@Override
															public void onClick(DialogInterface dialogInterface, int i) {
																networkconn();
															}
														})
														.create()
														.show();
											}catch (Exception e) {}
										}

										// The spinner is hidden here after both the populated case
										// and the empty case.
										progressBar.setVisibility(View.GONE);
					            	}else {
										Toasty.normal(TrainFareDetails.this, getResources().getString(R.string.enter_valid_train_no), Toast.LENGTH_LONG).show();
					            		// This default message is used when the reply carries no
					            		// "error" key.
					            		String errormsg = "Error in getting data. Please try again later.";
										if(response.has("error")) {
											errormsg = response.getString("error");
										}

										// Keeps only the text before the last hyphen: "Invalid
										// date - 102" becomes "Invalid date ", which is trimmed
										// when shown. With no hyphen, substring(0, -1) throws and
										// the empty catch leaves the message whole.
										try{
											errormsg = errormsg.substring(0,errormsg.lastIndexOf("-"));
										}catch(Exception e){}

										progressBar.setVisibility(View.GONE);
										// The dialog is shown only while the activity is resumed;
										// otherwise, or if show() throws, the message falls back
										// to a short toast.
										if(isActivityActive){
											try {
												new AlertDialog.Builder(TrainFareDetails.this)
														.setTitle(getResources().getString(R.string.input_error))
														.setMessage(errormsg.trim())
														.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
															@Override
															public void onClick(DialogInterface dialogInterface, int i) {
																finish();
															}
														})
														.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
															@Override
															public void onClick(DialogInterface dialogInterface, int i) {
																networkconn();
															}
														})
														.create()
														.show();
											}catch (Exception e) {
												Toasty.normal(TrainFareDetails.this, errormsg.trim(), Toast.LENGTH_SHORT).show();
											}
										}else {
											Toasty.normal(TrainFareDetails.this, errormsg.trim(), Toast.LENGTH_SHORT).show();
										}
									}
 			    		} catch (Exception e) {
 			    			// Reached by any JSONException from missing keys or wrong types, and
 			    			// by the index error from a short fareDetail array.
 			    			progressBar.setVisibility(View.GONE);
							System.out.println("DATA ------ (ERROR) catch:: " + e.getMessage());
 			    			// Same choice as in the error-reply branch: a Retry/Cancel dialog
 			    			// while resumed, otherwise a toast with a fixed busy message.
 			    			if(isActivityActive){
								try {
									new AlertDialog.Builder(TrainFareDetails.this)
											.setTitle(getResources().getString(R.string.input_error))
											.setMessage("Error in getting data. Please try again later.")
											.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialogInterface, int i) {
													finish();
												}
											})
											.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialogInterface, int i) {
													networkconn();
												}
											})
											.create()
											.show();
								}catch (Exception ex) {
									Toasty.normal(TrainFareDetails.this, "Railway Server busy. Please try again later.", Toast.LENGTH_SHORT).show();
								}
							}else {
								Toasty.normal(TrainFareDetails.this, "Railway Server busy. Please try again later.", Toast.LENGTH_SHORT).show();
							}
 	   				}
					        }
					        // Called for transport or HTTP failures; it hides the spinner and uses
					        // the same dialog-or-toast choice as the catch block.
					        @Override
					        public void onError(ANError error) {
					           // handle error
								System.out.println("DATA ------ (ERROR) onError:: " + error.getMessage());
								progressBar.setVisibility(View.GONE);
								if(isActivityActive){
									try {
										new AlertDialog.Builder(TrainFareDetails.this)
												.setTitle(getResources().getString(R.string.input_error))
												.setMessage("Error in getting data. Please try again later.")
												.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialogInterface, int i) {
														finish();
													}
												})
												.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialogInterface, int i) {
														// Retry goes back through networkconn so that
														// connectivity is checked again before the same URL
														// is requested.
														networkconn();
													}
												})
												.create()
												.show();
									}catch (Exception ex) {
										Toasty.normal(TrainFareDetails.this, "Railway Server busy. Please try again later.", Toast.LENGTH_SHORT).show();
									}
								}else {
									Toasty.normal(TrainFareDetails.this, "Railway Server busy. Please try again later.", Toast.LENGTH_SHORT).show();
								}
					        }
					    });
	}
}
