/*
 * Builds the screen of online features. It inflates the light layout, loads a banner ad, starts a
 * pulse animation on five rating stars, and wires each feature tile to start its own activity.
 * Most tiles show the interstitial after starting their activity, but only if it has finished
 * loading, and then build and load a new one for the next tap. All tiles share one interstitial
 * field, and onResume also rebuilds it, so a tap uses whichever instance onResume or the last
 * shown ad created. onAttach sets the context field and onDetach clears it; the view setup and
 * every click handler read it.
 */
package com.fensabex.railways.whereismytrain.Fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.fensabex.railways.whereismytrain.CoachLocator;
import com.fensabex.railways.whereismytrain.FareEnquiry;
import com.fensabex.railways.whereismytrain.FindTrain;
import com.fensabex.railways.whereismytrain.LiveStatus;
import com.fensabex.railways.whereismytrain.PlatformEnquiry;
import com.fensabex.railways.whereismytrain.PnrStatus;
import com.fensabex.railways.whereismytrain.R;
import com.fensabex.railways.whereismytrain.BookTicketResult;
import com.fensabex.railways.whereismytrain.RouteSchedule;
import com.fensabex.railways.whereismytrain.SearchTrain;
import com.fensabex.railways.whereismytrain.SeatAvailablity;
import com.fensabex.railways.whereismytrain.StationStatus;
import com.fensabex.railways.whereismytrain.ToastAdListener;

public class FragmentLive extends Fragment {
    /**
     * Tile views are looked up in onCreateView and each gets its own click listener; fields never
     * looked up there keep their default null.
     */
    LinearLayout ll_seatavailability, ll_livestatus, ll_timetable, ll_seatmap, ll_pnrstatus,
            ll_setalarm, ll_fareenquiry, ll_clean, ll_stationstatus, ll_nearest_station,
            ll_routeschedule, ads_ll, ll_rateus, ll_railwayhelpline, ll_trainrescheduled, ll_traincancelled,
            ll_traindiverted, booktcket, ll_platformlocator, search_train_ll, ll_coachlocator, ll_searchtrains;
    /**
     * One Intent field is shared by the click handlers, and each handler overwrites it just before
     * startActivity, so no extras carry over from one tap to the next.
     */
    Intent i;
    /**
     * Holds the host context from onAttach and is null after onDetach. Ad creation, resource
     * lookups and every Intent here depend on it, so these must run while the fragment is
     * attached.
     */
    Context context;
    RecyclerView horizontal_recycler_view;
    FrameLayout cardView2;
    private static String ACTION = "CLICK";
    private static String CATEGORY = "Indian Railways";
    public static String name;
    InterstitialAd interstitialAds;
    private SharedPreferences prefs;
    private AdView mAdView;
    /**
     * Set to true once the banner request goes out in onCreateView, and set back to false in
     * onDestroy.
     */
    boolean bannerRequested;

    /**
     * Takes no arguments and puts no bundle on the fragment; the screen is built entirely from
     * layout resources.
     */
    public static FragmentLive newInstance() {
        FragmentLive fragmentLive = new FragmentLive();
        return fragmentLive;
    }

    public void onDestroy() {
        bannerRequested = false;
        super.onDestroy();
    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }

    /**
     * Builds and starts loading a new interstitial on every resume. Because onResume runs after
     * onCreateView, this replaces the instance made there, so the ToastAdListener is not attached
     * to the instance that the tiles then use. Returning from any launched activity also lands
     * here and provides a fresh ad.
     */
    @Override
    public void onResume() {
        super.onResume();
        interstitialAds = new InterstitialAd(context);
        interstitialAds.setAdUnitId(getResources().getString(R.string.inter));
        interstitialAds.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored so that onCreateView and the click handlers, which run later, can reach the host.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;

        // Uses the same preferences file and theme key that the offline screen reads. This screen
        // always inflates the light layout, whatever the stored value is.
        prefs = context.getSharedPreferences("com.fensabex.railways.indianrailway.whereismytrain", Context.MODE_PRIVATE);
        prefs.getString("theme", "light");

        view = inflater.inflate(R.layout.fragment_live_light, container, false);

        // The banner request goes out as soon as the view exists and does not wait for the tiles
        // to be wired.
        mAdView = (AdView) view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
        bannerRequested = true;

        ImageView rate1 = (ImageView) view.findViewById(R.id.rate1);
        ImageView rate2 = (ImageView) view.findViewById(R.id.rate2);
        ImageView rate3 = (ImageView) view.findViewById(R.id.rate3);
        ImageView rate4 = (ImageView) view.findViewById(R.id.rate4);
        ImageView rate5 = (ImageView) view.findViewById(R.id.rate5);

        // Each star gets its own Animation object loaded from the same pulse resource. Any
        // exception, such as a null star view, is swallowed, so the tiles below are still wired.
        try {
            rate1.startAnimation(AnimationUtils.loadAnimation(context, R.anim.pulse));
            rate2.startAnimation(AnimationUtils.loadAnimation(context, R.anim.pulse));
            rate3.startAnimation(AnimationUtils.loadAnimation(context, R.anim.pulse));
            rate4.startAnimation(AnimationUtils.loadAnimation(context, R.anim.pulse));
            rate5.startAnimation(AnimationUtils.loadAnimation(context, R.anim.pulse));
        } catch (Exception e) {

        }
        // First interstitial for this view, and the only one given a listener. onResume builds a
        // new instance without one.
        interstitialAds = new InterstitialAd(context);
        interstitialAds.setAdUnitId(getResources().getString(R.string.inter));
        interstitialAds.loadAd(new AdRequest.Builder()
                .build());
        interstitialAds.setAdListener(new ToastAdListener(context) {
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

        // The search tile starts SearchTrain and skips the interstitial step.
        search_train_ll = (LinearLayout) view.findViewById(R.id.search_train_ll);
        search_train_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                i = new Intent(context, SearchTrain.class);
                startActivity(i);
            }
        });

        // initializes the resource for route schedule
        ll_timetable = (LinearLayout) view.findViewById(R.id.ll_timetable);
        // Route schedule tile: start the page first, then check for an ad.
        ll_timetable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                i = new Intent(context, RouteSchedule.class);
                startActivity(i);
                // The ad shows only if its load has completed. Otherwise the tap just opens the
                // page and the pending load keeps running for a later tap. Once an interstitial
                // has been shown it cannot be shown again, so a new instance is built and loaded
                // in its place.
                if (interstitialAds.isLoaded()) {
                    interstitialAds.show();
                    interstitialAds = new InterstitialAd(context);
                    interstitialAds.setAdUnitId(getResources().getString(R.string.inter));
                    interstitialAds.loadAd(new AdRequest.Builder()
                            .build());
                }

            }
        });

        // initializes the resource for live status
        ll_livestatus = (LinearLayout) view.findViewById(R.id.ll_livestatus);
        ll_livestatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                i = new Intent(context, LiveStatus.class);
                startActivity(i);
                // Same show-then-replace step as the timetable tile. Without the rebuild, later
                // taps would keep finding an instance that has already been shown.
                if (interstitialAds.isLoaded()) {
                    interstitialAds.show();
                    interstitialAds = new InterstitialAd(context);
                    interstitialAds.setAdUnitId(getResources().getString(R.string.inter));
                    interstitialAds.loadAd(new AdRequest.Builder()
                            .build());
                }
            }
        });

        // initializes the resource for pnr status
        ll_pnrstatus = (LinearLayout) view.findViewById(R.id.ll_pnrstatus);
        ll_pnrstatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                i = new Intent(context, PnrStatus.class);
                startActivity(i);
                // The new instance replaces the field that every other tile reads, so a single ad
                // shown here affects what all tiles find next.
                if (interstitialAds.isLoaded()) {
                    interstitialAds.show();
                    interstitialAds = new InterstitialAd(context);
                    interstitialAds.setAdUnitId(getResources().getString(R.string.inter));
                    interstitialAds.loadAd(new AdRequest.Builder()
                            .build());
                }

            }
        });


        ll_fareenquiry = (LinearLayout) view.findViewById(R.id.ll_fareenquiry);
        ll_fareenquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                i = new Intent(context, FareEnquiry.class);
                // Passes from_class as an empty string; the seat availability tile sends the same
                // extra.
                i.putExtra("from_class", "");
                startActivity(i);
                if (interstitialAds.isLoaded()) {
                    interstitialAds.show();
                    interstitialAds = new InterstitialAd(context);
                    interstitialAds.setAdUnitId(getResources().getString(R.string.inter));
                    interstitialAds.loadAd(new AdRequest.Builder()
                            .build());
                }

            }
        });

        // initializes the resource for trains between stations
        ll_searchtrains = (LinearLayout) view.findViewById(R.id.ll_searchtrains);
        ll_searchtrains.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                i = new Intent(context, FindTrain.class);
                startActivity(i);
                // If the ad is not loaded, nothing is rebuilt and the current instance keeps
                // loading.
                if (interstitialAds.isLoaded()) {
                    interstitialAds.show();
                    interstitialAds = new InterstitialAd(context);
                    interstitialAds.setAdUnitId(getResources().getString(R.string.inter));
                    interstitialAds.loadAd(new AdRequest.Builder()
                            .build());
                }

            }
        });


        // initializes the resource for seat availability
        ll_seatavailability = (LinearLayout) view.findViewById(R.id.ll_seatavailability);
        ll_seatavailability.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                i = new Intent(context, SeatAvailablity.class);
                // Sends the same empty from_class extra as the fare enquiry tile.
                i.putExtra("from_class", "");
                startActivity(i);
                if (interstitialAds.isLoaded()) {
                    interstitialAds.show();
                    interstitialAds = new InterstitialAd(context);
                    interstitialAds.setAdUnitId(getResources().getString(R.string.inter));
                    interstitialAds.loadAd(new AdRequest.Builder()
                            .build());
                }

            }
        });

        // initializes the resource for station status
        ll_stationstatus = (LinearLayout) view.findViewById(R.id.ll_stationstatus);
        ll_stationstatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                i = new Intent(context, StationStatus.class);
                startActivity(i);
                // The station status tile follows the same order: start the page, then show and
                // replace the ad if it is ready.
                if (interstitialAds.isLoaded()) {
                    interstitialAds.show();
                    interstitialAds = new InterstitialAd(context);
                    interstitialAds.setAdUnitId(getResources().getString(R.string.inter));
                    interstitialAds.loadAd(new AdRequest.Builder()
                            .build());
                }

            }
        });

        // initializes the resource for platform locator
        ll_platformlocator = (LinearLayout) view.findViewById(R.id.ll_platformlocator);
        ll_platformlocator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                i = new Intent(context, PlatformEnquiry.class);
                startActivity(i);
                // The platform tile uses the same check and replacement, so ads across all tiles
                // come from one instance at a time.
                if (interstitialAds.isLoaded()) {
                    interstitialAds.show();
                    interstitialAds = new InterstitialAd(context);
                    interstitialAds.setAdUnitId(getResources().getString(R.string.inter));
                    interstitialAds.loadAd(new AdRequest.Builder()
                            .build());
                }
            }
        });

        // initializes the resource for coach locator
        ll_coachlocator = (LinearLayout) view.findViewById(R.id.ll_coachlocator);
        ll_coachlocator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                i = new Intent(context, CoachLocator.class);
                startActivity(i);
                // The coach locator tile repeats the shared interstitial step.
                if (interstitialAds.isLoaded()) {
                    interstitialAds.show();
                    interstitialAds = new InterstitialAd(context);
                    interstitialAds.setAdUnitId(getResources().getString(R.string.inter));
                    interstitialAds.loadAd(new AdRequest.Builder()
                            .build());
                }

            }
        });

        // The booking tile starts BookTicketResult with a new Intent instead of the shared field,
        // and never shows the interstitial.
        booktcket = (LinearLayout) view.findViewById(R.id.booktcket);
        booktcket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, BookTicketResult.class));
            }
        });

        return view;
    }

    /**
     * Returns true when there is an active network that is connected or connecting. When no
     * network is active, getActiveNetworkInfo gives null and the result is false. It reads the
     * stored context, so it only works between onAttach and onDetach.
     */
    protected boolean isOnline() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            return true;
        } else {
            return false;
        }
    }

}
