/*
 * Callback run after a new country code is stored; it carries no data.
 */
package com.norrara.sdk.geo;

public interface GeoLocationChangeListener {

	void onLocationChanged();


}
