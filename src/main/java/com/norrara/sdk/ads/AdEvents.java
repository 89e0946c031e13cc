/*
 * Receives the interstitial events that AdManager's ad listener forwards.
 */
package com.norrara.sdk.ads;

public interface AdEvents {
    void onAdClosed();
    void onAdFailedToLoad(int errorCode);
    void onAdLeftApplication();
    void onAdOpened();
    void onAdLoaded();
}
