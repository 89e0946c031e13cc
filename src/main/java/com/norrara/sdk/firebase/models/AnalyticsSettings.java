/*
 * Holds the tracker identifiers and their sampling values, with Gson names for serialization, and
 * marks itself as cacheable. setFromFireBase copies them from a database map, overwriting every
 * field, including with null where a string key is missing.
 */
package com.norrara.sdk.firebase.models;

import com.norrara.sdk.config.Cachable;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class AnalyticsSettings implements Cachable {
    @SerializedName("global_tracker")
    private String global_tracker;
    @SerializedName("global_tracker_sampling")
    private int global_tracker_sampling;
    @SerializedName("global_tracker_debug")
    private String global_tracker_debug;
    @SerializedName("global_tracker_debug_sampling")
    private int global_tracker_debug_sampling;

    public String getGlobal_tracker() {
        return global_tracker;
    }

    public void setGlobal_tracker(String global_tracker) {
        this.global_tracker = global_tracker;
    }

    public int getGlobal_tracker_sampling() {
        return global_tracker_sampling;
    }

    public void setGlobal_tracker_sampling(int global_tracker_sampling) {
        this.global_tracker_sampling = global_tracker_sampling;
    }

    public String getGlobal_tracker_debug() {
        return global_tracker_debug;
    }

    public void setGlobal_tracker_debug(String global_tracker_debug) {
        this.global_tracker_debug = global_tracker_debug;
    }

    public int getGlobal_tracker_debug_sampling() {
        return global_tracker_debug_sampling;
    }

    public void setGlobal_tracker_debug_sampling(int global_tracker_debug_sampling) {
        this.global_tracker_debug_sampling = global_tracker_debug_sampling;
    }

    @Override
    public boolean shouldBeCached() {
        return true;
    }

    /**
     * Unlike the AppSettings setters, this copies values unconditionally, so absent string keys
     * overwrite existing values with null.
     */
    public static void setFromFireBase(AnalyticsSettings settings, HashMap map){
        settings.setGlobal_tracker((String) map.get("global_tracker"));
        // The sampling values must be stored as whole numbers: the cast expects Long, so a missing
        // key throws NullPointerException and a Double such as 12.5 fails the cast; a value of 25
        // becomes 25.
        settings.setGlobal_tracker_sampling(((Long)map.get("global_tracker_sampling")).intValue());
        settings.setGlobal_tracker_debug((String) map.get("global_tracker_debug"));
        settings.setGlobal_tracker_debug_sampling(((Long)map.get("global_tracker_debug_sampling")).intValue());
    }
}
