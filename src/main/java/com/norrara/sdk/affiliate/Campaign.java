/*
 * Holds the UTM parameters of the install campaign and whether its install has been tracked, as
 * one shared instance that is also persisted through CacheUtil under the class name. The receiver
 * builds a new campaign from a referrer; that campaign copies the known install flag, writes
 * itself to the cache and becomes the instance. Otherwise getInstance returns the instance, the
 * cached copy or a fresh all-"undefined" one. AnalyticsManager copies the values into its trackers
 * and calls trackInstall, which sets and persists the flag.
 */
package com.norrara.sdk.affiliate;

import android.content.Context;

import com.norrara.sdk.utils.CacheUtil;
import com.google.gson.annotations.SerializedName;

public class Campaign {
    /**
     * Values not supplied keep "undefined", so the getters return that instead of null; the
     * serialized names match the field names for the cache round trip.
     */
    @SerializedName("utm_id")
    private String utm_id = "undefined";
    @SerializedName("utm_content")
    private String utm_content = "undefined";
    @SerializedName("utm_source")
    private String utm_source = "undefined";
    @SerializedName("utm_term")
    private String utm_term = "undefined";
    @SerializedName("utm_campaign")
    private String utm_campaign = "undefined";
    @SerializedName("utm_medium")
    private String utm_medium = "undefined";
    @SerializedName("install_tracked")
    private boolean install_tracked = false;

    /**
     * Shared between the receiver and the trackers; the public constructor replaces it.
     */
    private static Campaign instance;

    public Campaign(Context context,
                    String utm_id, String utm_content, String utm_source,
                    String utm_term, String utm_campaign, String utm_medium) {
        super();

        // A null or empty value keeps the default: utm_id "" gives "undefined", while "abc" gives
        // "abc".
        this.utm_id = (utm_id == null || utm_id.equals("")) ? this.utm_id : utm_id;
        this.utm_campaign = (utm_campaign == null || utm_campaign.equals("")) ? this.utm_campaign : utm_campaign;
        this.utm_source = (utm_source == null || utm_source.equals("")) ? this.utm_source : utm_source;
        this.utm_term = (utm_term == null || utm_term.equals("")) ? this.utm_term : utm_term;
        this.utm_content = (utm_content == null || utm_content.equals("")) ? this.utm_content : utm_content;
        this.utm_medium = (utm_medium == null || utm_medium.equals("")) ? this.utm_medium : utm_medium;

        // Keeps the install flag of the campaign known so far, so a late referrer does not track
        // the install again, and replaces it as the one the trackers get.
        Campaign known = instance != null ? instance : getFromCache(context);
        this.install_tracked = known != null && known.install_tracked;

        // cache received parameters
        saveToCache(context);
        instance = this;
    }

    // this constructor is used to construct an empty object to avoid checking for null everywhere
    private Campaign(Context context) {
        // Persists the defaults so the next getInstance after a restart finds them in the cache.
        saveToCache(context);
    }

    public static Campaign getInstance(Context context) {
        if (instance == null) {
            Campaign fromCache = getFromCache(context);
            if (fromCache == null) {
                // new campaign object has been constructed (no params received)
                instance = new Campaign(context);
            } else {
                // restored cached campaign object
                instance = fromCache;
            }
        }
        return instance;
    }

    private static Campaign getFromCache(Context context) {
        CacheUtil cacheUtil = new CacheUtil(context);
        return cacheUtil.get(Campaign.class.getName(), Campaign.class);
    }

    public String getUtm_id() {
        return utm_id;
    }

    public String getUtm_content() {
        return utm_content;
    }

    public String getUtm_source() {
        return utm_source;
    }

    public String getUtm_term() {
        return utm_term;
    }

    public String getUtm_campaign() {
        return utm_campaign;
    }

    public String getUtm_medium() {
        return utm_medium;
    }

    public void trackInstall(Context context) {
        // Saved at once so that a restart does not count the install a second time.
        install_tracked = true;
        saveToCache(context);
    }

    public boolean isInstallTracked() {
        return install_tracked;
    }

    private void saveToCache(Context context) {
        CacheUtil cacheUtil = new CacheUtil(context);
        cacheUtil.put(this.getClass().getName(), this);
    }
}
