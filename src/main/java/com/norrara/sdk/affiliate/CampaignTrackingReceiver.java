/*
 * Receives the install referrer broadcast, splits its "referrer" extra into query parameters and
 * builds a Campaign from the utm_ keys; that campaign caches itself and becomes the shared one.
 * Intents without that extra are ignored.
 */
package com.norrara.sdk.affiliate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norrara.sdk.log.LogF;
import com.norrara.sdk.utils.AppTag;

import java.util.HashMap;
import java.util.Map;

public class CampaignTrackingReceiver extends BroadcastReceiver {
    private static final String TAG = AppTag.getAppTag();

    @Override
    public void onReceive(Context context, Intent intent) {
        String intentString = intent.getStringExtra("referrer");
        if (intentString == null) {
            return;
        }

        HashMap<String, String> queryParams = getQueryParams(intentString);
        cacheCampaignParams(context, queryParams);
    }

    private static HashMap<String, String> getQueryParams(String queryString) {
        // Splitting on both separators yields alternating keys and values:
        // "utm_source=a&utm_medium=b" gives [utm_source, a, utm_medium, b], which pair as
        // utm_source→a and utm_medium→b. A trailing odd token is dropped by the loop bound, and a
        // repeated key keeps its last value.
        String[] params = queryString.split("[&=]");
        HashMap<String, String> queryParams = new HashMap<>();
        for (int i = 0; i < params.length - 1; i += 2) {
            queryParams.put(params[i], params[i + 1]);
        }

        for (Map.Entry<String, String> entry : queryParams.entrySet()) {
            LogF.i(TAG, entry.getKey() + " " + entry.getValue());
        }

        return queryParams;
    }

    /**
     * Keys absent from the referrer give null, which the constructor turns into "undefined".
     */
    private static void cacheCampaignParams(Context context, HashMap<String, String> queryParams) {
        // the constructor caches the campaign itself
        new Campaign(context,
                queryParams.get("utm_id"),
                queryParams.get("utm_content"),
                queryParams.get("utm_source"),
                queryParams.get("utm_term"),
                queryParams.get("utm_campaign"),
                queryParams.get("utm_medium")
        );
    }
}
