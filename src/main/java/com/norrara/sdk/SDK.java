/*
 * Process-wide singleton that holds the application context, app id, test-mode flag and lazily
 * built helpers, and gives access to the ad, analytics and config singletons. init(Context) must
 * run first. It keeps the application context that getCache, the ads and the UI handler rely on.
 * It also starts an orientation listener that rebuilds the interstitial when the screen
 * orientation changes. Finally, it registers activity lifecycle callbacks that time how long the
 * app sat in the background. After more than 300 seconds away, the next activity start
 * re-initialises analytics and resets the ad count, but only once the config's mandatory APIs are
 * loaded.
 */
package com.norrara.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.OrientationEventListener;

import com.norrara.sdk.ads.AdManager;
import com.norrara.sdk.affiliate.AttributionManager;
import com.norrara.sdk.analytics.AnalyticsManager;
import com.norrara.sdk.config.ConfigManager;
import com.norrara.sdk.log.LogF;
import com.norrara.sdk.utils.ApiClient;
import com.norrara.sdk.utils.AppTag;
import com.norrara.sdk.utils.CacheUtil;

public class SDK {
    private static final String TAG = AppTag.getAppTag();
    
    private Context context;
    private Handler uiThreadHandler;

    private static SDK instance;
    private ApiClient apiClient;
    private CacheUtil cache;
    private String appId;
    private boolean isTestMode;
    private boolean initCalled = false;
    private AttributionManager attribution;

    private SDK() {
        // Constructor is private to ensure singleton
    }

    public static synchronized SDK getInstance() {
        if(instance == null) {
            LogF.i(TAG, "Creating new instance of SDK");
            instance = new SDK();
        }
        return instance;
    }

    /**
     * Runs once per process; later calls return early even if a different context is passed, so
     * the first context wins.
     */
    public synchronized void init(Context context) {
        if(initCalled) {
            LogF.i(TAG, "SDK is already initialized.");
            return;
        }
        this.initCalled = true;
        // The application context is kept rather than the passed one; the cast to Application
        // below relies on this being an Application.
        this.context = context.getApplicationContext();
        this.uiThreadHandler = new UiThreadHandler(this.context);

        OrientationEventListener orientationEventListener = new OrientationEventListener(this.context, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int rotation) {

                // Compares the configuration orientation, not the raw sensor angle, so only a real
                // orientation switch counts. lastOrientation starts at -1, which matches no
                // configuration value, so if the APIs are already loaded when the very first event
                // arrives, that event re-inits the ads too.
                int actualOrientation = getContext().getResources().getConfiguration().orientation;
                if(getConfig().mandantoryApisLoaded()) {
                    if(actualOrientation != lastOrientation) {
                        LogF.i(TAG, "ORIENTATION CHANGE");
                        // AdManager.init posts the creation of a fresh interstitial and requests a
                        // new ad for it.
                        SDK.this.getAds().init();
                    }
                }
                // Updated even before the mandatory APIs load, so orientation changes during
                // loading do not trigger a rebuild later.
                lastOrientation = actualOrientation;
            }
        };

        orientationEventListener.enable();

        ((Application) this.context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                Log.i(TAG, "LifeCycle onActivityCreated: " + getCompleteName(activity));
            }

            @Override
            public void onActivityStarted(Activity activity) {
                Log.i(TAG, "LifeCycle onActivityStarted: " + getCompleteName(activity));
                // Analytics and ads are reset only once the config they read has loaded, even if
                // the background time limit has passed.
                if (isTimelimitWhileApplicatonWasInBackgroundExceeded() && getConfig().mandantoryApisLoaded()) {
                    Log.i(TAG, "Timelimit while Application was in Background got Exceeded");
                    SDK.getInstance().getAnalytics().init();
                    SDK.getInstance().getAds().resetAdCount();
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                Log.i(TAG, "LifeCycle onActivityResume: " + getCompleteName(activity));
                // Paired with disable in onActivityPaused, so orientation events are only
                // processed while an activity is in the foreground.
                orientationEventListener.enable();
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Log.i(TAG, "LifeCycle onActivityPaused: " + getCompleteName(activity));
                // Pause and stop both stamp the time, so the background interval is measured from
                // whichever came last.
                timeWhenAnActivityWasPausedStoppedLast = System.currentTimeMillis();
                orientationEventListener.disable();
            }

            @Override
            public void onActivityStopped(Activity activity) {
                Log.i(TAG, "LifeCycle onActivityStopped: " + getCompleteName(activity));
                timeWhenAnActivityWasPausedStoppedLast = System.currentTimeMillis();
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                Log.i(TAG, "LifeCycle onActivitySaveInstanceState: " + getCompleteName(activity));
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                Log.i(TAG, "LifeCycle onActivityDestroyed: " + getCompleteName(activity));
            }

            private String getCompleteName(Activity activity) {
                // Names that already contain a dot are logged as they are; others get the package
                // name prefixed to form a full class name.
                if(activity.getLocalClassName().contains(".")) {
                    return activity.getLocalClassName();
                } else {
                    return activity.getPackageName() + "." + activity.getLocalClassName();
                }
            }

        });
    }

    // time when an Activity was last Paused or Stopped (App to Background)
    private long timeWhenAnActivityWasPausedStoppedLast = 0;
    /**
     * In seconds; it is compared with the background interval converted to seconds.
     */
    private final static int DURATION_OF_INACTIVITY_UNTIL_NEW_SESSION = 300;
    /**
     * -1 until the first orientation event has been seen.
     */
    private int lastOrientation = -1;


    /**
     * Overwrites the app id and test flag on every call, unlike init(Context); a null isTestmode
     * throws on unboxing.
     */
    public void init(String appId, Boolean isTestmode) {
        this.appId = appId;
        this.isTestMode = isTestmode;
    }

    public Context getContext() {
        return this.context;
    }

    public Handler getUiThreadHandler() {
        return this.uiThreadHandler;
    }

    /**
     * The lazy getters are synchronized so concurrent first calls share one instance.
     */
    public synchronized ApiClient getApi() {
        if(apiClient == null) {
            apiClient = new ApiClient();
        }
        return apiClient;
    }

    public synchronized CacheUtil getCache() {
        if(cache == null) {
            // Uses the stored application context, so init(Context) must have run before the first
            // call.
            cache = new CacheUtil(this.context);
        }
        return cache;
    }

    public AdManager getAds() {
       return AdManager.getInstance();
    }

    public AnalyticsManager getAnalytics() {
        return AnalyticsManager.getInstance();
    }
    public synchronized AttributionManager getAttribution() {
        if(attribution == null) {
            attribution = new AttributionManager();
        }
        return attribution;
    }



    public ConfigManager getConfig() {
        return ConfigManager.getInstance();
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public  boolean isTestMode() {
        return isTestMode;
    }

    public void setTestMode(boolean isTestMode) {
        this.isTestMode = isTestMode;
    }

    /**
     * Example: paused at t and started at t + 301000 ms gives 301.0 s > 300, so true; t + 300000
     * ms gives false. A stamp of 0 means no pause or stop has been seen yet, so the result is
     * false.
     */
    private boolean isTimelimitWhileApplicatonWasInBackgroundExceeded() {
        boolean result = false;
        if (timeWhenAnActivityWasPausedStoppedLast != 0) {
            long timeNow = System.currentTimeMillis();
            long diffInMillis = timeNow - timeWhenAnActivityWasPausedStoppedLast;
            double diffInSeconds = diffInMillis / 1000.0;
            if(diffInSeconds > DURATION_OF_INACTIVITY_UNTIL_NEW_SESSION) {
                result = true;
            }
        }
        return result;
    }


    /**
     * Receives whether configuration loading succeeded.
     */
    public interface ConfigCallback {
        void onConfigLoaded(Boolean success);
    }
}
