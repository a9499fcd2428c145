/*
 * Stand-in for Google Analytics' Tracker. It keeps the screen name and sends each hit by writing
 * it, with its fields, to the Android log under the tag "GoogleAnalytics".
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class Tracker {

    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new LinkedHashMap<String, String>(params);
        if (screenName != null) {
            hit.put("screen", screenName);
        }
        // The library queues hits and dispatches them to its servers, but here each hit is only
        // logged, at once.
        Log.i("GoogleAnalytics", trackingId + " " + hit);
    }
}
