/*
 * Stand-in for the Google Mobile Ads (DFP) ad request: it keeps the targeting that the SDK builds,
 * which the stand-in interstitial logs.
 */
package com.google.android.gms.ads.doubleclick;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PublisherAdRequest {
    private final Map<String, String> customTargeting;
    private final String contentUrl;
    private final List<String> testDevices;

    private PublisherAdRequest(Builder builder) {
        this.customTargeting = builder.customTargeting;
        this.contentUrl = builder.contentUrl;
        this.testDevices = builder.testDevices;
    }

    @Override
    public String toString() {
        return "targeting=" + customTargeting + " contentUrl=" + contentUrl + " testDevices=" + testDevices;
    }

    public static class Builder {
        private final Map<String, String> customTargeting = new LinkedHashMap<>();
        private String contentUrl;
        private final List<String> testDevices = new ArrayList<>();

        public Builder addCustomTargeting(String key, String value) {
            customTargeting.put(key, value);
            return this;
        }

        public Builder setContentUrl(String contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(this);
        }
    }
}
