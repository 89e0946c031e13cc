/*
 * Builds the app's settings by reading a shared defaults node and then the app's own node into one
 * AppSettings, then initializes attribution and copies its getAffId value in. init runs this once
 * on the pool and caches the future; setFromCache and getAppSettings read and write the same
 * static field.
 */
package com.norrara.sdk.firebase.globalaccessors;

import com.norrara.sdk.SDK;
import com.norrara.sdk.concurrent.ListenableFuturePool;
import com.norrara.sdk.firebase.listeners.AppSettingsSingleEventListener;
import com.norrara.sdk.firebase.listeners.DefaultSettingsSingleEventListener;
import com.norrara.sdk.firebase.models.AppSettings;
import com.norrara.sdk.log.LogF;
import com.norrara.sdk.utils.AppTag;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.firebase.database.DatabaseReference;

import java.util.concurrent.Callable;

public class AppSettingsAccessor {

    private static final String TAG = AppTag.getAppTag();


    private static AppSettings appSettings;
    private static ListenableFuture<AppSettings> future;

    public static synchronized ListenableFuture<AppSettings> init(final DatabaseReference appDefaultRef,
                                                                  final DatabaseReference appSettingsRef) {

        // The first call's references win; later calls return the cached future.
        if (future == null) {
            future = ListenableFuturePool.get().submit(
                new Callable<AppSettings>() {
                    @Override
                    public AppSettings call() throws Exception {
                        AppSettings appSettings = new AppSettings();
                        // Published before the listeners fill it, so getAppSettings during loading
                        // returns this partly filled object, and it replaces any value set from
                        // cache.
                        AppSettingsAccessor.appSettings = appSettings;

                        DefaultSettingsSingleEventListener defaultSettingsListener = new DefaultSettingsSingleEventListener(appSettings);
                        AppSettingsSingleEventListener        appSettingsListener = new AppSettingsSingleEventListener(appSettings);

                        appDefaultRef.addListenerForSingleValueEvent(defaultSettingsListener);
                        defaultSettingsListener.await();

                        // order is important here! app-settings always win over default-settings!
                        appSettingsRef.addListenerForSingleValueEvent(appSettingsListener);
                        appSettingsListener.await();

                        LogF.i(TAG, "Initializing AttributionManager");
                        // Runs only after both reads have been awaited and, given the cached
                        // future, at most once per process.
                        SDK.getInstance().getAttribution().init();

                        LogF.i(TAG, "Firebase AppSettingsListeners ary ready");

                        String aid = SDK.getInstance().getAttribution().getAffId();
                        // A null id leaves whatever aid the database reads put into the settings.
                        if(aid != null){
                            appSettings.setAid(aid);
                        }

                        return appSettings;
                    }
                }
            );
        }
        return future;
    }

    public static void setFromCache(AppSettings appSettings)
    {
        AppSettingsAccessor.appSettings = appSettings;

        LogF.i(TAG, "Appsettings were set from Cache");
    }

    public static AppSettings getAppSettings()
    {
        if (appSettings == null)
            LogF.e(TAG, "AppSettings aren't initialized");

        return appSettings;
    }

}
