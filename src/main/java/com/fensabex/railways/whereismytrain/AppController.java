/*
 * Stores the application in a static field when it is created, initializes AndroidNetworking once
 * per process, and builds the shared Tracker lazily on its first request.
 */
package com.fensabex.railways.whereismytrain;

import android.app.Application;

import com.androidnetworking.AndroidNetworking;
import com.google.android.gms.analytics.Tracker;

/**
 * The application object: sets up the networking library and hands out one shared analytics
 * tracker.
 */
public class AppController extends Application {

    private static AppController mInstance;
    private static Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this assignment has run.
        mInstance = this;
        AndroidNetworking.initialize(getApplicationContext());
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public static synchronized Tracker tracker() {
        // Synchronized on the class, so concurrent first calls still create only one Tracker.
        if (mTracker == null)
            mTracker = new Tracker();
        return mTracker;
    }
}
