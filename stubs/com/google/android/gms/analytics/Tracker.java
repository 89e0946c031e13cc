/*
 * Stand-in for the Google Analytics v4 tracker (see GoogleAnalytics): a hit is the tracker's own
 * parameters with the hit's parameters over them, as Measurement Protocol parameters.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {
    private static final String LOG_TAG = "GAv4";

    private final Map<String, String> params = new TreeMap<>();

    Tracker(String trackingId) {
        params.put("&tid", trackingId);
    }

    public void set(String key, String value) {
        params.put(key, value);
    }

    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    public void setSampleRate(double sampleRate) {
        set("&sf", Double.toString(sampleRate));
    }

    /**
     * Sessions are the hits' own (see HitBuilders.setNewSession); no timeout ends one here.
     */
    public void setSessionTimeout(long sessionTimeout) {
    }

    /**
     * No uncaught exception is reported by the stand-in.
     */
    public void enableExceptionReporting(boolean enable) {
    }

    public void send(Map<String, String> hit) {
        Map<String, String> all = new TreeMap<>(params);
        all.putAll(hit);
        Log.i(LOG_TAG, "Dispatching hit: " + all);
    }
}
