/*
 * Builds the screen of offline features. It picks the light or dark layout from the stored theme,
 * starts a pulse animation on five rating stars, and wires tiles that open the offline lookup
 * pages, the helpline page and the store listing. Each tap starts its activity. Every tile except
 * the rate tile then shows the shared interstitial if it has loaded, and every tile sends a click
 * event to the analytics tracker with its own label. The interstitial is created in onCreateView
 * and again in onResume, and is not replaced after being shown.
 */
package com.fensabex.railways.whereismytrain.Fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.fensabex.railways.whereismytrain.AppController;
import com.fensabex.railways.whereismytrain.Offline.Pages.TrainsAtStation;
import com.fensabex.railways.whereismytrain.Offline.Pages.TrainsBetweenStations;
import com.fensabex.railways.whereismytrain.Offline.Pages.TrainsTimeTable;
import com.fensabex.railways.whereismytrain.R;
import com.fensabex.railways.whereismytrain.RailwayHelpline;

public class FragmentOffline extends Fragment {
    private SharedPreferences prefs;
    Context context;
    RecyclerView horizontal_recycler_view;
    /**
     * Every analytics event sent by the click handlers uses this category and action; only the
     * label differs from tile to tile.
     */
    private static String ACTION = "CLICK";
    private static String CATEGORY = "Indian Railways";
    /**
     * Current interstitial: onCreateView and onResume assign it, and showInterstitial reads it.
     */
    InterstitialAd interstitialAds;
    public static FragmentOffline newInstance() {
        FragmentOffline fragmentOffline = new FragmentOffline();
        return fragmentOffline;
    }

    /**
     * Runs after onCreateView and also when the user returns from a launched page, so each return
     * loads a new ad that later taps can show.
     */
    @Override
    public void onResume() {
        super.onResume();
        interstitialAds = new InterstitialAd(context);
        interstitialAds.setAdUnitId(getResources().getString(R.string.inter));
        interstitialAds.loadAd(new AdRequest.Builder()
                .build());
    }

    /**
     * Shows the ad only when its load has finished and otherwise returns at once, so a tap never
     * waits for the ad. It does not reload, so after one show a new ad arrives only with the next
     * onResume.
     */
    public void showInterstitial() {
        if (interstitialAds.isLoaded()) {
            interstitialAds.show();
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.context = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        // If any exception is thrown while building the screen, the method returns null and the
        // fragment has no view.
        try {
            prefs = context.getSharedPreferences("com.fensabex.railways.indianrailway.whereismytrain", Context.MODE_PRIVATE);
            View view;
            // A missing key defaults to light, and any stored value other than light selects the
            // dark layout.
            String theme = prefs.getString("theme", "light");

            if (theme.equals("light"))
                view = inflater.inflate(R.layout.fragment_offline_light, container, false);
            else
                view = inflater.inflate(R.layout.fragment_offline_dark, container, false);

            ImageView rate1 = (ImageView) view.findViewById(R.id.rate1);
            ImageView rate2 = (ImageView) view.findViewById(R.id.rate2);
            ImageView rate3 = (ImageView) view.findViewById(R.id.rate3);
            ImageView rate4 = (ImageView) view.findViewById(R.id.rate4);
            ImageView rate5 = (ImageView) view.findViewById(R.id.rate5);

            // Each star loads its own pulse animation. Any exception here, such as a null star
            // view, is caught so that the tiles below are still wired.
            try {
                rate1.startAnimation(AnimationUtils.loadAnimation(context, R.anim.pulse));
                rate2.startAnimation(AnimationUtils.loadAnimation(context, R.anim.pulse));
                rate3.startAnimation(AnimationUtils.loadAnimation(context, R.anim.pulse));
                rate4.startAnimation(AnimationUtils.loadAnimation(context, R.anim.pulse));
                rate5.startAnimation(AnimationUtils.loadAnimation(context, R.anim.pulse));
            } catch (Exception e) {

            }

            // Turns on the AppCompat process-wide flag that lets vector drawables be used inside
            // other drawable resources in the inflated layout.
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
            interstitialAds = new InterstitialAd(context);
            interstitialAds.setAdUnitId(getResources().getString(R.string.inter));
            interstitialAds.loadAd(new AdRequest.Builder()
                    .build());

            //initialize the resource for station status
            LinearLayout station_status = (LinearLayout) view.findViewById(R.id.ll_station_status);
            station_status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The class_name extra passes this tile's display string from resources to the
                    // page being opened.
                    Intent i = new Intent(context, TrainsAtStation.class);
                    i.putExtra("class_name", getResources().getString(R.string.station_status));
                    startActivity(i);
                    // Order on each tile: start the page, show the ad if it has loaded, then send
                    // the analytics event.
                    showInterstitial();
                    //Google Analytics
                    Tracker mTracker = AppController.tracker();
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory(CATEGORY)
                            .setAction(ACTION)
                            .setLabel("Station Status (offline)")
                            .build());
                }
            });

            //initialize the resource for time table
            LinearLayout timetable = (LinearLayout) view.findViewById(R.id.ll_timetable);
            timetable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The timetable page receives the time table string as its class_name.
                    Intent i = new Intent(context, TrainsTimeTable.class);
                    i.putExtra("class_name", getResources().getString(R.string.time_table));
                    startActivity(i);
                    showInterstitial();
                    //Google Analytics
                    Tracker mTracker = AppController.tracker();
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory(CATEGORY)
                            .setAction(ACTION)
                            .setLabel("Time Table (offline)")
                            .build());
                }
            });

            //initialize the resource for search trains
            LinearLayout search_train = (LinearLayout) view.findViewById(R.id.ll_searchtrains);
            search_train.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(context, TrainsBetweenStations.class);
                    // The trains-between-stations page receives the search trains string as
                    // class_name.
                    i.putExtra("class_name", getResources().getString(R.string.search_trains));
                    startActivity(i);
                    showInterstitial();
                    //Google Analytics
                    Tracker mTracker = AppController.tracker();
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory(CATEGORY)
                            .setAction(ACTION)
                            .setLabel("Trains b/w Stations (offline)")
                            .build());
                }
            });

            LinearLayout helpline = (LinearLayout) view.findViewById(R.id.ll_helpline);
            helpline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(context, RailwayHelpline.class);
                    startActivity(i);
                    // The helpline tile sends no extra but follows the same ad-then-analytics
                    // order.
                    showInterstitial();
                    //Google Analytics
                    Tracker mTracker = AppController.tracker();
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory(CATEGORY)
                            .setAction(ACTION)
                            .setLabel("Helpline (offline)")
                            .build());
                }
            });

            //rate us
            LinearLayout rateus = (LinearLayout) view.findViewById(R.id.ll_rateus);
            rateus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The rate tile opens the store listing with ACTION_VIEW and, unlike the other
                    // tiles, shows no interstitial.
                    Uri uri = Uri.parse("http://play.google.com/store/apps/details?id=com.fensabex.railways.indianrailway.whereismytrain");
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    //Google Analytics
                    Tracker mTracker = AppController.tracker();
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory(CATEGORY)
                            .setAction(ACTION)
                            .setLabel("Rate Us (offline)")
                            .build());
                }
            });

            // Returned only when every lookup and listener above succeeded.
            return view;
        } catch (Exception ev) {
            return null;
        }
    }
}
