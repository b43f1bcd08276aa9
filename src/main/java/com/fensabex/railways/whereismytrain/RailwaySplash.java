/*
 * Shows a full-screen splash, rewrites a fixed set of link and header strings into a private
 * preferences file, and starts the BackgroundData service. A background thread then waits three
 * seconds. Unless back was pressed in the meantime, it applies the saved language and opens
 * MainActivity. The splash finishes in every case.
 */
package com.fensabex.railways.whereismytrain;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import java.util.Locale;

public class RailwaySplash extends Activity {

	private SharedPreferences prefs;
	private Configuration config;
	/**
	 * Written on the UI thread by onBackPressed and read by the splash thread, which uses it to
	 * skip opening MainActivity.
	 */
	private boolean isBackPressed = false;

	 @Override
	 public void onAttachedToWindow() {

	        super.onAttachedToWindow();
	        // Asks for a 32-bit RGBA surface for this window.
	        getWindow().setFormat(PixelFormat.RGBA_8888);
	 }

	 @Override
	 public void onBackPressed() {
	        isBackPressed = true;
	        super.onBackPressed();
	 }
 
	    /** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	       super.onCreate(savedInstanceState);
	       
		// Window features must be requested before any content is set, so this has to stay ahead
		// of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
			WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(R.layout.splash);
			// Every launch overwrites these keys with the values below, so any value stored
			// earlier under the same key does not survive a restart. Each commit writes
			// synchronously.
			prefs = getSharedPreferences("com.fensabex.railways.indianrailway.whereismytrain", Context.MODE_PRIVATE);
			prefs.edit().putString("link_search_train", "http://findtrains.example/api/findtrains").commit();
			prefs.edit().putString("link_livestatus", "http://runningstatus.in/status/").commit();
			prefs.edit().putString("link_newlivestatus", "https://api.indianrails.in/v1/newlivestatus").commit();
			prefs.edit().putString("link_seat_avail", "https://api.indianrails.in/v1/seat").commit();
			prefs.edit().putString("link_timetable", "https://api.indianrails.in/v1/newtrainschedule").commit();
			prefs.edit().putString("link_pnr", "https://www.trainspnrstatus.com/pnrformcheck.php").commit();
			prefs.edit().putString("link_fare", "https://api.indianrails.in/v1/fare").commit();
			prefs.edit().putString("link_station", "https://enquiry.indianrail.gov.in/mntes/q?opt=LiveStation&subOpt=show").commit();
			prefs.edit().putString("link_coach", "https://api.indianrails.in/v1/newtrainschedule").commit();
			prefs.edit().putString("link_platform", "https://api.indianrails.in/v1/newtrainschedule").commit();
			prefs.edit().putString("link_cancelled", "https://enquiry.indianrail.gov.in/mntes/q?opt=MainMenu&subOpt=excep&excpType=EC").commit();
			prefs.edit().putString("link_partially", "https://enquiry.indianrail.gov.in/mntes/q?opt=ExcpTrains&subOpt=show").commit();
			prefs.edit().putString("link_reshedule", "https://enquiry.indianrail.gov.in/mntes/q?opt=MainMenu&subOpt=excep&excpType=ER").commit();
			prefs.edit().putString("link_diverted", "https://enquiry.indianrail.gov.in/mntes/q?opt=MainMenu&subOpt=excep&excpType=ED").commit();
			prefs.edit().putString("auth_header", "YOUR_API_KEY::4.3.7").commit();
			// Started right away, before the three-second wait, so the service runs even if the
			// user leaves the splash early.
			startService(new Intent(this, BackgroundData.class));

		    // Captured once here and changed later on the splash thread, which updates the base
		    // context's resources in place.
		    config = getBaseContext().getResources().getConfiguration();


		Thread splashTread = new Thread() {
		@Override
		public void run() {
		    try {
		       // Fixed three-second delay. It is not cut short by back being pressed; back only
		       // stops MainActivity from opening once the wait ends.
		       sleep(3000);
		       if(!isBackPressed)
		       {
			       String key="lang";
			       // Falls back to "en" when no "lang" value is stored. A stored blank value skips
			       // the locale change and keeps the device default.
			       String localeCode= prefs.getString(key, "en");
			       if(!localeCode.trim().isEmpty()) {
					   Locale locale = new Locale(localeCode);
					   Locale.setDefault(locale);
					   config.locale = locale;
					   RailwaySplash.this.getBaseContext().getResources().updateConfiguration(config, RailwaySplash.this.getBaseContext().getResources().getDisplayMetrics());
			       }
			       Intent i = new Intent(getApplicationContext(), MainActivity.class);
			       startActivity(i);
			       overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);		      
		       }
		    } catch (Exception e) {
		       e.printStackTrace();
		    } finally {
		       // Runs after a normal start, a back press or an exception, so the splash never
		       // stays on the back stack.
		       finish();
		    }
	      }    
        };
        splashTread.start();
    }

}
