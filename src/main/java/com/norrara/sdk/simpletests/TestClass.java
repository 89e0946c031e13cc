/*
 * Lazily submits one background task that waits two seconds and then replaces testString; every
 * later init call returns the same future.
 */
package com.norrara.sdk.simpletests;

import com.norrara.sdk.concurrent.ListenableFuturePool;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.Callable;

public class TestClass {

    public static ListenableFuture<Void> future;
    public static String testString = "hallo";

    /**
     * Synchronized so that concurrent first calls submit the task only once.
     */
    public static synchronized ListenableFuture<Void> init() {

        if (future == null) {
            future = ListenableFuturePool.get().submit(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    try {
                        Thread.sleep(2000);
                        testString = "LOL";
                    } catch (Exception e) {
                        System.out.println("LOL");
                    }
                    return null;
                }
            });
        }
        return future;
    }
}
