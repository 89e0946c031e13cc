/*
 * Fetches a country code from a URL in the background and keeps it on a process-wide singleton.
 * init submits a task that makes one blocking request and then completes its future. If that
 * request fails, the task falls back to the default code and submits a second task that retries
 * every minute until a request succeeds. The success callback writes countryCode and apiStatus,
 * notifies registered listeners, and makes shouldBeCached report true. setFromCache swaps the
 * singleton for a restored instance.
 */
package com.norrara.sdk.geo;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norrara.sdk.SDK;
import com.norrara.sdk.concurrent.ListenableFuturePool;
import com.norrara.sdk.config.Cachable;
import com.norrara.sdk.log.LogF;
import com.norrara.sdk.utils.ApiClient;
import com.norrara.sdk.utils.AppTag;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * API for Location based features. Loads country code from GeoApi
 *
 */
public class GeoApi implements GeoApiI, Cachable {

	/**
	 * Evaluated once when the class loads, so AppTag resolves it to this class's simple name.
	 */
	private static final String TAG = AppTag.getAppTag();
	/**
	 * Singleton GeoApi instance
	 */
	private static GeoApi instance = null;

	/**
	 * Only a success callback sets ONLINE; any failed request sets OFFLINE again.
	 */
	public enum Status {ONLINE, OFFLINE}

	@SerializedName("countryCode")
	private String countryCode;

	private Status apiStatus = Status.OFFLINE;


	/**
	 * CountryCode that will be used if an error occured (i.e. no connection) during countryCode api call
	 */
	private static String defaultCountryCode = "RoW";
// ArrayList with GeoLocationListeners. They will be notified if the CountryCode changes
	private ArrayList<GeoLocationChangeListener> geoLocationChangeListeners =
			new ArrayList<GeoLocationChangeListener>();

	/**
	 * Private, so callers obtain the instance through getInstance.
	 */
	private GeoApi() {

	}

	/**
	 * Synchronized so that concurrent first calls create a single instance.
	 */
	public static synchronized GeoApi getInstance() {
		if (instance == null) {
			instance = new GeoApi();
		}

		return instance;
	}

	/**
	 * Read only when a first attempt fails, so a code that was already fetched or assigned is not
	 * changed.
	 */
	public static void setDefaultCountryCode(String countryCode) {
		GeoApi.defaultCountryCode = countryCode;
	}

	/**
	 * Method that initializes GeoApi. Runs asynchronously
	 * @param apiUrl GeoApi-Url
	 * @return future that completes with this GeoApi
	 */
	public ListenableFuture<GeoApi> init(final String apiUrl) {
		// The task holds a pool thread until the first request ends, so the future completes with
		// either the fetched code or the default already stored.
		return ListenableFuturePool.get().submit(new Callable<GeoApi>() {
			@Override
			public GeoApi call() throws Exception {
				try {
					requestCountryCodeFromApi(apiUrl);
				} catch (InterruptedException e) {
					LogF.e(TAG, "Requesting Country Code From Api was interrupted", e);
				}
				/*
					if no connection -> retry
				 */
				if (apiStatus == Status.OFFLINE) {
					LogF.i(TAG, "Couldn't Access GeoApi, CountryCode was set to 'RoW'");
					// The fallback is stored before the future completes, so its callers see a
					// code even after a failed first attempt.
					countryCode = defaultCountryCode;
					// This retry future is not returned, so the init future does not wait for it.
					ListenableFuturePool.get().submit(new Callable<Void>() {
						@Override
						public Void call() throws Exception {
							// Each pass sleeps one minute and then makes another blocking request.
							// An interrupt during the sleep propagates out of call and ends the
							// loop.
							while (apiStatus == Status.OFFLINE) {
								LogF.i(TAG, "Retrying to access GeoApi in 1 minute");
								TimeUnit.MINUTES.sleep(1);
								try {
									requestCountryCodeFromApi(apiUrl);
								} catch (InterruptedException e) {
									LogF.e(TAG, "Requesting Country Code From Api was interrupted", e);
								}
							}
							return null;
						}
					});
				}

				return GeoApi.this;
			}
		});
	}

	/**
	 * Requests the country code from the given url and waits for the response
	 * @param apiUrl GeoApi-Url
	 * @throws InterruptedException
	 */
	private void requestCountryCodeFromApi(String apiUrl) throws InterruptedException {
		LogF.i(TAG, "Requesting Country Code GeoApi..");

		// The Resolver wraps both listeners, so its latch is released after either one has run.
		ApiClient.Resolver resolver = SDK.getInstance().getApi().get(apiUrl, CountryCode.class, new Response.Listener<CountryCode>() {
			@Override
			public void onResponse(CountryCode response) {

				LogF.i(TAG, "CountryCode from Api: " + response.cc);
				// These writes happen before the resolver counts down, so they are visible to the
				// thread that returns from await.
				countryCode = response.cc;
				apiStatus = Status.ONLINE;
				shouldBeCached();
				onGeoLocationChangeEvent();
			}

		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				LogF.w(TAG, "Failed to access GeoAPI.", error);
				apiStatus = Status.OFFLINE;
			}
		});

		// Blocks until the success or error callback has run; there is no timeout.
		resolver.await();
	}

	public static void setFromCache(GeoApi cached) {
		// Later getInstance calls return this object instead of creating one.
		instance = cached;
		LogF.i(TAG, "GeoApi was set from cache");
	}

	@Override
	public void registerListener(GeoLocationChangeListener listener) {
		// A listener added twice is notified twice; removeListener drops only one occurrence.
		this.geoLocationChangeListeners.add(listener);
	}

	@Override
	public void removeListener(GeoLocationChangeListener listener) {
		this.geoLocationChangeListeners.remove(listener);
	}

	private void onGeoLocationChangeEvent() {
		for (GeoLocationChangeListener listener : this.geoLocationChangeListeners) {
			listener.onLocationChanged();
		}
	}

	@Override
	public String getCountryCode() {
		return countryCode;
	}

	public Status getAPIStatus() {
		return apiStatus;
	}

	@Override
	public boolean shouldBeCached() {

		// True only when the most recent completed request succeeded.
		if (apiStatus == Status.ONLINE) {
			return true;
		}
		return false;

	}


}
