/*
 * Reads LSG settings from a database node once and stores them statically. init submits a
 * single-value read on the pool, the listener's setter stores the decoded value, and the future
 * returns it after the listener is awaited. setFromCache can supply settings instead.
 */
package com.norrara.sdk.firebase.globalaccessors;

import com.norrara.sdk.concurrent.ListenableFuturePool;
import com.norrara.sdk.firebase.ValueSetter;
import com.norrara.sdk.firebase.listeners.LSGSettingsSingleEventListener;
import com.norrara.sdk.firebase.models.LSGSettings;
import com.norrara.sdk.log.LogF;
import com.norrara.sdk.utils.AppTag;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.firebase.database.DatabaseReference;

import java.util.concurrent.Callable;

public class LSGSettingsAccessor {

    private static final String TAG = AppTag.getAppTag();

    private static LSGSettings lsgSettings;
    private static ListenableFuture<LSGSettings> future;

    public static synchronized ListenableFuture<LSGSettings>  init(final DatabaseReference ref)
    {
        // Only the first reference is read; later calls share the same future.
        if (future == null) {
            future = ListenableFuturePool.get().submit(
                    new Callable<LSGSettings>() {
                        @Override
                        public LSGSettings call() throws Exception {

                            LSGSettingsSingleEventListener lsgSettingsSingleEventListener = new LSGSettingsSingleEventListener(new ValueSetter<LSGSettings>() {
                                @Override
                                public void set(LSGSettings value) {
                                    // Overwrites any value set earlier from cache.
                                    lsgSettings = value;
                                }
                            });

                            ref.addListenerForSingleValueEvent(lsgSettingsSingleEventListener);
                            lsgSettingsSingleEventListener.await();

                            // Returns the static field, so if setFromCache ran after the setter,
                            // the cached value is returned instead.
                            return lsgSettings;
                        }
                    }
            );
        }

        return future;
    }

    public static void setFromCache(LSGSettings settings)
    {
        lsgSettings = settings;

        LogF.i(TAG, "LSGSettings were set from Cache");
    }

    public static LSGSettings getLSGSettings()
    {
        // Only logs when empty; callers still receive null.
        if (lsgSettings == null)
            LogF.e(TAG, "LSGSettings aren't initialized ");

        return lsgSettings;
    }

}
