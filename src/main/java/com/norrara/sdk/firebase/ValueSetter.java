/*
 * Callback that receives a value decoded by a database listener.
 */
package com.norrara.sdk.firebase;

public interface ValueSetter<V> {
    void set(V value);
}
