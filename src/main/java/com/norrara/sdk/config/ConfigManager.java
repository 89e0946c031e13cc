/*
 * Starts, once per process, the asynchronous loading of app, analytics and LSG settings, LSG
 * rules, the geo API and LSG, and reports when the required ones are ready. Construction starts
 * the settings loads through a fifteen-minute TempCache, then chains geo API setup after LSG
 * settings and LSG loading after the geo API on the shared pool. getMandatoryApisFuture waits on
 * these futures, while the getters read current values from Firebase or GeoApi.
 */
package com.norrara.sdk.config;

import com.norrara.sdk.concurrent.ListenableFuturePool;
import com.norrara.sdk.firebase.Firebase;
import com.norrara.sdk.firebase.globalaccessors.AnalyticsSettingsAccessor;
import com.norrara.sdk.firebase.globalaccessors.AppSettingsAccessor;
import com.norrara.sdk.firebase.globalaccessors.LSGSettingsAccessor;
import com.norrara.sdk.firebase.models.AnalyticsSettings;
import com.norrara.sdk.firebase.models.AppSettings;
import com.norrara.sdk.firebase.models.LSG;
import com.norrara.sdk.firebase.models.LSGRules;
import com.norrara.sdk.firebase.models.LSGSettings;
import com.norrara.sdk.geo.GeoApi;
import com.norrara.sdk.geo.GeoApiI;
import com.norrara.sdk.log.LogF;
import com.norrara.sdk.utils.AppTag;
import com.google.common.base.Function;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ConfigManager {
	private static final String TAG = AppTag.getAppTag();

	private Firebase firebase;

	
	private static ConfigManager instance;
	
	private ListenableFuture<AppSettings> initAppSettingsFuture;
	private ListenableFuture<LSG> initLSGFuture;
	private ListenableFuture<LSGRules> initLSGRulesFuture;
	private ListenableFuture<LSGSettings> initLSGSettingsFuture;
	private ListenableFuture<GeoApi> initGeoApiFuture;
	private ListenableFuture<AnalyticsSettings> initAnalyticsSettingsFuture;
	private TempCache tempCache;
	/**
	 * Created lazily by getMandatoryApisFuture, or set to a failed future by init when setup
	 * throws; once set it is returned unchanged.
	 */
	private ListenableFuture<Void> mandantoryApiFuture;
	/**
	 * Set from the pool thread only after every mandatory wait has passed; stays false if any of
	 * them failed.
	 */
	private boolean mandantoryApisLoaded = false;

	private ConfigManager() {
		// Built before init because the settings loads go through this cache.
		tempCache = new TempCache(15, TimeUnit.MINUTES);

		init();
	}
	
	private void init() {
		try {
			// Blocks the constructor, and so the first getInstance caller, until Firebase is
			// available.
			firebase = Firebase.getInstance().get();

			initAppSettingsFuture = initAppSettings();
			initLSGRulesFuture = Firebase.initLSGRules();
			initLSGSettingsFuture = initLSGSettings();
			initAnalyticsSettingsFuture = initAnalyticsSettings();

			// Runs on a pool thread and blocks on geo API setup, which needs the endpoint from the
			// loaded LSG settings; a setup failure is logged and yields null, so the chain
			// continues.
			Function<LSGSettings, GeoApi> afterInitLSGSettings = new Function<LSGSettings, GeoApi>() {
				public GeoApi apply(LSGSettings input) {
					try {
						return initGeoApi(input.getEndpoint()).get();
					} catch (InterruptedException | ExecutionException e) {
						LogF.e(TAG, "Failed to init GEOApi", e);
					}
					return null;
				}
			};
			initGeoApiFuture = Futures.transform(initLSGSettingsFuture, afterInitLSGSettings, ListenableFuturePool.get());

			// Ignores its input, so LSG is loaded once the geo step finishes even when that step
			// produced null.
			Function<GeoApi, LSG> afterInitGeoApi = new Function<GeoApi, LSG>() {
				public LSG apply(GeoApi input) {
					try {
						return Firebase.initLSG().get();
					} catch (ExecutionException | InterruptedException e) {
						LogF.e(TAG, "Failed to init LSG", e);
					}
					return null;
				}
			};
			initLSGFuture = Futures.transform(initGeoApiFuture, afterInitGeoApi, ListenableFuturePool.get());
		} catch (InterruptedException | ExecutionException e) {
			LogF.e(TAG, "Error while initializing Configuration", e);
			// The futures stay unset, so the mandatory APIs fail with this cause.
			mandantoryApiFuture = Futures.immediateFailedFuture(e);
		}
	}

	/**
	 * Synchronized so concurrent first callers share one instance and init runs once.
	 */
	public static synchronized ConfigManager getInstance() {
		if (instance == null) {
			instance = new ConfigManager();
		}

		return instance;
	}
	
	
	/**
	 * Each init method returns the cached value, after pushing it into its accessor, while the
	 * entry is fresh, and otherwise fetches from Firebase and caches the result.
	 */
	private ListenableFuture<AppSettings> initAppSettings() throws ExecutionException, InterruptedException {
		return tempCache.getOr(AppSettings.class, new GetFreshValue<AppSettings>() {
				@Override
				public ListenableFuture<AppSettings> get() throws ExecutionException, InterruptedException {
					return Firebase.initAppSettings();
				}
			}, new ApplyFromCache<AppSettings>() {
				@Override
				public void apply(AppSettings value) {
					AppSettingsAccessor.setFromCache(value);
				}
			});
	}
	
	private ListenableFuture<LSGSettings> initLSGSettings() throws ExecutionException, InterruptedException {
		return tempCache.getOr(LSGSettings.class, new GetFreshValue<LSGSettings>() {
			@Override
			public ListenableFuture<LSGSettings> get() throws ExecutionException, InterruptedException {
				return Firebase.initLSGSettings();
			}
		}, new ApplyFromCache<LSGSettings>() {
			@Override
			public void apply(LSGSettings value) {
				LSGSettingsAccessor.setFromCache(value);
			}
		});
	}

	private ListenableFuture<AnalyticsSettings> initAnalyticsSettings() throws ExecutionException, InterruptedException {
		return tempCache.getOr(AnalyticsSettings.class, new GetFreshValue<AnalyticsSettings>() {
					@Override
					public ListenableFuture<AnalyticsSettings> get() throws ExecutionException, InterruptedException {
						LogF.i(TAG, "Firebase.initAnalyticsSettings()");
						return Firebase.initAnalyticsSettings();
					}
				}, new ApplyFromCache<AnalyticsSettings>() {
					@Override
					public void apply(AnalyticsSettings value) {
						AnalyticsSettingsAccessor.setFromCache(value);
					}
				});
	}

	/**
	 * Outside the 15-minute window the inner lookup ignores expiration: if the geo API was ever
	 * cached it restores the country code and re-runs init synchronously, otherwise it runs a
	 * fresh init; either way the result is replaced by the GeoApi singleton. Inside the window the
	 * cached value goes to GeoApi.setFromCache.
	 */
	private ListenableFuture<GeoApi> initGeoApi(final String geoEndpoint) throws ExecutionException, InterruptedException {
		return tempCache.getOr(GeoApi.class, new GetFreshValue<GeoApi>() {
			@Override
			public ListenableFuture<GeoApi> get() throws ExecutionException, InterruptedException {
				ListenableFuture<GeoApi> geoApiFuture = tempCache.getOr(GeoApi.class, new GetFreshValue<GeoApi>() {
					@Override
					public ListenableFuture<GeoApi> get() throws ExecutionException, InterruptedException {
						return GeoApi.getInstance().init(geoEndpoint);
					}
				}, new ApplyFromCache<GeoApi>() {
					@Override
					public void apply(GeoApi value) {
						// The default country code is set before init runs, so it is in place even
						// if init fails.
						GeoApi.setDefaultCountryCode(value.getCountryCode());
						try {
							GeoApi.getInstance().init(geoEndpoint).get();
						} catch (InterruptedException | ExecutionException e) {
							LogF.e(TAG, "Error while initializing GeoApi", e);
						}
					}
				}, true);
				return Futures.transform(geoApiFuture, new Function<GeoApi, GeoApi>() {
					@Override
					public GeoApi apply(GeoApi input) {
						return GeoApi.getInstance();
					}
				}, ListenableFuturePool.get());
			}
		}, new ApplyFromCache<GeoApi>() {
			@Override
			public void apply(GeoApi value) {
				LogF.i(TAG, "Set GeoAPI from cache");
				GeoApi.setFromCache(value);
			}
		});
	}
	
	/**
	 * Synchronized so only one waiting task is submitted; later calls get the same future.
	 */
	public synchronized ListenableFuture<Void> getMandatoryApisFuture() {

		if (mandantoryApiFuture == null) {
			mandantoryApiFuture = ListenableFuturePool.get().submit(new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					// These four loads are awaited without a limit, so a failure in any of them
					// fails this future and skips the flag below.
					initAppSettingsFuture.get();
					initLSGRulesFuture.get();
					initLSGSettingsFuture.get();
					initAnalyticsSettingsFuture.get();

					try {
						// Geo API and LSG get at most 8 seconds each; a timeout is logged and that
						// load carries on in the background.
						initGeoApiFuture.get(8, TimeUnit.SECONDS);
					} catch(TimeoutException te) {
						LogF.w(TAG, "GEOApi took to long, didn't wait for it", te);
					}

					try {
						initLSGFuture.get(8, TimeUnit.SECONDS);
					} catch(TimeoutException te) {
						LogF.w(TAG, "Initialization of LSG took too long, didn't wait for it", te);
					}

					mandantoryApisLoaded = true;
					return null;
				}
			});
		}
		return mandantoryApiFuture;
	}

	/**
	 * These getters read whatever Firebase holds now; they do not wait on the init futures.
	 */
	public LSG getLSG() {
		return firebase.getLSG();
	}

	public LSGRules getLSGRules() {
		return firebase.getLSGRules();
	}


	public AppSettings getAppSettings() {
		return firebase.getAppSettings();
	}

	public AnalyticsSettings getAnalyticsSettings() {
		return firebase.getAnalyticsSettings();
	}

	public LSGSettings getLSGSettings() {
		return firebase.getLSGSettings();
	}

	public String getCountryCode() throws ExecutionException, InterruptedException {
		return GeoApi.getInstance().getCountryCode();
	}

	public GeoApiI getGeoApi() {
		return GeoApi.getInstance();
	}

	public boolean mandantoryApisLoaded() {
		return this.mandantoryApisLoaded;
	}
}
