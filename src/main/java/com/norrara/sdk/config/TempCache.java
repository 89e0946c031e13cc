/*
 * Stores values in the SDK-wide cache with the time they were saved, one entry per class name.
 * getOr returns the cached copy through its applier while fresh or when expiration is ignored, and
 * otherwise fetches and saves the result.
 */
package com.norrara.sdk.config;

import com.norrara.sdk.SDK;
import com.norrara.sdk.concurrent.ListenableFuturePool;
import com.norrara.sdk.log.LogF;
import com.norrara.sdk.utils.AppTag;
import com.google.common.base.Function;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

public class TempCache {
    private static final String TAG = AppTag.getAppTag();
    /**
     * How long a saved value counts as fresh; 15 minutes gives 900000.
     */
    private long cacheDurationMillis;

    public TempCache(long time, TimeUnit timeunit) {
        this.cacheDurationMillis = timeunit.toMillis(time);
    }

    public <C extends Cachable> ListenableFuture<C> getOr(final Class<C> clazz, final GetFreshValue<C> getFreshValue, final ApplyFromCache<C> applier, boolean ignoreExpiration) throws ExecutionException, InterruptedException {
        final String timeKey = "last_saved_millis" + clazz.getName();

        LogF.i(TAG, "Getting cache for "+clazz.getName());
        boolean wasCached = false;

        // A missing timestamp reads as 0, making diff the whole epoch time, so it counts as
        // expired.
        final long lastCall = SDK.getInstance().getCache().get(timeKey, long.class, 0L);
        if (lastCall > 0) {
            wasCached = true;
        }
        long diff = System.currentTimeMillis() - lastCall;
        // With the 15-minute window, a value saved 10 minutes ago gives diff 600000, under 900000,
        // so the cache is used.
        boolean cacheExpired = diff >= cacheDurationMillis;

        LogF.i(TAG, "Total configured cache duration (min): " + cacheDurationMillis / 60.0 / 1000.0);
        LogF.i(TAG, "Last cached (min): " + diff / 60.0 / 1000.0);

        LogF.i(TAG, "CacheExpired: " + cacheExpired);

        // Ignoring expiration needs a saved timestamp; with none the fresh fetch below runs.
        if (ignoreExpiration && wasCached) {
            LogF.i(TAG, "IgnoreExpiration");
            return getFromCacheAndApply(clazz, applier);
        }

        if (cacheExpired) {

            Function<C, C> afterGetNewFuture = new Function<C, C>() {
                public C apply(C input) {
                    // Value and timestamp are written only when the value allows it; otherwise the
                    // old timestamp stays and the next call fetches again.
                    if (input.shouldBeCached()) {
                        SDK.getInstance().getCache().put(clazz.getName(), input);
                        SDK.getInstance().getCache().put(timeKey, System.currentTimeMillis());
                    }
                    return input;
                }
            };

            return Futures.transform(getFreshValue.get(), afterGetNewFuture, ListenableFuturePool.get());
        } else {
            return getFromCacheAndApply(clazz, applier);
        }
    }

    /**
     * The cache read and applier run on the shared pool, so applier exceptions fail the returned
     * future.
     */
    private <C extends Cachable> ListenableFuture<C> getFromCacheAndApply(final Class<C> clazz, final ApplyFromCache<C> applier) {
        return ListenableFuturePool.get().submit(new Callable<C>() {
            public C call() throws Exception {
                C value = SDK.getInstance().getCache().get(clazz.getName(), clazz);
                applier.apply(value);
                return value;
            }
        });
    }

    public <C extends Cachable> ListenableFuture<C> getOr(final Class<C> clazz, final GetFreshValue<C> getFreshValue, final ApplyFromCache<C> applier) throws ExecutionException, InterruptedException {
        return getOr(clazz, getFreshValue, applier, false);
    }
}
