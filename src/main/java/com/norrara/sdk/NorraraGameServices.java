/*
 * Public entry point a game uses to start the SDK, show interstitial ads and send analytics. The
 * constructor binds the shared SDK singleton to the app context. init then stores the app id and
 * test flag and, once the config's mandatory APIs are loaded, hands the AdEvents to AdManager,
 * sets isInitialized and answers the caller's callback. Every ad and tracking method checks
 * isInitialized first, and before init has succeeded it reports or logs an error instead of
 * reaching AdManager or AnalyticsManager.
 */
package com.norrara.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Message;

import com.norrara.sdk.ads.AdEvents;
import com.norrara.sdk.analytics.AnalyticsManager;
import com.norrara.sdk.concurrent.ListenableFuturePool;
import com.norrara.sdk.log.LogF;
import com.norrara.sdk.utils.AppTag;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;

public class NorraraGameServices  {
    private static final String TAG = AppTag.getAppTag();


    private SDK sdk;
    private boolean isInitialized;
    /**
     * Static, so it counts init calls across all instances; each pending future listener compares
     * it with the value it saw when it was created.
     */
    private static int callingNumber = 0;

    public NorraraGameServices(Context context) {
        LogF.i(TAG, "NorraraGameServices constructor");
        this.sdk = SDK.getInstance();
        // SDK.init(Context) is a no-op after the first call, so a second NorraraGameServices reuses
        // the first context.
        this.sdk.init(context);
        this.isInitialized = false;
    }


    /**
     * Synchronized so the counter increment and the listener's snapshot of it happen together.
     * Example: two init calls before the mandatory APIs finish loading leave callingNumber at 2,
     * so the first call's listener sees 1 != 2 and returns without ever calling its SDKCallback;
     * only the second caller is answered.
     */
    public synchronized void init(final String appId,boolean isTestmode, final SDKCallback callback, final AdEvents adEvents) {
        LogF.i(TAG, "Initializing SDK: " + appId);
        callingNumber++;

        SDK sdk = SDK.getInstance();
        sdk.init(appId,isTestmode);

        // Fast path for a repeated init after the config has loaded: the callback is answered
        // synchronously on the calling thread.
        if(sdk.getConfig().mandantoryApisLoaded()) {
            LogF.i(TAG, "MandatoryApis already loaded don't initialize again, just set AdEvents and call Callback");
            sdk.getAds().setAdEvents(adEvents);
            this.isInitialized = true;
            callback.onDone("");
        } else {
            // Wait until all Mandantory APis have been loaded
            Futures.addCallback(SDK.getInstance().getConfig().getMandatoryApisFuture(), new FutureCallback<Void>() {
                // Only the callback of the most recent init call is handled
                private int savedCallingNumber;
                {
                    this.savedCallingNumber = NorraraGameServices.callingNumber;
                }

                public void onSuccess(Void result) {
                    if (savedCallingNumber != NorraraGameServices.callingNumber) {
                        return;
                    }
                    LogF.i(TAG, "Mandatory apis loaded.");
                    SDK sdk = SDK.getInstance();
                    sdk.getAds().setAdEvents(adEvents);
                    sdk.getAnalytics(); // just called for initialization
                    isInitialized = true;
                    callback.onDone("");

                    // In test mode, an empty message with what 0 is sent to the UI thread handler
                    // after the callback has run.
                    if (sdk.isTestMode()) {
                        sdk.getUiThreadHandler().sendMessage(Message.obtain(sdk.getUiThreadHandler(), 0));
                    }
                }

                public void onFailure(Throwable t) {
                    if (savedCallingNumber != NorraraGameServices.callingNumber) {
                        return;
                    }
                    // On failure the caller's callback gets the error and isInitialized stays
                    // false.
                    String err = "Failed To load mandatory api/s";
                    LogF.e(TAG, err, t);
                    callback.onDone(err);
                }
            }, ListenableFuturePool.get());
        }
    }

    /**
     * The callback is answered here only for the not-initialized error; otherwise AdManager
     * answers it, either at once with an error or with an empty string after the ad closes.
     */
    public void showAd(boolean checkIfAdMustBePlayed, SDKCallback callback,Activity activity) {
        if(!this.isInitialized) {
            String err = "Norrara SDK is not yet initialized";
            LogF.e(TAG, err);
            callback.onDone(err);
        } else {
            this.sdk.getAds().showAd(checkIfAdMustBePlayed, callback,activity);
        }

    }
    /**
     * Passes true so AdManager skips the cooldown check; the loaded, already-showing and activity
     * checks still apply.
     */
    public void forceAd(SDKCallback callback,Activity activity) {
        showAd(true,callback,activity);
    }

    /**
     * Same path as levelUp and gameOver: a non-forced ad that only shows once the cooldown has
     * passed.
     */
    public void submitHighscore(int level, int score, SDKCallback callback, Activity activity) {
        showAd(false,callback,activity);
    }

    public void levelUp(SDKCallback callback, Activity activity) {
        showAd(false,callback,activity);
    }

    public void gameOver(SDKCallback callback, Activity activity) {
        showAd(false, callback,activity);
    }


    /**
     * Before init succeeds, the view is only logged as an error and dropped, not queued.
     */
    public void trackView(String screenName) {
        if(!this.isInitialized) {
            LogF.e(TAG, "Norrara SDK is not yet initialized");
        } else {
            this.sdk.getAnalytics().trackView(AnalyticsManager.Trackers.APP_TRACKER, screenName);
        }
    }

    @SuppressWarnings("SameParameterValue")
    public void trackEvent(String category, String action, String label, Long value) {
        if(!this.isInitialized) {
            LogF.e(TAG, "Norrara SDK is not yet initialized");
        } else {
            this.sdk.getAnalytics().trackEvent(AnalyticsManager.Trackers.APP_TRACKER, category, action, label, value);
        }
    }

}
