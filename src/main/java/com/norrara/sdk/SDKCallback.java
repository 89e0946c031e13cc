/*
 * Completion callback: empty string on success, otherwise an error message.
 */
package com.norrara.sdk;

public interface SDKCallback {
    void onDone(String error);
}
