/*
 * Reads the SDK's remote configuration from a Firebase Realtime Database under the fgs_android
 * root and exposes it as futures. getInstance lazily builds one shared Firebase on the pool, which
 * initializes the FirebaseApp and database and records the SDK's app id. Each init method chains
 * onto that future, builds the database path for its section and hands it to the matching
 * accessor, whose own cached future holds the loaded model. When loading fails, the init methods
 * fall back to whatever the accessor already holds, and the instance getters read that same static
 * accessor state.
 */
package com.norrara.sdk.firebase;

import com.norrara.sdk.SDK;
import com.norrara.sdk.concurrent.ListenableFuturePool;
import com.norrara.sdk.firebase.globalaccessors.AnalyticsSettingsAccessor;
import com.norrara.sdk.firebase.globalaccessors.AppSettingsAccessor;
import com.norrara.sdk.firebase.globalaccessors.LSGAccessor;
import com.norrara.sdk.firebase.globalaccessors.LSGRulesAccessor;
import com.norrara.sdk.firebase.globalaccessors.LSGSettingsAccessor;
import com.norrara.sdk.firebase.models.AnalyticsSettings;
import com.norrara.sdk.firebase.models.AppSettings;
import com.norrara.sdk.firebase.models.LSG;
import com.norrara.sdk.firebase.models.LSGRules;
import com.norrara.sdk.firebase.models.LSGSettings;
import com.norrara.sdk.log.LogF;
import com.norrara.sdk.utils.AppTag;
import com.norrara.sdk.utils.DeviceInfo;
import com.google.common.base.Function;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.firebase.FirebaseApp;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

public class Firebase {

    private static final String TAG = AppTag.getAppTag();

    /**
     * Every database path below starts with this root, e.g. the analytics path becomes
     * fgs_android/analytics.
     */
    private static final String ROOT_KEY = "fgs_android";
    private static final String APP_DEFAULT_CONFIG_ROOT_KEY       = "defaults";
    private static final String APP_CONFIG_ROOT_KEY               = "apps";
    private static final String LSG_SETTINGS_ROOT_KEY             = "lsg_settings";
    private static final String LSG_RULES_ROOT_KEY                = "lsg_rules";
    private static final String LSG_ROOT_KEY                      = "lsg_v1";
    private static final String ANALYTICS_SETTINGS_KEY            = "analytics";

    /**
     * Holds the single construction future; once set it is returned to every caller, so the
     * constructor runs at most once per process.
     */
    private static ListenableFuture<Firebase> instance;

    private FirebaseDatabase database;
    private String appId;

    /**
     * Runs on a pool thread via getInstance and reads the app id and context from SDK, so SDK must
     * already be set up before the first getInstance call.
     */
    private Firebase() {
        appId = SDK.getInstance().getAppId();
        FirebaseApp app = FirebaseApp.initializeApp(SDK.getInstance().getContext());
        database = FirebaseDatabase.getInstance(app);
    }

    public static synchronized ListenableFuture<Firebase> getInstance() {
        if (instance == null) {
            // Construction is submitted to the pool rather than run inline, so callers get a
            // future without waiting for Firebase initialization; synchronized keeps two first
            // callers from both submitting.
            instance = ListenableFuturePool.get().submit(
                    new Callable<Firebase>() {
                        @Override
                        public Firebase call() throws Exception {
                            return new Firebase();
                        }
                    }
            );
        }
        return instance;
    }

    public static synchronized ListenableFuture<AppSettings> initAppSettings()
            throws ExecutionException, InterruptedException {
        return Futures.transform(getInstance(), new Function<Firebase, AppSettings>() {
            @Override
            public AppSettings apply(Firebase fb) {
                // With app id abc the two paths are fgs_android/defaults and fgs_android/apps/abc;
                // the accessor reads the defaults first and then the app node over them.
                DatabaseReference      appDefaultRef = fb.database.getReference(String.format("%s/%s", ROOT_KEY, APP_DEFAULT_CONFIG_ROOT_KEY));
                DatabaseReference           appSettingsRef = fb.database.getReference(String.format("%s/%s/%s", ROOT_KEY, APP_CONFIG_ROOT_KEY, fb.appId));
                try {
                    // get() blocks the pool thread running this transform until the accessor's
                    // load finishes; because the accessor caches its future, a second
                    // initAppSettings returns the first load's result and the references built
                    // here go unused.
                    return AppSettingsAccessor.init(appDefaultRef, appSettingsRef).get();
                } catch (InterruptedException | ExecutionException e) {
                    // A failed load does not fail the returned future; it resolves to the
                    // accessor's current value, which is null if nothing was loaded or set from
                    // cache.
                    LogF.e(TAG, "AppSettingsAccessor Error", e);

                    return AppSettingsAccessor.getAppSettings();      // return AppSettings from cache
                }
            }
        }, ListenableFuturePool.get());
    }

    public static synchronized ListenableFuture<LSGRules> initLSGRules()
        throws ExecutionException, InterruptedException {
            return Futures.transform(getInstance(), new Function<Firebase, LSGRules>() {
            @Override
            public LSGRules apply(Firebase fb) {
                // Resolves to fgs_android/lsg_rules; the rules accessor attaches a lasting
                // listener, so later database changes keep updating its value after this future
                // completes.
                DatabaseReference lsgRulesRef = fb.database.getReference(String.format("%s/%s", ROOT_KEY, LSG_RULES_ROOT_KEY));
                try {
                    return LSGRulesAccessor.init(lsgRulesRef).get();
                } catch (InterruptedException | ExecutionException e) {
                    LogF.e(TAG, "LSGRulesAccesor Error", e);

                    return LSGRulesAccessor.getLSGRules();      // return LSGRules from cache
                }
            }
        }, ListenableFuturePool.get());
    }

    public static synchronized ListenableFuture<LSG> initLSG()
        throws ExecutionException, InterruptedException {
            return Futures.transform(getInstance(), new Function<Firebase, LSG>() {
            @Override
            public LSG apply(Firebase fb) {
                // The LSG accessor appends country code and device category below this node,
                // giving e.g. fgs_android/lsg_v1/DE/c/ for country code DE and category c.
                DatabaseReference lsgRef = fb.database.getReference(String.format("%s/%s/", ROOT_KEY, LSG_ROOT_KEY));
                try {
                    // The device category is read here, once, on the pool thread; the accessor
                    // keeps it for rebuilding the path when the country code changes.
                    return LSGAccessor.init(lsgRef, DeviceInfo.getDeviceCategory(SDK.getInstance().getContext())).get();
                } catch (InterruptedException | ExecutionException e) {
                    LogF.e(TAG, "LSGAccessor Error", e);

                    return LSGAccessor.getLSG();      // return LSG from cache
                }
            }
        }, ListenableFuturePool.get());
    }

    public static synchronized ListenableFuture<LSGSettings> initLSGSettings()
        throws ExecutionException, InterruptedException {
            return Futures.transform(getInstance(), new Function<Firebase, LSGSettings>() {
            @Override
            public LSGSettings apply(Firebase fb) {
                // Read once from fgs_android/lsg_settings; no listener stays attached after the
                // read.
                DatabaseReference lsgSettingsRef = fb.database.getReference(String.format("%s/%s", ROOT_KEY, LSG_SETTINGS_ROOT_KEY));
                try {
                    return LSGSettingsAccessor.init(lsgSettingsRef).get();
                } catch (InterruptedException | ExecutionException e) {
                    LogF.e(TAG, "LSGSettingsAccessor Error", e);

                    return LSGSettingsAccessor.getLSGSettings();      // return LSGSettings from cache
                }
            }
        }, ListenableFuturePool.get());
    }

    /**
     * Unlike the other init methods this one declares no checked exceptions; otherwise it follows
     * the same flow: path fgs_android/analytics, a single read, and the cached value on failure.
     */
    public static synchronized ListenableFuture<AnalyticsSettings> initAnalyticsSettings() {
        return Futures.transform(getInstance(), new Function<Firebase, AnalyticsSettings>() {
            @Override
            public AnalyticsSettings apply(Firebase fb) {
                DatabaseReference analyticsSettingsRef = fb.database.getReference(String.format("%s/%s", ROOT_KEY, ANALYTICS_SETTINGS_KEY));
                try {
                    return AnalyticsSettingsAccessor.init(analyticsSettingsRef).get();
                } catch (InterruptedException | ExecutionException e) {
                    LogF.e(TAG, "AnalyticsSettingsAccessor Error", e);

                    return AnalyticsSettingsAccessor.getAnalyticsSettings();      // return AnalyticsSettings from cache
                }
            }
        }, ListenableFuturePool.get());
    }

    /**
     * The getters below ignore instance state and return the accessors' static values, so they
     * return null until the matching init method has loaded data or a cache value was set, and
     * they never start a load themselves.
     */
    public LSGRules getLSGRules() {

        return LSGRulesAccessor.getLSGRules();
    }

    public LSG getLSG() {

        return LSGAccessor.getLSG();
    }

    public AppSettings getAppSettings() {

        return AppSettingsAccessor.getAppSettings();
    }

    public AnalyticsSettings getAnalyticsSettings() {

        return AnalyticsSettingsAccessor.getAnalyticsSettings();
    }

    public LSGSettings getLSGSettings() {

        return LSGSettingsAccessor.getLSGSettings();
    }

    private class FirebaseException extends Exception {
        public FirebaseException(String detailMessage) {
            super(detailMessage);
        }
    }
}
