/*
 * Loads analytics settings once from a database node and keeps them in static state. init submits
 * a single read on the pool, waits for the listener to fill a fresh AnalyticsSettings, then stores
 * and returns it. setFromCache can supply a value instead, and getAnalyticsSettings returns
 * whichever was stored last.
 */
package com.norrara.sdk.firebase.globalaccessors;

import com.norrara.sdk.concurrent.ListenableFuturePool;
import com.norrara.sdk.firebase.listeners.AnalyticsSettingsSingleEventListener;
import com.norrara.sdk.firebase.models.AnalyticsSettings;
import com.norrara.sdk.log.LogF;
import com.norrara.sdk.utils.AppTag;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.firebase.database.DatabaseReference;

import java.util.concurrent.Callable;

public class AnalyticsSettingsAccessor {

    private static final String TAG = AppTag.getAppTag();

    private static AnalyticsSettings _settings;
    private static ListenableFuture<AnalyticsSettings>   future;

    public static synchronized ListenableFuture<AnalyticsSettings>  init(final DatabaseReference ref)
    {
        // Only the first call's reference is used; later calls get the same future whatever they
        // pass.
        if (future == null) {
            future = ListenableFuturePool.get().submit(
                    new Callable<AnalyticsSettings>() {
                        @Override
                        public AnalyticsSettings call() throws Exception {
                            AnalyticsSettings settings = new AnalyticsSettings();

                            AnalyticsSettingsSingleEventListener analyticsSettingsSingleEventListener = new AnalyticsSettingsSingleEventListener(settings);

                            ref.addListenerForSingleValueEvent(analyticsSettingsSingleEventListener);
                            analyticsSettingsSingleEventListener.await();

                            // Published only after the read completes, so a concurrent getter sees
                            // either the earlier or cached value or the fully filled one.
                            _settings = settings;

                            return settings;
                        }
                    }
            );
        }

        return future;
    }

    public static void setFromCache(AnalyticsSettings settings)
    {
        AnalyticsSettingsAccessor._settings = settings;

        LogF.i(TAG, "AnalyticsSettings were set from Cache");
    }

    public static AnalyticsSettings getAnalyticsSettings()
    {
        if (_settings == null)
            LogF.e(TAG, "AnalyticsSettings aren't initialized ");

        return _settings;
    }

}
