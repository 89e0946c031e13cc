/*
 * Stand-in for the Google Mobile Ads (DFP) interstitial; no ad service is rebuilt. loadAd logs the
 * request and, after a network's latency, reports it loaded, or failed with an invalid request
 * when no ad unit is set; show() on a loaded ad reports it opened and then closed. Every report
 * comes on the main thread.
 */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

public class PublisherInterstitialAd {
    private static final String TAG = "Ads";
    private static final long LOAD_LATENCY_MILLIS = 200;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public PublisherInterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(final PublisherAdRequest request) {
        Log.i(TAG, "loadAd " + adUnitId + " " + request);
        // Every load is reported after a fixed 200 ms with no network request, unlike the real
        // client, which can fail for no fill or a network error.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (adUnitId == null || adUnitId.isEmpty()) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                } else {
                    loaded = true;
                    adListener.onAdLoaded();
                }
            }
        }, LOAD_LATENCY_MILLIS);
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                adListener.onAdOpened();
                adListener.onAdClosed();
            }
        });
    }
}
