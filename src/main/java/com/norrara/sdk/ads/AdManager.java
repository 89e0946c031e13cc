/*
 * Owns the single interstitial ad: it creates and configures the ad on the main thread, requests
 * ads with custom targeting, enforces a cooldown between ads and counts the ads shown. showAd runs
 * its checks on the main thread and, if an ad may play, marks isShowingAd and opens
 * LoadingScreenActivity. reallyShowAd then displays the interstitial and keeps a callback that
 * closes the loading indicator. The ad listener forwards every event to the registered AdEvents.
 * On close, it records the time for the cooldown, answers the pending callbacks, clears
 * isShowingAd and requests the next ad. The adcount targeting and analytics value come from
 * adCount, which resetAdCount zeroes.
 */
package com.norrara.sdk.ads;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.norrara.sdk.SDK;
import com.norrara.sdk.SDKCallback;
import com.norrara.sdk.analytics.AnalyticsManager;
import com.norrara.sdk.config.ConfigManager;
import com.norrara.sdk.firebase.models.LSG;
import com.norrara.sdk.firebase.models.LSGRules;
import com.norrara.sdk.log.LogF;
import com.norrara.sdk.utils.AppTag;
import com.norrara.sdk.utils.DeviceInfo;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.common.base.Strings;
import com.google.common.hash.Hashing;

import java.nio.charset.Charset;
import java.util.Random;

public class AdManager {
    private static final String TAG = AppTag.getAppTag();

    private static AdManager instance;

    /**
     * Epoch millis of the last ad close; while it is 0, the elapsed time equals the full current
     * time, so the first cooldown check passes.
     */
    private long lastAdShowed = 0;
    /**
     * Set when the loading screen is started and cleared only in onAdClosed; while it is true, new
     * requests and further shows are refused.
     */
    private boolean isShowingAd = false;
    private PublisherInterstitialAd interstitialAd;
    private AdEvents adEvents;
    /**
     * Only the latest showAd caller's callback is kept, because each showAd overwrites it.
     */
    private SDKCallback showAdCallback;
    /**
     * Set by reallyShowAd, then run and cleared on close, or cleared early through the returned
     * AlreadyGotClosed.
     */
    private SDKCallback closeLoadingIndicatorCallback;
    /**
     * Number of ads opened since the last reset; it is sent both as the analytics value and as the
     * adcount targeting.
     */
    private long adCount = 0;

    /**
     * The posted setup reads the SDK context and, outside test mode, the config's ad unit, so
     * these must be available when it runs.
     */
    private AdManager() {
        init();
    }

    public static synchronized AdManager getInstance() {
        if(instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /**
     * Can run again, for example after an orientation change: each run replaces interstitialAd
     * with a new instance and listener. The work is posted to the main looper, so until the first
     * post runs, interstitialAd is null and showAd reports the ad as not loaded.
     */
    public void init() {
        LogF.i(TAG, "init ads");

        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable runnable = new Runnable() {

            @Override
            public void run() {


                interstitialAd = new PublisherInterstitialAd(SDK.getInstance().getContext());
                String adUnitId;
                // Test mode uses a fixed test ad unit instead of the configured one.
                if(SDK.getInstance().isTestMode()) {
                    adUnitId = "/6499/example/interstitial";
                } else {
                    adUnitId = SDK.getInstance().getConfig().getAppSettings().getAdUnit();
                }
                LogF.i(TAG, "using ad unit id: " + adUnitId);
                interstitialAd.setAdUnitId(adUnitId);
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        LogF.i(TAG, "onAdClosed");
                        // Order matters: the loading indicator is closed before the game hears of
                        // the close, and isShowingAd is cleared before requestNewInterstitial,
                        // which refuses to load while it is true.
                        if(closeLoadingIndicatorCallback != null) {
                            closeLoadingIndicatorCallback.onDone("");
                        }
                        closeLoadingIndicatorCallback = null;
                        // The cooldown runs from the close, not from the open.
                        lastAdShowed = System.currentTimeMillis();
                        adEvents.onAdClosed();
                        if(showAdCallback != null) {
                            showAdCallback.onDone("");
                        }
                        isShowingAd = false;
                        requestNewInterstitial();
                    }


                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);

                        String errorName = "";

                        // The name is only used for the log; adEvents receives the raw code.
                        switch (errorCode) {
                            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                                errorName = "ERROR_CODE_INTERNAL_ERROR";
                                break;
                            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                                errorName = "ERROR_CODE_INVALID_REQUEST";
                                break;
                            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                                errorName = "ERROR_CODE_NETWORK_ERROR";
                                break;
                            case AdRequest.ERROR_CODE_NO_FILL:
                                errorName = "ERROR_CODE_NO_FILL";
                                break;
                            default:
                                errorName = "UNKNOWN_ERROR";
                        }
                        LogF.i(TAG, "onAdFailedToLoad: errorCode: " + errorCode + " (" + errorName + ")");
                        adEvents.onAdFailedToLoad(errorCode);
                    }

                    @Override
                    public void onAdLeftApplication() {
                        super.onAdLeftApplication();
                        LogF.i(TAG, "onAdLeftApplication");
                        adEvents.onAdLeftApplication();
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        LogF.i(TAG, "onAdOpened");
                        adEvents.onAdOpened();
                        // The count is tracked before it is incremented, so the first ad after a
                        // reset reports 0.
                        SDK.getInstance().getAnalytics().trackEvent(AnalyticsManager.Trackers.GLOBAL_TRACKER, "AdEvent", "Show", "Interstitial", adCount);
                        adCount++;
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        LogF.i(TAG, "onAdLoaded");
                        adEvents.onAdLoaded();
                    }
                });

                requestNewInterstitial();
            }
        };
        mainHandler.post(runnable);
    }

    public void setAdEvents(AdEvents adEvents) {
        this.adEvents = adEvents;
    }

    /**
     * Error paths answer the callback at once from the main thread; the success path answers it
     * with an empty string only when the ad closes.
     */
    public void showAd(final boolean checkIfAdMustBePlayed, SDKCallback callback, final Activity activity) {
        LogF.i(TAG, "showAd");
        this.showAdCallback = callback;

        // All checks run on the main looper, so they run after any earlier posted init setup.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                if(interstitialAd == null) {
                    String err = "Interstitial ad not loaded";
                    LogF.i(TAG, err);
                    if(showAdCallback != null) {
                        showAdCallback.onDone(err);
                    }
                    return;
                }
                if(!interstitialAd.isLoaded()) {
                    String err = "Interstitial ad not loaded";
                    LogF.i(TAG, err);
                    if(showAdCallback != null) {
                        showAdCallback.onDone(err);
                    }
                    // A not-yet-loaded ad triggers a new request; requestNewInterstitial itself
                    // does nothing while an ad is showing.
                    requestNewInterstitial();
                    return;
                }
                // A forced ad ignores the cooldown
                if(hasCooledDown() || checkIfAdMustBePlayed) {
                    if(isShowingAd) {
                        String err = "Already showing interstitial.";
                        LogF.i(TAG, err);
                        if(showAdCallback != null) {
                            showAdCallback.onDone(err);
                        }
                    } else {
                        // Checked before isShowingAd is set, so a closed activity does not leave
                        // isShowingAd stuck at true.
                        if(activity == null || activity.isFinishing() || activity.isDestroyed()) {
                            String err = "Provided Activity on which an ad would have been shown has been closed.";
                            LogF.w(TAG, err);
                            // Reports the error to the callback, and isShowingAd stays false.
                            if(showAdCallback != null) {
                                showAdCallback.onDone(err);
                            }
                            return;
                        }


                        // Marked before the loading screen starts, so a second showAd in the
                        // meantime gets the already-showing error.
                        isShowingAd = true;
                        SDK sdk = SDK.getInstance();
                        Intent intent = new Intent(sdk.getContext(), LoadingScreenActivity.class);
                        // The fade transition options need API 16; older devices start the loading
                        // screen without them.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            activity.startActivityForResult(intent,0, ActivityOptions.makeCustomAnimation(sdk.getContext(),android.R.anim.fade_in,android.R.anim.fade_out).toBundle());
                        } else {
                            activity.startActivityForResult(intent,0);
                        }
                    }
                } else {
                    String err = "Interstitial cooldown";
                    LogF.i(TAG, err);
                    if(showAdCallback != null) {
                        showAdCallback.onDone(err);
                    }
                }

            }
        };
        mainHandler.post(runnable);

    }
    /**
     * Returns null if no interstitial exists yet. Otherwise it shows the ad and returns a handle
     * whose call() drops the loading-indicator callback, so onAdClosed will not run it.
     */
    public AlreadyGotClosed reallyShowAd(SDKCallback callback) {
        if(interstitialAd == null) {
            return null;
        }
        this.closeLoadingIndicatorCallback = callback;
        LogF.i(TAG, "interstitialAd.show()");
        interstitialAd.show();
        return new AlreadyGotClosed() {
            @Override
            public void call() {
                closeLoadingIndicatorCallback = null;
            }
        };
    }

    /**
     * Skipped while an ad is showing because the current instance is still on screen; onAdClosed
     * calls this again afterwards.
     */
    public void requestNewInterstitial() {
        if(interstitialAd == null || isShowingAd) {
            LogF.w(TAG, "Can't requestNewInterstitial, Ad is already showing");
            return;
        }
        LogF.i(TAG, " -- Request Interstitial -- ");
        SDK sdk = SDK.getInstance();
        ConfigManager config = sdk.getConfig();


        LSG lsg = config.getLSG();
        String randomRuleKey = null;
        if(lsg != null) {
            // Takes a rule key for this country and device from the LSG, if one exists; a null key
            // sends the request down the random-rule path below.
            randomRuleKey = lsg.pickRule();
        }
        if(randomRuleKey == null) {
            LogF.i(TAG, "No LSG entry found for Country/Device");
        }

        Random randomizer = new Random();
        // Example: with random_all_rules at 10, values 0 to 9 activate sampling, so about 10 of
        // every 100 requests ignore the LSG rule.
        int randomValue = randomizer.nextInt(100);
        boolean activeRandomSampling = randomValue < config.getLSGSettings().getRandom_all_rules();
        LogF.i(TAG, "Random Sampling Result: " + randomValue + " (randomValue) < " + config.getLSGSettings().getRandom_all_rules() + " (randomSetting) ?");
        if(activeRandomSampling) {
            LogF.i(TAG, "For this AdRequest Sampling is activated!!!");
        }


        // A random rule is used when the LSG gave none or sampling hit; getLSGRules must then
        // return a rule, because its key is read directly.
        if(randomRuleKey == null || activeRandomSampling) {
            LogF.i(TAG, "Picking Random Rule");
            LSGRules.LSGRule rule = config.getLSGRules().pickRandomRule();
            randomRuleKey = rule.getKey();
        } else {
            LogF.i(TAG, "Picking rule from LSG");
        }



        LogF.i(TAG, "Requesting AD: ");
        LogF.i(TAG, "AffId: " + config.getAppSettings().getAid());
        LogF.i(TAG, "uuid: " + config.getAppSettings().getUuid());
        LogF.i(TAG, "game: " + sdk.getAppId());
        LogF.i(TAG, "gametype: android-app");
        LogF.i(TAG, "pr: " + randomRuleKey);
        LogF.i(TAG, "adcount: " + (adCount > 20 ? "gt20" : Strings.padStart(Long.toString(adCount), 2, '0')));
        LogF.i(TAG, "dc: " + DeviceInfo.getDeviceCategory(sdk.getContext()));
        LogF.i(TAG, "ContentUrl: https://api.games-sdk.example/sda/description/" + sdk.getAppId());

        // adcount is two digits up to 20 and a bucket above that: 5 becomes 05, 20 stays 20 and 21
        // becomes gt20.
        PublisherAdRequest.Builder adRequestBuilder = new PublisherAdRequest.Builder()
                .addCustomTargeting("a", config.getAppSettings().getAid())
                .addCustomTargeting("uuid", config.getAppSettings().getUuid())
                .addCustomTargeting("game", sdk.getAppId())
                .addCustomTargeting("gametype", "android-app")
                .addCustomTargeting("pr", randomRuleKey)
                .addCustomTargeting("adcount", adCount > 20 ? "gt20" : Strings.padStart(Long.toString(adCount), 2, '0'))
                .addCustomTargeting("dc", DeviceInfo.getDeviceCategory(sdk.getContext()))
                .setContentUrl("https://api.games-sdk.example/sda/description/" + sdk.getAppId());

        LogF.i(TAG, "sdk.getConfigFuture().isTestmode(): " + sdk.isTestMode());


        if(sdk.isTestMode()) {
            // In test mode, this device is added as a test device using the upper-case hex MD5 of
            // its ANDROID_ID.
            String android_id = Settings.Secure.getString(sdk.getContext().getContentResolver(),
                                                          Settings.Secure.ANDROID_ID);
            String deviceId = Hashing.md5()
                    .newHasher()
                    .putString(android_id, Charset.defaultCharset())
                    .hash()
                    .toString().toUpperCase();
            LogF.i(TAG, "sdk.getConfigFuture().deviceId(): " + deviceId);

            adRequestBuilder.addTestDevice(deviceId);
        }
        interstitialAd.loadAd(adRequestBuilder.build());
    }


    private boolean hasCooledDown() {
        // Example: min_s_between at 30 gives a 30000 ms limit; 30001 ms since the last close
        // passes, but exactly 30000 does not.
        long timeSinceLastAd = System.currentTimeMillis() - lastAdShowed;
        int timeoutSeconds = SDK.getInstance().getConfig().getAppSettings().getMin_s_between();
        boolean hasCooled = timeSinceLastAd > timeoutSeconds * 1000;
        LogF.i(TAG, "timeoutSeconds: " + timeoutSeconds);
        LogF.i(TAG, "timeSinceLastAd: " + timeSinceLastAd);
        LogF.i(TAG, "hasCooled: " + hasCooled);
        return hasCooled;
    }


    /**
     * Called by SDK after more than 300 seconds in the background, so the adcount targeting
     * restarts at 00.
     */
    public void resetAdCount() {
        adCount = 0;
    }
}
