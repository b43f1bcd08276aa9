/*
 * Looks up one train between two stations and shows its details and class-wise fares. onCreate
 * reads the station codes and train number from the launching intent, then calls networkconn,
 * which either shows a retry dialog or starts ProgressAsyncTask. The task downloads the train list
 * for the station pair and picks the matching train. Its onPostExecute fills in the name, running
 * days, times, speed, distance and pantry icon, a segmented class selector with the fare of each
 * class, and a journey date worked out from the running days. loadPagers then builds one tab per
 * running class, each backed by PagerAdapter_FareEnquiry and rebuilt whenever the quota spinner
 * changes. Shared preferences supply the search link and the date, and fare_flag, set after
 * parsing, decides whether fare_ll_new may be shown.
 */
package com.fensabex.railways.whereismytrain;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.tabs.TabLayout;
import com.fensabex.railways.whereismytrain.Segmented.SegmentedRadioGroup;
import com.fensabex.railways.whereismytrain.Utility.CustomViewPager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * State is kept in fields so that the background task's callbacks, the refresh icon and the pager
 * listeners all reach the same views, codes and flags.
 */
public class FareEnquiryResult extends AppCompatActivity {
	ListView list;
	ImageView refresh_img;
	TextView train, from, to, date;
	LinearLayout train_details, pager_ll, fare_ll_new;
	ProgressBar progressBar;
	Context c;
	SharedPreferences prefs;
	/**
	 * These come from the intent extras in onCreate. A missing extra leaves the field null, and
	 * string concatenation then writes "null" into the request URL.
	 */
	String src_code, dst_code, train_code;
	Spinner quota_spinner;
	/**
	 * Spinner labels and the values sent on are read at the same position, so the two resource
	 * arrays must keep the same length and order.
	 */
	String[] quota_string_array, quota_values_string_array;
	/**
	 * Quota passed to PagerAdapter_FareEnquiry. It keeps this starting value until the spinner
	 * reports a selection.
	 */
	String quota = "GN";
	/**
	 * build_pager_now makes loadPagers build the pager at once with the current quota. fare_flag
	 * is set in onPostExecute to whether any class runs, and it gates fare_ll_new.
	 */
	boolean build_pager_now = true, fare_flag = true;
	
	AdView mAdView;
	InterstitialAd interstitialAds;
	
	/**
	 * Returns true if either the mobile or the Wi-Fi network reports a connection. A null context
	 * or a missing connectivity service gives false, and other network types are not checked.
	 */
	public static final boolean isNetworkConnected( Context context ) {
        if ( context != null ) {
        	ConnectivityManager conn = ( ConnectivityManager ) context.getSystemService( Context.CONNECTIVITY_SERVICE );
        	if ( conn != null ) {
        		// Either lookup can return null when the device lacks that kind of network, so
        		// both results are null-checked before use.
        		NetworkInfo NInfo_mobile = conn.getNetworkInfo( ConnectivityManager.TYPE_MOBILE ), NInfo_wifi = conn.getNetworkInfo( ConnectivityManager.TYPE_WIFI );
        		boolean mobileConnected = false, wifiConnected = false;
        		if ( NInfo_mobile != null )
        			mobileConnected = NInfo_mobile.isConnected();
        		if ( NInfo_wifi != null )
        			wifiConnected = NInfo_wifi.isConnected();
        		
        		if ( mobileConnected || wifiConnected )
        			return true;
        	}
        }
        
        return false;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		// The layout must contain every id looked up here and in onPostExecute and loadPagers, or
		// the casts and calls that follow fail.
		setContentView( R.layout.fare_enquiry_result );
		
		Toolbar toolbar = ( Toolbar ) findViewById( R.id.toolbar );
		setSupportActionBar( toolbar );
		final ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled( true );
		ab.setDisplayShowTitleEnabled( true );
		getSupportActionBar().setTitle( getResources().getString( R.string.fare_enquiry1 ) );
		
		mAdView = ( AdView ) findViewById( R.id.adView );
		mAdView.setAdListener( new ToastAdListener( this ) );
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd( adRequest );
		
		// The interstitial is created and loaded here. Its listener only adds pass-through
		// overrides to ToastAdListener.
		interstitialAds = new InterstitialAd( this );
		interstitialAds.setAdUnitId( getResources().getString( R.string.inter ) );
		// Begin loading your interstitial.
		interstitialAds.loadAd( new AdRequest.Builder().build() );
		// Set an AdListener.
		interstitialAds.setAdListener( new ToastAdListener( this ) {
			@Override
			public void onAdLoaded() {
				interstitialAds.isLoaded();
				// Code to be executed when an ad finishes loading.
				super.onAdLoaded();
			}
			
			@Override
			public void onAdFailedToLoad( int errorCode ) {
				// Code to be executed when an ad request fails.
				super.onAdFailedToLoad( errorCode );
			}
		} );
		
		// The same file supplies the search link and the year, month and day used below.
		prefs = getSharedPreferences( "com.fensabex.railways.indianrailway.whereismytrain", Context.MODE_PRIVATE );
		// onPostExecute declares a local Calendar that is also named c, which hides this field
		// inside that block.
		c = this;
		
		fare_ll_new = ( LinearLayout ) findViewById( R.id.fare_ll_new );
		progressBar = ( ProgressBar ) findViewById( R.id.p1 );
		train_details = ( LinearLayout ) findViewById( R.id.train_details );
		// The detail and pager areas stay hidden until a parsed result arrives, so empty views are
		// never shown.
		train_details.setVisibility( View.INVISIBLE );
		pager_ll = ( LinearLayout ) findViewById( R.id.pager_ll );
		pager_ll.setVisibility( View.INVISIBLE );
		refresh_img = ( ImageView ) findViewById( R.id.refresh_img );
		// Tapping the refresh icon repeats the whole connectivity check and fetch. The icon is
		// visible only after a failure or when the train was not found.
		refresh_img.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View arg0 ) {
				networkconn();
			}
		} );
		
		Intent i = getIntent();
		src_code = i.getStringExtra( "src_code" );
		dst_code = i.getStringExtra( "dst_code" );
		train_code = i.getStringExtra( "train_code" );
		
		quota_spinner = ( Spinner ) findViewById( R.id.quota_spinner );
		quota_string_array = getResources().getStringArray( R.array.quota_seat_arrays );
		quota_values_string_array = getResources().getStringArray( R.array.quota_seat_arrayValues );
		
		// The spinner shows the label array. Selections are turned into values by position in
		// loadPagers.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>( this, R.layout.spinner_item_bold, quota_string_array );
		quota_spinner.setAdapter( adapter );
		
		// The fetch starts last, so the codes and views that the task reads are already set.
		networkconn();
	}
	
	@SuppressLint ( "NewApi" )
	public void networkconn() {
		// Offline gives a dialog, online starts the fetch. The same method serves the first load,
		// the refresh icon and the dialog's Retry button.
		boolean nw = isNetworkConnected( this );
		
		if ( !nw ) {
			// The dialog cannot be cancelled, so the user must choose Retry or Back. Retry calls
			// networkconn again, which shows a new dialog if the device is still offline.
			AlertDialog.Builder builder = new AlertDialog.Builder( this );
			builder.setMessage( "Internet not available\n\nCross check your internet connectivity and try again" ).setCancelable( false ).setPositiveButton( "Retry", new DialogInterface.OnClickListener() {
				public void onClick( DialogInterface dialog, int id ) {
					networkconn();
				}
			} ).setNegativeButton( "Back", new DialogInterface.OnClickListener() {
				public void onClick( DialogInterface dialog, int id ) {
					FareEnquiryResult.this.finish();
				}
			} );
			AlertDialog alert = builder.create();
			alert.show();
		} else {
			// On API 11 and above the task goes to the thread pool executor, so it does not wait
			// behind other AsyncTasks on the serial default executor.
			if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
				new ProgressAsyncTask().executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR, "" );
			else
				new ProgressAsyncTask().execute();
		}
	}
	
	/**
	 * Fetches the train list for the station pair and picks the entry whose number matches
	 * train_code. failed is set when the request or parsing fails; data_flag means the train was found.
	 * If neither is set, the train was not in the list and the refresh icon is shown again.
	 */
	public class ProgressAsyncTask extends AsyncTask<String, Integer, String> {
		/**
		 * doInBackground fills these fields and onPostExecute reads them, because doInBackground
		 * always returns null and passes no result.
		 */
		String url, dstname, srcname, dstcode, srccode, traincode, traveltime, pantry, departure, train_running_date, arrival, trainname, daysOfWeek, distance, trainType, classes, avgSpeed;
		String[] class_split, daysOfWeek_split;
		boolean failed = false, data_flag = false;
		/**
		 * Raw fare strings in the order the response lists them. onPostExecute assigns them to
		 * classes either by fixed position or in running-class order.
		 */
		ArrayList<String> fares = new ArrayList<String>();
		/**
		 * One fare per class, read later by the class selector's listener. A class that is never
		 * assigned shows an empty string.
		 */
		String str_fare_1A = "", str_fare_2A = "", str_fare_3a = "", str_fare_3e = "", str_fare_cc = "", str_fare_fc = "", str_fare_sl = "", str_fare_2s = "";
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The refresh icon is hidden while loading so a second fetch cannot be started from
			// it.
			refresh_img.setVisibility( View.GONE );
			progressBar.setVisibility( View.VISIBLE );
			train_details.setVisibility( View.INVISIBLE );
			pager_ll.setVisibility( View.INVISIBLE );
		}
		
		@Override
		protected String doInBackground( String... strings ) {
			// Example: a stored link L with codes AB and CD gives "L?fromStation=AB&toStation=CD".
			// The codes are inserted as they are, without URL encoding.
			url = prefs.getString( "link_search_train", "" ) + "?fromStation=" + src_code + "&toStation=" + dst_code;
			// A null reply counts as a failure and sets failed, just as a parse error does.
			String jsonstr = HttpHandler.get( FareEnquiryResult.this, url );
			if ( jsonstr != null ) {
				try {
					JSONObject o = new JSONObject( jsonstr );
					JSONArray array_train = o.getJSONArray( "trainData" );
					// Linear scan that stops at the first train whose number matches without
					// regard to case. traincode ends up holding the matched number, or the last
					// entry's number when nothing matches.
					for ( int i = 0; i < array_train.length(); i++ ) {
						JSONObject children = array_train.getJSONObject( i );
						traincode = children.getString( "trainNumber" );
						if ( traincode.equalsIgnoreCase( train_code ) ) {
							trainname = children.getString( "trainName".trim() );
							departure = children.getString( "departureTime" ).trim();
							arrival = children.getString( "arrivalTime" ).trim();
							traveltime = children.getString( "duration" ).trim();
							// Station text is expected as "Name (CODE)": "Alpha Junction (AJ)"
							// gives the name "Alpha Junction" and the code "AJ". Without "(" the
							// substring call throws and the task reports failure.
							srcname = children.getString( "originStation" ).substring( 0, children.getString( "originStation" ).indexOf( "(" ) ).trim();
							dstname = children.getString( "destinationStation" ).substring( 0, children.getString( "destinationStation" ).indexOf( "(" ) ).trim();
							srccode = children.getString( "originStation" ).substring( children.getString( "originStation" ).indexOf( "(" ) + 1, children.getString( "originStation" ).indexOf( ")" ) ).trim();
							dstcode = children.getString( "destinationStation" ).substring( children.getString( "destinationStation" ).indexOf( "(" ) + 1, children.getString( "destinationStation" ).indexOf( ")" ) ).trim();
							daysOfWeek = children.getString( "daysOfWeek" ).trim();
							classes = children.getString( "classes" ).trim();
							distance = children.getString( "distance" ).trim();
							trainType = children.getString( "trainType" ).trim();
							avgSpeed = children.getString( "avgSpeed" ).trim();
							pantry = children.getString( "pantry" ).trim();
							
							JSONArray fares_json_array = children.getJSONArray( "fares" );
							for ( int j = 0; j < fares_json_array.length(); j++ )
								fares.add( fares_json_array.getString( j ) );
							// The lookahead splits between every character, so "1010100" becomes
							// seven one-character strings. Each one is a flag read by position
							// later.
							daysOfWeek_split = daysOfWeek.split( "(?!^)" );
							class_split = classes.split( "(?!^)" );
							data_flag = true;
							break;
						}
					}
				} catch ( Exception e ) {
					failed = true;
				}
			} else
				failed = true;
			return null;
		}
		
		@Override
		protected void onPostExecute( String strings ) {
			// Every step runs inside this try. A short flag string or a non-numeric date
			// preference throws here, and progressBar is hidden only when the block completes.
			try {
				if ( failed != true ) {
					if ( data_flag ) {
						refresh_img.setVisibility( View.GONE );
						train_details.setVisibility( View.VISIBLE );
						fare_ll_new = ( LinearLayout ) findViewById( R.id.fare_ll_new );
						
						LinearLayout dtsLL = ( LinearLayout ) findViewById( R.id.dts_ll );
						ImageView pantry_img = ( ImageView ) findViewById( R.id.pantry );
						SegmentedRadioGroup segment_classes = ( SegmentedRadioGroup ) findViewById( R.id.segment_classes );
						RadioButton seg_1a = ( RadioButton ) findViewById( R.id.seg_1a );
						RadioButton seg_2a = ( RadioButton ) findViewById( R.id.seg_2a );
						RadioButton seg_3a = ( RadioButton ) findViewById( R.id.seg_3a );
						RadioButton seg_3e = ( RadioButton ) findViewById( R.id.seg_3e );
						RadioButton seg_cc = ( RadioButton ) findViewById( R.id.seg_cc );
						RadioButton seg_fc = ( RadioButton ) findViewById( R.id.seg_fc );
						RadioButton seg_sl = ( RadioButton ) findViewById( R.id.seg_sl );
						RadioButton seg_2s = ( RadioButton ) findViewById( R.id.seg_2s );
						final TextView fare_txt = ( TextView ) findViewById( R.id.fare_txt );
						
						TextView trainname_TV = ( TextView ) findViewById( R.id.trainname );
						TextView mon_TV = ( TextView ) findViewById( R.id.mon );
						TextView tue_TV = ( TextView ) findViewById( R.id.tue );
						TextView wed_TV = ( TextView ) findViewById( R.id.wed );
						TextView thu_TV = ( TextView ) findViewById( R.id.thu );
						TextView fri_TV = ( TextView ) findViewById( R.id.fri );
						TextView sat_TV = ( TextView ) findViewById( R.id.sat );
						TextView sun_TV = ( TextView ) findViewById( R.id.sun );
						TextView dep_TV = ( TextView ) findViewById( R.id.dep );
						TextView arr_TV = ( TextView ) findViewById( R.id.arr );
						TextView arr_code_TV = ( TextView ) findViewById( R.id.arr_code );
						TextView dep_code_TV = ( TextView ) findViewById( R.id.dep_code );
						TextView speed_TV = ( TextView ) findViewById( R.id.speed );
						TextView distance_TV = ( TextView ) findViewById( R.id.distance );
						
						// For example, an avgSpeed of "72" displays as "72 Km/hr".
						speed_TV.setText( avgSpeed.concat( " Km/hr" ).trim() );
						// A distance of "850" with a duration of "12.30" displays as "850 Km /
						// 12:30 Hrs". The dot in the duration is swapped for a colon.
						distance_TV.setText( distance.concat( " Km" ).trim() + " / " + traveltime.replace( ".", ":" ).concat( " Hrs" ).trim() );
						
						// Only the exact text "1" shows the pantry icon. Any other value,
						// including an empty one, shows the no-pantry icon.
						if ( pantry.equals( "1" ) )
							pantry_img.setImageResource( R.drawable.pantry );
						else
							pantry_img.setImageResource( R.drawable.no_pantry );
						
						trainname_TV.setText( trainname + " - " + traincode );
						
						// The seven flags run Monday first through Sunday at index 6. A shorter
						// daysOfWeek string throws here and falls into the outer catch.
						if ( daysOfWeek_split[ 0 ].equals( "1" ) )
							mon_TV.setTextColor( getResources().getColor( R.color.green ) );
						else
							mon_TV.setTextColor( Color.LTGRAY );
						if ( daysOfWeek_split[ 1 ].equals( "1" ) )
							tue_TV.setTextColor( getResources().getColor( R.color.green ) );
						else
							tue_TV.setTextColor( Color.LTGRAY );
						if ( daysOfWeek_split[ 2 ].equals( "1" ) )
							wed_TV.setTextColor( getResources().getColor( R.color.green ) );
						else
							wed_TV.setTextColor( Color.LTGRAY );
						if ( daysOfWeek_split[ 3 ].equals( "1" ) )
							thu_TV.setTextColor( getResources().getColor( R.color.green ) );
						else
							thu_TV.setTextColor( Color.LTGRAY );
						if ( daysOfWeek_split[ 4 ].equals( "1" ) )
							fri_TV.setTextColor( getResources().getColor( R.color.green ) );
						else
							fri_TV.setTextColor( Color.LTGRAY );
						if ( daysOfWeek_split[ 5 ].equals( "1" ) )
							sat_TV.setTextColor( getResources().getColor( R.color.green ) );
						else
							sat_TV.setTextColor( Color.LTGRAY );
						if ( daysOfWeek_split[ 6 ].equals( "1" ) )
							sun_TV.setTextColor( getResources().getColor( R.color.green ) );
						else
							sun_TV.setTextColor( Color.LTGRAY );
						
						SimpleDateFormat sday = new SimpleDateFormat( "dd", java.util.Locale.US );
						SimpleDateFormat smon = new SimpleDateFormat( "MM", java.util.Locale.US );
						
						// The running date starts as today's device date, and the loops below move
						// it forward.
						int run_day = Integer.parseInt( sday.format( new Date() ) );
						int run_month = Integer.parseInt( smon.format( new Date() ) );
						// The calendar is built only to learn a month length. The stored month is
						// reduced by 1 because GregorianCalendar counts months from 0. An empty or
						// non-numeric preference throws NumberFormatException.
						Calendar c = new GregorianCalendar( Integer.parseInt( prefs.getString( "year", "" ) ), Integer.parseInt( prefs.getString( "month", "" ) ) - 1, Integer.parseInt( prefs.getString( "day", "" ) ) );
						// With the US locale, "E" gives "Mon" to "Sun". Any text not matched
						// below, which includes "Sun", maps to index 6.
						SimpleDateFormat sdf = new SimpleDateFormat( "E", java.util.Locale.US );
						String dayOfWeek = sdf.format( new Date() );
						
						// Length of the month held in preferences. It is the day limit for the
						// roll-over checks below.
						int max = c.getActualMaximum( Calendar.DAY_OF_MONTH );
						int first_index = 0;
						
						if ( dayOfWeek.equalsIgnoreCase( "Mon" ) )
							first_index = 0;
						else if ( dayOfWeek.equalsIgnoreCase( "Tue" ) )
							first_index = 1;
						else if ( dayOfWeek.equalsIgnoreCase( "Wed" ) )
							first_index = 2;
						else if ( dayOfWeek.equalsIgnoreCase( "Thu" ) )
							first_index = 3;
						else if ( dayOfWeek.equalsIgnoreCase( "Fri" ) )
							first_index = 4;
						else if ( dayOfWeek.equalsIgnoreCase( "Sat" ) )
							first_index = 5;
						else
							first_index = 6;
						
						// If the train does not run today, move the date forward to its next running day
						String runningday = daysOfWeek_split[ first_index ];
						// Today is a non-running day. Each day checked adds 1 to run_day,
						// including the running day found. Example: today Wednesday (index 2) with
						// flags "1000100": Thursday is "0" and adds 1, Friday is "1" and adds 1,
						// so the date moves 2 days ahead.
						if ( runningday.equalsIgnoreCase( "0" ) ) {
							boolean nxt_wk = false;
							// Checks the rest of this week, up to Sunday. A day past max becomes
							// day 1 of the next month.
							for ( int i = first_index + 1; i <= 6; i++ ) {
								System.out.println( "1st for:::::::::::::::::::" + dayOfWeek );
								String run_date_in = daysOfWeek_split[ i ];
								if ( run_date_in.equalsIgnoreCase( "1" ) ) {
									run_day = run_day + 1;
									if ( run_day > max ) {
										run_day = 1;
										run_month = run_month + 1;
									}
									nxt_wk = true;
									break;
								} else {
									run_day = run_day + 1;
									if ( run_day > max ) {
										run_day = 1;
										run_month = run_month + 1;
									}
								}
							}
							// No running day was found before Sunday, so the walk continues from
							// Monday up to the day before today. If every flag is "0", the two
							// loops together add 6 days.
							if ( !nxt_wk ) {
								for ( int i = 0; i < first_index; i++ ) {
									String run_date_in = daysOfWeek_split[ i ];
									if ( run_date_in.equalsIgnoreCase( "1" ) ) {
										run_day = run_day + 1;
										if ( run_day > max ) {
											run_day = 1;
											run_month = run_month + 1;
										}
										break;
									} else {
										run_day = run_day + 1;
										if ( run_day > max ) {
											run_day = 1;
											run_month = run_month + 1;
										}
									}
								}
							}
						} else {
							// The train runs today, so today's day and month are used as they are.
							run_day = Integer.parseInt( sday.format( new Date() ) );
							run_month = Integer.parseInt( smon.format( new Date() ) );
						}
						
						// Past December the date moves into January of the next year.
						String year = prefs.getString( "year", "2018" );
						// A month that rolled past 12 becomes 1, and the stored year goes up by
						// one. A non-numeric stored year throws here.
						if ( run_month > 12 ) {
							run_month = 1;
							year = String.valueOf( Integer.parseInt( year ) + 1 );
						}
						// Day and month are zero-padded to two digits. Day 9, month 11 and year Y
						// give "09-11-Y".
						if ( run_day < 10 )
							train_running_date = "0" + String.valueOf( run_day );
						else
							train_running_date = String.valueOf( run_day );
						
						if ( run_month < 10 )
							train_running_date = train_running_date + "-" + "0" + String.valueOf( run_month );
						else
							train_running_date = train_running_date + "-" + String.valueOf( run_month );
						
						train_running_date = train_running_date + "-" + year; // 03-02-2016
						dep_TV.setText( departure );
						arr_TV.setText( arrival );
						dep_code_TV.setText( dstcode );
						arr_code_TV.setText( srccode );
						
						// Because && binds tighter than ||, the row is hidden exactly when the
						// fare list is empty. The remaining checks can never change the result.
						if ( fares.size() == 0 || fares == null || fares.isEmpty() && avgSpeed.equals( "" ) && distance.equals( "" ) && traveltime.equals( "" ) && pantry.equals( "" ) )
							dtsLL.setVisibility( View.INVISIBLE );
						
						boolean fare_right = true, segment_flag = true;
						
						// This source lists fares at fixed positions; otherwise fares follow the order of the running classes
						if ( prefs.getString( "link_search_train", "" ).contains( "api.indianrails.in" ) && fares.size() > 0 ) {
							// This path needs at least eight fares. A shorter list throws
							// IndexOutOfBoundsException, which the outer catch handles.
							str_fare_1A = fares.get( 0 );
							str_fare_2A = fares.get( 1 );
							str_fare_3a = fares.get( 2 );
							str_fare_3e = fares.get( 7 );
							str_fare_cc = fares.get( 3 );
							str_fare_fc = fares.get( 4 );
							str_fare_sl = fares.get( 5 );
							str_fare_2s = fares.get( 6 );
							fare_right = false;
						}
						
						// i counts how many fares have been taken when fares are assigned in
						// running-class order.
						int i = 0;
						final ArrayList<String> class_array = new ArrayList<String>();
						
						// Class flags by index: 0 is 1A, 1 is 2A, 2 is 3A, 3 is CC, 4 is FC, 5 is
						// SL, 6 is 2S and 7 is 3E. A classes string shorter than eight characters
						// throws. Example: "01000100" with fares ["1200","450"] gives 2A = 1200
						// and SL = 450.
						if ( class_split[ 0 ].equals( "1" ) ) {
							seg_1a.setVisibility( View.VISIBLE );
							if ( fare_right ) {
								str_fare_1A = fares.get( i );
								i++;
							}
							// The first running class in index order is checked, drawn in white
							// and has its fare shown. Later classes are drawn in dark gray.
							if ( segment_flag ) {
								seg_1a.setChecked( true );
								segment_flag = false;
								seg_1a.setTextColor( Color.WHITE );
								fare_txt.setText( str_fare_1A );
							} else
								seg_1a.setTextColor( Color.DKGRAY );
							// class_array collects the running class labels in flag order, which
							// becomes the tab order in loadPagers.
							class_array.add( "1A" );
						} else
							seg_1a.setVisibility( View.GONE );
						
						if ( class_split[ 1 ].equals( "1" ) ) {
							seg_2a.setVisibility( View.VISIBLE );
							if ( fare_right ) {
								str_fare_2A = fares.get( i );
								i++;
							}
							if ( segment_flag ) {
								seg_2a.setChecked( true );
								segment_flag = false;
								seg_2a.setTextColor( Color.WHITE );
								fare_txt.setText( str_fare_2A );
							} else
								seg_2a.setTextColor( Color.DKGRAY );
							class_array.add( "2A" );
						} else
							seg_2a.setVisibility( View.GONE );
						
						if ( class_split[ 2 ].equals( "1" ) ) {
							seg_3a.setVisibility( View.VISIBLE );
							if ( fare_right ) {
								str_fare_3a = fares.get( i );
								i++;
							}
							if ( segment_flag ) {
								seg_3a.setChecked( true );
								segment_flag = false;
								seg_3a.setTextColor( Color.WHITE );
								fare_txt.setText( str_fare_3a );
							} else
								seg_3a.setTextColor( Color.DKGRAY );
							
							class_array.add( "3A" );
						} else
							seg_3a.setVisibility( View.GONE );
						
						if ( class_split[ 3 ].equals( "1" ) ) {
							seg_cc.setVisibility( View.VISIBLE );
							if ( fare_right ) {
								str_fare_cc = fares.get( i );
								i++;
							}
							if ( segment_flag ) {
								seg_cc.setChecked( true );
								segment_flag = false;
								seg_cc.setTextColor( Color.WHITE );
								fare_txt.setText( str_fare_cc );
							} else
								seg_cc.setTextColor( Color.DKGRAY );
							class_array.add( "CC" );
						} else
							seg_cc.setVisibility( View.GONE );
						
						if ( class_split[ 4 ].equals( "1" ) ) {
							seg_fc.setVisibility( View.VISIBLE );
							if ( fare_right ) {
								str_fare_fc = fares.get( i );
								i++;
							}
							if ( segment_flag ) {
								seg_fc.setChecked( true );
								segment_flag = false;
								seg_fc.setTextColor( Color.WHITE );
								fare_txt.setText( str_fare_fc );
							} else
								seg_fc.setTextColor( Color.DKGRAY );
							class_array.add( "FC" );
						} else
							seg_fc.setVisibility( View.GONE );
						
						if ( class_split[ 5 ].equals( "1" ) ) {
							seg_sl.setVisibility( View.VISIBLE );
							if ( fare_right ) {
								str_fare_sl = fares.get( i );
								i++;
							}
							if ( segment_flag ) {
								seg_sl.setChecked( true );
								segment_flag = false;
								seg_sl.setTextColor( Color.WHITE );
								fare_txt.setText( str_fare_sl );
							} else
								seg_sl.setTextColor( Color.DKGRAY );
							class_array.add( "SL" );
						} else
							seg_sl.setVisibility( View.GONE );
						
						if ( class_split[ 6 ].equals( "1" ) ) {
							seg_2s.setVisibility( View.VISIBLE );
							if ( fare_right ) {
								str_fare_2s = fares.get( i );
								i++;
							}
							if ( segment_flag ) {
								seg_2s.setChecked( true );
								segment_flag = false;
								seg_2s.setTextColor( Color.WHITE );
								fare_txt.setText( str_fare_2s );
							} else
								seg_2s.setTextColor( Color.DKGRAY );
							class_array.add( "2S" );
						} else
							seg_2s.setVisibility( View.GONE );
						
						// 3E is checked last, so i is not advanced after its fare is taken.
						if ( class_split[ 7 ].equals( "1" ) ) {
							seg_3e.setVisibility( View.VISIBLE );
							if ( fare_right )
								str_fare_3e = fares.get( i );
							if ( segment_flag ) {
								seg_3e.setChecked( true );
								segment_flag = false;
								seg_3e.setTextColor( Color.WHITE );
								fare_txt.setText( str_fare_3e );
							} else
								seg_3e.setTextColor( Color.DKGRAY );
							class_array.add( "3E" );
						} else
							seg_3e.setVisibility( View.GONE );
						
						// segment_flag is still set only when no class runs, so fare_flag becomes
						// true exactly when at least one class button is shown.
						if ( segment_flag )
							fare_flag = false;
						else
							fare_flag = true;
						
						// Final copies are needed so the anonymous listener below can capture
						// these locals.
						final String mdy = train_running_date;
						final RadioButton final_seg_1a = seg_1a;
						final RadioButton final_seg_2a = seg_2a;
						final RadioButton final_seg_3a = seg_3a;
						final RadioButton final_seg_3e = seg_3e;
						final RadioButton final_seg_cc = seg_cc;
						final RadioButton final_seg_fc = seg_fc;
						final RadioButton final_seg_sl = seg_sl;
						final RadioButton final_seg_2s = seg_2s;
						
						// On each selection, the chosen class's fare replaces fare_txt and its
						// button turns white, while every other button turns dark gray.
						segment_classes.setOnCheckedChangeListener( new RadioGroup.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged( RadioGroup radioGroup, int selectedRadio ) {
								// Only the segmented class group is handled. The listener is
								// attached to no other group.
								if ( radioGroup == segment_classes ) {
									if ( selectedRadio == R.id.seg_1a ) {
										fare_txt.setText( str_fare_1A );
										final_seg_1a.setTextColor( Color.WHITE );
									} else
										final_seg_1a.setTextColor( Color.DKGRAY );
									if ( selectedRadio == R.id.seg_2a ) {
										fare_txt.setText( str_fare_2A );
										final_seg_2a.setTextColor( Color.WHITE );
									} else
										final_seg_2a.setTextColor( Color.DKGRAY );
									if ( selectedRadio == R.id.seg_3a ) {
										fare_txt.setText( str_fare_3a );
										final_seg_3a.setTextColor( Color.WHITE );
									} else
										final_seg_3a.setTextColor( Color.DKGRAY );
									if ( selectedRadio == R.id.seg_3e ) {
										fare_txt.setText( str_fare_3e );
										final_seg_3e.setTextColor( Color.WHITE );
									} else
										final_seg_3e.setTextColor( Color.DKGRAY );
									if ( selectedRadio == R.id.seg_cc ) {
										fare_txt.setText( str_fare_cc );
										final_seg_cc.setTextColor( Color.WHITE );
									} else
										final_seg_cc.setTextColor( Color.DKGRAY );
									if ( selectedRadio == R.id.seg_fc ) {
										fare_txt.setText( str_fare_fc );
										final_seg_fc.setTextColor( Color.WHITE );
									} else
										final_seg_fc.setTextColor( Color.DKGRAY );
									if ( selectedRadio == R.id.seg_sl ) {
										fare_txt.setText( str_fare_sl );
										final_seg_sl.setTextColor( Color.WHITE );
									} else
										final_seg_sl.setTextColor( Color.DKGRAY );
									if ( selectedRadio == R.id.seg_2s ) {
										fare_txt.setText( str_fare_2s );
										final_seg_2s.setTextColor( Color.WHITE );
									} else
										final_seg_2s.setTextColor( Color.DKGRAY );
								}
							}
						} );
						
						// The tabs and pager are built only after the class list and running date
						// are final.
						loadPagers( class_array, mdy );
					} else {
						// The reply parsed but no entry matched train_code, so only the refresh
						// icon is offered.
						refresh_img.setVisibility( View.VISIBLE );
						train_details.setVisibility( View.INVISIBLE );
						pager_ll.setVisibility( View.INVISIBLE );
					}
					
				} else {
					refresh_img.setVisibility( View.VISIBLE );
					train_details.setVisibility( View.INVISIBLE );
					pager_ll.setVisibility( View.INVISIBLE );
				}
				// Reached only when every step above succeeds. A throw skips this line and goes to
				// the catch, which hides the bar itself.
				progressBar.setVisibility( View.GONE );
			} catch ( Exception e ) {
				// A reply that cannot be shown leaves the refresh icon, as a failed load does.
				refresh_img.setVisibility( View.VISIBLE );
				train_details.setVisibility( View.INVISIBLE );
				pager_ll.setVisibility( View.INVISIBLE );
				progressBar.setVisibility( View.GONE );
			}
		}
	}
	
	/**
	 * Builds one tab per class label and links the tabs with a CustomViewPager whose adapter gets
	 * the classes, the date, the codes and the quota. With no classes, it only decides whether
	 * fare_ll_new is shown.
	 */
	private void loadPagers( ArrayList<String> class_array, final String mdy ) {
		if ( class_array.size() > 0 ) {
			final TabLayout tabLayout = ( TabLayout ) findViewById( R.id.tab_layout );
			for ( int i = 0; i < class_array.size(); i++ ) {
				// Tabs are added to whatever the TabLayout already holds, so the tab count passed
				// to the adapter includes any tabs from earlier calls.
				tabLayout.addTab( tabLayout.newTab().setText( class_array.get( i ) ) );
			}
			tabLayout.setTabGravity( TabLayout.GRAVITY_FILL );
			final ArrayList<String> final_class_array = class_array;
			quota_spinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected( AdapterView< ? > arg0, View arg1, int pos, long id ) {
					// Turns the spinner position into the quota value through the parallel values
					// array.
					quota = quota_values_string_array[ pos ];
					
					final CustomViewPager viewPager = ( CustomViewPager ) findViewById( R.id.pager );
					// A fresh adapter replaces the old one, so each quota change reloads every
					// class page.
					final PagerAdapter_FareEnquiry adapter = new PagerAdapter_FareEnquiry( getSupportFragmentManager(), tabLayout.getTabCount(), final_class_array, mdy, src_code, dst_code, train_code, quota );
					viewPager.setAdapter( adapter );
					viewPager.setOffscreenPageLimit( 0 );
					viewPager.setOnPageChangeListener( new CustomViewPager.OnPageChangeListener() {
						@Override
						public void onPageScrollStateChanged( int arg0 ) {
						}
						
						@Override
						public void onPageScrolled( int arg0, float arg1, int arg2 ) {
						}
						
						@Override
						public void onPageSelected( int currentPosition ) {
							// Paging and tab selection drive each other: a page change selects its
							// tab, and a tab selection moves the pager.
							tabLayout.getTabAt( currentPosition ).select();
						}
					} );
					tabLayout.setOnTabSelectedListener( new TabLayout.OnTabSelectedListener() {
						
						@Override
						public void onTabSelected( TabLayout.Tab tab ) {
							viewPager.setCurrentItem( tab.getPosition() );
						}
						
						@Override
						public void onTabUnselected( TabLayout.Tab tab ) {
						}
						
						@Override
						public void onTabReselected( TabLayout.Tab tab ) {
						}
					} );
					// After a quota change the view returns to the first class.
					tabLayout.getTabAt( 0 ).select();
				}
				
				@Override
				public void onNothingSelected( AdapterView< ? > arg0 ) {
				}
			} );
			// While build_pager_now is set, the pager is built immediately with the current quota
			// instead of waiting for a spinner event.
			if ( build_pager_now ) {
				final CustomViewPager viewPager = ( CustomViewPager ) findViewById( R.id.pager );
				final PagerAdapter_FareEnquiry adapter = new PagerAdapter_FareEnquiry( getSupportFragmentManager(), tabLayout.getTabCount(), class_array, mdy, src_code, dst_code, train_code, quota );
				viewPager.setAdapter( adapter );
				viewPager.setOffscreenPageLimit( 0 );
				viewPager.setOnPageChangeListener( new CustomViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrollStateChanged( int arg0 ) {
					}
					
					@Override
					public void onPageScrolled( int arg0, float arg1, int arg2 ) {
					}
					
					@Override
					public void onPageSelected( int currentPosition ) {
						tabLayout.getTabAt( currentPosition ).select();
					}
				} );
				tabLayout.setOnTabSelectedListener( new TabLayout.OnTabSelectedListener() {
					
					@Override
					public void onTabSelected( TabLayout.Tab tab ) {
						viewPager.setCurrentItem( tab.getPosition() );
					}
					
					@Override
					public void onTabUnselected( TabLayout.Tab tab ) {
					}
					
					@Override
					public void onTabReselected( TabLayout.Tab tab ) {
					}
				} );
			}
			// The pager replaces the single fare area whenever at least one class exists.
			pager_ll.setVisibility( View.VISIBLE );
			fare_ll_new.setVisibility( View.GONE );
		} else {
			// With no classes the pager stays hidden, and fare_ll_new is shown only if fare_flag
			// is set.
			pager_ll.setVisibility( View.INVISIBLE );
			if ( fare_flag ) {
				fare_ll_new.setVisibility( View.VISIBLE );
			}
		}
	}
	
	/**
	 * Shows fare_ll_new only when fare_flag and the given flag are both true. Any other
	 * combination hides it.
	 */
	public void fareLL_visiblity( boolean flag ) {
		if ( !fare_flag ) {
			fare_ll_new.setVisibility( View.GONE );
		} else if ( !flag ) {
			fare_ll_new.setVisibility( View.GONE );
		} else
			fare_ll_new.setVisibility( View.VISIBLE );
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	/**
	 * The toolbar's up arrow closes this screen. Other menu items go to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		int id = item.getItemId();
		
		if ( id == android.R.id.home ) {
			finish();
			return true;
		}
		
		return super.onOptionsItemSelected( item );
	}
}
