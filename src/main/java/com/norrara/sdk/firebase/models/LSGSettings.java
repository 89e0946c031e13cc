/*
 * Holds the endpoint and random_all_rules value that LSGSettingsSingleEventListener reads, with
 * Gson names for serialization, and reports itself as cacheable; an unset endpoint is null and an
 * unset random_all_rules is 0.
 */
package com.norrara.sdk.firebase.models;

import com.norrara.sdk.config.Cachable;
import com.google.gson.annotations.SerializedName;

public class LSGSettings implements Cachable {
    @SerializedName("endpoint")
    private String endpoint;

    @SerializedName("random_all_rules")
    private int random_all_rules;

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public int getRandom_all_rules() {
        return random_all_rules;
    }

    public void setRandom_all_rules(int random_all_rules) {
        this.random_all_rules = random_all_rules;
    }

    @Override
    public boolean shouldBeCached() {
        return true;
    }
}
