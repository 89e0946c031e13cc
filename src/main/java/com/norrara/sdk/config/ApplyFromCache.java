/*
 * Callback that installs a value restored from the cache into its owner.
 */
package com.norrara.sdk.config;

public interface ApplyFromCache<C> {

	public abstract void apply(C value);

}
