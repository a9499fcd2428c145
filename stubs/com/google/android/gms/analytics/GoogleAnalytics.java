/*
 * Stand-in for Google Analytics (com.google.android.gms.analytics), which no registry here serves.
 * There is no analytics server: each tracker writes its hits to the Android log.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    /**
     * The context goes unused here, while the library's getInstance builds its instance from the
     * application context.
     */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
