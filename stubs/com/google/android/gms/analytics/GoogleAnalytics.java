/*
 * Stand-in for the Google Analytics v4 client, which no registry here serves: it hands out
 * trackers, and each tracker builds its hits for real; the collection server can't be had, so a
 * sent hit is dispatched as one log line (tag "GAv4").
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * Hits are dispatched when sent, so no period applies.
     */
    public void setLocalDispatchPeriod(int seconds) {
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
