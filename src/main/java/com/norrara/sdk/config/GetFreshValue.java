/*
 * Starts a fresh fetch of a cacheable value when no usable cached copy exists.
 */
package com.norrara.sdk.config;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.ExecutionException;

public interface GetFreshValue<C extends Cachable> {

	public ListenableFuture<C> get() throws ExecutionException, InterruptedException;
}
