/*
 * Holds app identifiers and ad settings, read both through Gson names and from a database map by
 * setAppSettingsFromFireBase. The map reader chains fluent setters that skip null or empty input,
 * so merging a partial map keeps earlier values. The ad unit is stored as a template and resolved
 * with the affiliate id when read.
 */
package com.norrara.sdk.firebase.models;

import com.norrara.sdk.config.Cachable;
import com.norrara.sdk.utils.AppTag;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class AppSettings implements Cachable {

    private static final String TAG = AppTag.getAppTag();

    @SerializedName("uuid")
    private String uuid;
    @SerializedName("adunit")
    private String adUnit;
    @SerializedName("min_s_between")
    private Integer min_s_between;
    @SerializedName("show_initial")
    private Boolean show_initial;
    @SerializedName("aid")
    private String aid;
    @SerializedName("tracking_id")
    private String tracking_id;
    @SerializedName("test_tracking_id")
    private String test_tracking_id;

    /**
     * Top-level keys hold the identifiers; the ad fields sit under the nested "ad_settings" map.
     */
    public static void setAppSettingsFromFireBase(AppSettings as, HashMap fb) {
        as.setAid((String) fb.get("aid"))
                .setTracking_id((String) fb.get("tracking_id"))
                .setTest_tracking_id((String) fb.get("test_tracking_id"))
                .setUuid((String) fb.get("uuid"));

        // Without "ad_settings" the ad fields are left as they were.
        HashMap adSettingsMap = (HashMap) fb.get("ad_settings");

        if (adSettingsMap != null) {
            // min_s_between is cast to Long before setting, so when "ad_settings" exists it must
            // hold that key as a whole number or this line throws.
            as.setShow_initial((Boolean) adSettingsMap.get("show_initial"))
                    .setMin_s_between(((Long) adSettingsMap.get("min_s_between")).intValue())
                    .setAdUnit((String) adSettingsMap.get("adunit"));
        } 
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * Null or empty input is ignored and the current value kept, which lets a partial map merge
     * over defaults.
     */
    public AppSettings setUuid(String uuid) {
        if (uuid == null || "".equals(uuid)) return this;
        this.uuid = uuid;
        return this;
    }

    public String getAdUnit() {
        // Both adUnit and aid must be set first: replace throws on a null target or replacement.
        // For example "ads/{affiliateId}/top" with aid "a1" returns "ads/a1/top".
        return adUnit.replace("{affiliateId}", getAid());
    }

    public AppSettings setAdUnit(String adUnit) {
        if (adUnit == null || "".equals(adUnit)) {
            return this;
        }
        this.adUnit = adUnit;
        return this;
    }

    public Integer getMin_s_between() {
        return min_s_between;
    }

    public AppSettings setMin_s_between(Integer min_s_between) {
        // Null is ignored so a Gson or map value that is absent does not clear the stored one.
        if (min_s_between != null) this.min_s_between = min_s_between;
        return this;
    }

    public Boolean getShow_initial() {
        return show_initial;
    }

    public AppSettings setShow_initial(Boolean show_initial) {
        if (show_initial != null) this.show_initial = show_initial;
        return this;
    }

    public String getAid() {
        return aid;
    }

    public AppSettings setAid(String aid) {
        if (aid == null || "".equals(aid)) return this;
        this.aid = aid;
        return this;
    }

    public String getTracking_id() {
        return tracking_id;
    }

    public AppSettings setTracking_id(String trackingId) {
        if (trackingId == null || "".equals(trackingId)) return this;
        this.tracking_id = trackingId;
        return this;
    }

    public String getTest_tracking_id() {
        return test_tracking_id;
    }

    public AppSettings setTest_tracking_id(String test_tracking_id) {
        if (test_tracking_id == null || "".equals(test_tracking_id)) return this;
        this.test_tracking_id = test_tracking_id;
        return this;
    }

    @Override
    public boolean shouldBeCached() {
        return true;
    }
}
