/*
 * Loads LSG rules once into a static field and keeps them updated: init attaches a lasting value
 * listener on the pool, waits on it, and returns the rules its setter stored; getLSGRules returns
 * the latest value.
 */
package com.norrara.sdk.firebase.globalaccessors;

import com.norrara.sdk.concurrent.ListenableFuturePool;
import com.norrara.sdk.firebase.ValueSetter;
import com.norrara.sdk.firebase.listeners.LSGRuleEventListener;
import com.norrara.sdk.firebase.models.LSGRules;
import com.norrara.sdk.log.LogF;
import com.norrara.sdk.utils.AppTag;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.firebase.database.DatabaseReference;

import java.util.concurrent.Callable;

public class LSGRulesAccessor {

    private static final String TAG = AppTag.getAppTag();

    private static volatile LSGRules lsgRules;
    private static ListenableFuture<LSGRules> future;

    public static synchronized ListenableFuture<LSGRules> init(final DatabaseReference databaseRef)
    {
        // Later calls return the first future and ignore their reference, so only one listener is
        // ever attached.
        if (future != null) return future;

        future = ListenableFuturePool.get().submit(
            new Callable<LSGRules>() {
                @Override
                public LSGRules call() throws Exception {
                    LSGRuleEventListener lsgRuleEventListener = new LSGRuleEventListener(new ValueSetter<LSGRules>() {
                        @Override
                        public void set(LSGRules value) {

                            LogF.i(TAG, "LSGRules were set");

                            lsgRules = value;
                        }
                    });

                    // addValueEventListener keeps the listener registered, so each later change to
                    // the node replaces lsgRules, which is volatile for readers on other threads.
                    databaseRef.addValueEventListener(lsgRuleEventListener);
                    lsgRuleEventListener.await();

                    return lsgRules;
                }
            }
        );

        return future;
    }

    public static LSGRules getLSGRules()
    {
        if (lsgRules == null)
            LogF.e(TAG, "LSGRules aren't initialized");

        return lsgRules;
    }
}
