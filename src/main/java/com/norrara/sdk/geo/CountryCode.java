/*
 * Gson target holding a country code read from the JSON key countryCode.
 */
package com.norrara.sdk.geo;

import com.google.gson.annotations.SerializedName;

public class CountryCode {

	@SerializedName("countryCode")
	public String cc = "";
}
