/*
 * Handle returned by reallyShowAd; call() clears the pending loading-indicator callback.
 */
package com.norrara.sdk.ads;

public interface AlreadyGotClosed {
    void call();
}
