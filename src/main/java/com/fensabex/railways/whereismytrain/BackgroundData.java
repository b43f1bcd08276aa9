/*
 * Fetches a remote JSON list of service links in the background and saves them into the app's
 * private shared preferences, under the file name the activities read from. onHandleIntent only
 * queues an asynchronous GET; the response listener then parses the first object of the "link"
 * array and copies each link value that contains "http" into its own preference key. The
 * auth_header value is stored last and without that check. A parse error or a missing key ends the
 * copying at that point, so earlier keys stay written and later ones keep their old values.
 */
package com.fensabex.railways.whereismytrain;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BackgroundData extends IntentService {
    private static final String TAG = "GetLink";


    /**
     * The name passed to IntentService is used as the name of its worker thread.
     */
    public BackgroundData() {
        super(BackgroundData.class.getName());
    }
    @Override
    protected void onHandleIntent(Intent intent) {
        final SharedPreferences prefs=getApplicationContext().getSharedPreferences("com.fensabex.railways.indianrailway.whereismytrain", Activity.MODE_PRIVATE);
        AndroidNetworking.get("https://links.example/indian_railway/link.json")
                .setPriority(Priority.IMMEDIATE)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {

                        // vals is never filled or read in this listener.
                        ArrayList<String> vals=new ArrayList<String>();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray jsonArray = jsonObject.getJSONArray("link");
                            // Only element 0 of the "link" array is used; an empty or missing
                            // array throws here, and nothing gets stored.
                            jsonObject = jsonArray.getJSONObject(0);
                            // Each link is stored only if it contains "http" anywhere, so a
                            // placeholder such as "none" leaves the previously saved link in
                            // place. getString throws when a key is absent, which skips every key
                            // after it in this sequence.
                            if(jsonObject.getString("link_search_train").contains("http"))
                            {
                                // commit() writes synchronously, one edit per key, so each
                                // accepted link is persisted even if a later key fails.
                                prefs.edit().putString("link_search_train",jsonObject.getString("link_search_train")).commit();
                            }
                            if(jsonObject.getString("link_livestatus").contains("http"))
                            {
                                prefs.edit().putString("link_livestatus",jsonObject.getString("link_livestatus")).commit();
                            }
                            if(jsonObject.getString("link_seat_avail").contains("http"))
                            {
                                prefs.edit().putString("link_seat_avail",jsonObject.getString("link_seat_avail")).commit();
                            }
                            if(jsonObject.getString("link_timetable").contains("http"))
                            {
                                prefs.edit().putString("link_timetable",jsonObject.getString("link_timetable")).commit();
                            }
                            if(jsonObject.getString("link_pnr").contains("http"))
                            {
                                prefs.edit().putString("link_pnr",jsonObject.getString("link_pnr")).commit();
                            }

                            if(jsonObject.getString("link_fare").contains("http"))
                            {
                                prefs.edit().putString("link_fare",jsonObject.getString("link_fare")).commit();
                            }
                            if(jsonObject.getString("link_station").contains("http"))
                            {
                                prefs.edit().putString("link_station",jsonObject.getString("link_station")).commit();
                            }
                            if(jsonObject.getString("link_coach").contains("http"))
                            {
                                prefs.edit().putString("link_coach",jsonObject.getString("link_coach")).commit();
                            }
                            if(jsonObject.getString("link_platform").contains("http"))
                            {
                                prefs.edit().putString("link_platform",jsonObject.getString("link_platform")).commit();
                            }

                            if(jsonObject.getString("link_cancelled").contains("http"))
                            {
                                prefs.edit().putString("link_cancelled",jsonObject.getString("link_cancelled")).commit();
                            }

                            if(jsonObject.getString("link_reshedule").contains("http"))
                            {
                                prefs.edit().putString("link_reshedule",jsonObject.getString("link_reshedule")).commit();
                            }
                            if(jsonObject.getString("link_diverted").contains("http"))
                            {
                                prefs.edit().putString("link_diverted",jsonObject.getString("link_diverted")).commit();
                            }

                            if(jsonObject.getString("link_partially").contains("http"))
                            {
                                prefs.edit().putString("link_partially",jsonObject.getString("link_partially")).commit();
                            }



                            // auth_header is written unconditionally, but because it comes last, a
                            // missing auth_header costs nothing that was already saved above it.
                            prefs.edit().putString("auth_header",jsonObject.getString("auth_header")).commit();

                        }
                        catch(Exception e){

                        }
                    }
                    // Network failures are ignored, so the app keeps whatever links were stored by
                    // an earlier successful fetch.
                    @Override
                    public void onError(ANError error) {
                    }
                });


    }
}
