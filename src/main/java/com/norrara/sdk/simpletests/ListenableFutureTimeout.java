/*
 * Checks a timed get on a pooled future: the one-second wait times out, yet the task still
 * finishes later.
 */
package com.norrara.sdk.simpletests;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ListenableFutureTimeout {
    public static void main(String[] args) throws InterruptedException, ExecutionException, TimeoutException {

        try {
            TestClass.init().get(1, TimeUnit.SECONDS);
        } catch (TimeoutException e) {
            System.out.println("Timeout");
        }
        System.out.println(TestClass.future);
        System.out.println(TestClass.testString);
        // Three seconds is longer than the task's two-second sleep, so the second print shows the
        // updated value.
        Thread.sleep(3000);
        System.out.println(TestClass.testString);


    }
}
