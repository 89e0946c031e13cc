/*
 * Looks up an attribution id for this install once and keeps it in the SDK cache, with "NONE"
 * standing for a lookup that found nothing. init skips the request when any value is cached.
 * Otherwise it sends a GET built from the environment, the screen size and the app id, and waits
 * on the resolver before returning, which is why it declares InterruptedException. getAffId later
 * reads the cached value back and turns "NONE" into null.
 */
package com.norrara.sdk.affiliate;

import android.os.Build;
import android.util.DisplayMetrics;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norrara.sdk.SDK;
import com.norrara.sdk.log.LogF;
import com.norrara.sdk.utils.ApiClient;
import com.norrara.sdk.utils.AppTag;

public class AttributionManager {
    private static final String TAG = AppTag.getAppTag();
    private SDK sdk;

    public AttributionManager() {
        this.sdk = SDK.getInstance();
    }

    public void init() throws InterruptedException {
        String cachedAid = sdk.getCache().get("attributionId", String.class, "");
        LogF.i(TAG, "AttributionId from cache: " + cachedAid);
        // Both a found id and "NONE" end the work here; a failed request caches nothing, so the
        // next init tries again.
        if (!cachedAid.isEmpty()) {
            // affiliate id already exists in cache
            return;
        }
        String trackUrl = getBaseUrl();
        String screenSize = getScreenSize();
        // The user agent is only logged and is not sent with the request.
        String userAgent = getUserAgent();
        trackUrl += "/read/" + screenSize + "/" + sdk.getAppId() + ".android";
        LogF.i(TAG, "tracking url: " + trackUrl);
        LogF.i(TAG, "userAgent: " + userAgent);
        ApiClient.Resolver resolver = sdk.getApi().get(trackUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogF.i(TAG, "AttributionId loaded: " + response);
                if (response == null || response.isEmpty()) {
                    // no attribution id found
                    LogF.w(TAG, "Response is empty, didn't find attributionid for this user's IP");
                    // Cached so later inits skip the lookup; the aid in the app settings is left
                    // unchanged.
                    sdk.getCache().put("attributionId", "NONE");
                } else {
                    LogF.i(TAG, "AttributionId found. " + response);
                    sdk.getCache().put("attributionId", response);
                    // AnalyticsManager.init reads this aid and sends its hit only when it is set.
                    sdk.getConfig().getAppSettings().setAid(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogF.w(TAG, "Couldn't reach attribution API", error);
            }
        });
        resolver.await();
    }

    public String getAffId() {
        // Returns null when no lookup has completed yet, as well as for "NONE".
        String attributionId = sdk.getCache().get("attributionId", String.class, null);
        if ("NONE".equals(attributionId)) {
            // no attribution id available for user
            return null;
        } else {
            return attributionId;
        }
    }

    private String getBaseUrl() {
        return sdk.isTestMode() ? "https://attribution-api.staging.gamesdk.example" : "https://attribution-api.gamesdk.example";
    }

    private String getUserAgent() {
        return "Android "+Build.VERSION.RELEASE;
    }

    /**
     * Puts the longer side first so orientation does not change the result: 1080 wide by 1920 high
     * and 1920 by 1080 both give "1920x1080".
     */
    private String getScreenSize() {
        DisplayMetrics dm = sdk.getContext().getResources().getDisplayMetrics();

        if (dm.widthPixels > dm.heightPixels) {
            return dm.widthPixels + "x" + dm.heightPixels;
        } else {
            return dm.heightPixels + "x" + dm.widthPixels;
        }
    }
}
