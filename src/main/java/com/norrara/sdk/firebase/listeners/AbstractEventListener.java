package com.norrara.sdk.firebase.listeners;

import com.norrara.sdk.firebase.ValueSetter;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

import java.util.concurrent.CountDownLatch;

/**
 * Base for one-shot Firebase listeners. A caller blocks in await() until onDataProcessed releases
 * the latch of count 1; after that, await() returns at once.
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

    public void await() throws InterruptedException {
        this.apiResponse.await();
    }

    protected void onDataProcessed(DataSnapshot dataSnapshot) {
        this.apiResponse.countDown();
    }

    /**
     * Records the error but leaves the latch at 1, so await() keeps blocking after a cancelled
     * read.
     */
    protected void onError(DatabaseError databaseError) {
        this.dbError = databaseError;
    }
}
