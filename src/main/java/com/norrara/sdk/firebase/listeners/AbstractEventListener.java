package com.norrara.sdk.firebase.listeners;

import com.norrara.sdk.firebase.ValueSetter;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

import java.util.concurrent.CountDownLatch;

/**
 * Base for one-shot Firebase listeners. A caller blocks in await() until onDataProcessed or
 * onError releases the latch of count 1; after that, await() returns at once.
 */
public abstract class AbstractEventListener<V> {

    private V value;
    private ValueSetter<V> valueSetter;
    private DatabaseError dbError;
    private CountDownLatch apiResponse = new CountDownLatch(1);

    public AbstractEventListener(ValueSetter<V> valueSetter) {
        this.valueSetter = valueSetter;
    }

    public AbstractEventListener(V value) {
        this.value = value;
    }

    /**
     * Waits on each listener in turn, so it returns only once every one has processed its data.
     */
    public static void await(AbstractEventListener... listener) throws InterruptedException {
        for (AbstractEventListener l : listener) {
            l.await();
        }
    }

    protected V getValue() {
        return value;
    }

    /**
     * Goes through the ValueSetter, not the stored value, so only listeners built with a
     * ValueSetter can call this.
     */
    protected void setValue(V value) {
        this.valueSetter.set(value);
    }

    /**
     * Throws the error of a cancelled read.
     */
    public void await() throws InterruptedException {
        this.apiResponse.await();
        if (this.dbError != null) {
            throw this.dbError.toException();
        }
    }

    protected void onDataProcessed(DataSnapshot dataSnapshot) {
        this.apiResponse.countDown();
    }

    /**
     * Records the error and releases the latch, so await() throws it rather than blocking after a
     * cancelled read.
     */
    protected void onError(DatabaseError databaseError) {
        this.dbError = databaseError;
        this.apiResponse.countDown();
    }
}
