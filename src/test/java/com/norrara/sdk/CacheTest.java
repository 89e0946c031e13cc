/*
 * Fills the cache before start with fresh app settings, expired LSG settings and an expired
 * country. It then starts the SDK with an empty geo table, so the country lookup finds nothing.
 * Fresh entries are applied as they are. The expired LSG settings are fetched again and stamped
 * anew. The expired country is kept, because the lookup failed.
 */
package com.norrara.sdk;

import com.norrara.sdk.config.ConfigManager;
import com.norrara.sdk.firebase.models.AppSettings;
import com.norrara.sdk.firebase.models.LSGSettings;
import com.norrara.sdk.geo.GeoApi;
import com.norrara.sdk.utils.CacheUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Properties;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CacheTest {
    /**
     * Each entry's save time is stored under this prefix followed by the entry's key. A stamp 15
     * minutes old counts as expired here, and the current time counts as fresh.
     */
    private static final String SAVED = "last_saved_millis";

    @Test
    public void freshEntriesAreAppliedAndExpiredOnesFetchedAgain() throws Exception {
        CacheUtil cache = new CacheUtil(RuntimeEnvironment.getApplication());
        long now = System.currentTimeMillis();
        long expired = now - TimeUnit.MINUTES.toMillis(15);
        cache.put(AppSettings.class.getName(), new AppSettings().setUuid("cached-uuid").setAid("cached-aid")
                .setAdUnit("/6499/{affiliateId}/cached").setMin_s_between(10).setTracking_id("UA-40000000-1"));
        cache.put(SAVED + AppSettings.class.getName(), now);
        LSGSettings stale = new LSGSettings();
        stale.setEndpoint("http://localhost:1/stale");
        cache.put(LSGSettings.class.getName(), stale);
        cache.put(SAVED + LSGSettings.class.getName(), expired);
        // an expired country still stands in when the lookup fails
        cache.put(GeoApi.class.getName(), "{\"countryCode\": \"FR\"}");
        cache.put(SAVED + GeoApi.class.getName(), expired);

        TestHost.Events events = new TestHost.Events();
        TestHost.start(TestHost.game(), false, events, new Properties());
        ConfigManager config = SDK.getInstance().getConfig();
        assertEquals("cached-uuid", config.getAppSettings().getUuid());
        // The stale endpoint was replaced by the fetched one, which points at the local geo-IP
        // server.
        assertEquals("http://localhost:18089/", config.getLSGSettings().getEndpoint());
        assertTrue(cache.get(SAVED + LSGSettings.class.getName(), Long.class) >= now);
        assertEquals("FR", config.getCountryCode());

        // no LSG node for FR: a random rule
        assertNull(config.getLSG().pickRule());
        events.awaitLoaded(1);
        String request = TestHost.lastLog("Ads");
        // The cached ad unit's placeholder becomes the cached aid, so "/6499/{affiliateId}/cached"
        // turns into "/6499/cached-aid/cached".
        assertTrue(request, request.startsWith("loadAd /6499/cached-aid/cached targeting={a=cached-aid, uuid=cached-uuid, "));
        assertTrue(request, request.matches(".* pr=rule_(de_phone|de_tablet|row|row_tablet), .*"));
    }
}
