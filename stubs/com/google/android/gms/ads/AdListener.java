/*
 * Stand-in for the Google Mobile Ads listener of an interstitial's lifecycle; an ad service is not
 * rebuilt here (see doubleclick.PublisherInterstitialAd).
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
