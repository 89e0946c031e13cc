/*
 * Lets a fetched value decide whether it may be written to the cache.
 */
package com.norrara.sdk.config;

public interface Cachable {

	public abstract boolean shouldBeCached();
}
