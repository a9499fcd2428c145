/*
 * Reports screen views and events to Google Analytics through one static tracker. Whichever method
 * runs first creates the tracker from its context, and both then reuse it. Each hit is built and
 * sent while holding the tracker's monitor, and events always carry the value 1.
 */
package com.solrinix.tv.kral;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsManager {

    private static Tracker tracker = null;
	private static final String trackerId = "UA-0000000-0";
	


	public static void sendScreenView(Context context, String viewName)
	{
        if(tracker == null) {
            tracker = GoogleAnalytics.getInstance(context).newTracker(trackerId);
        }

        synchronized (tracker) {

            // The screen name is set first because the view hit takes it from the tracker.
            tracker.setScreenName(viewName);
            tracker.send(new HitBuilders.AppViewBuilder().build());
        }
	}

    public static void sendScreenEvent(Context context, String category, String action, String label)
	{
        if(tracker == null) {
            tracker = GoogleAnalytics.getInstance(context).newTracker(trackerId);
        }
		synchronized (tracker) {
			tracker.send(new HitBuilders.EventBuilder()
			  .setCategory(category)
			  .setAction(action)
			  .setLabel(label)
			  .setValue(1)
			  .build());
	    }
	}
}
