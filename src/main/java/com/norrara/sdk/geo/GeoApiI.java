/*
 * Contract for reading the current country code and subscribing to its changes.
 */
package com.norrara.sdk.geo;

public interface GeoApiI {

    void registerListener(GeoLocationChangeListener listener);
    void removeListener(GeoLocationChangeListener listener);
	String getCountryCode();
}
