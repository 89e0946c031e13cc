/*
 * Starts the attribution server before the SDK; TestHost.start starts only the geo-IP server. With
 * no id cached, init stores the affiliate id from the API under attributionId and puts it into the
 * app settings. The id then appears in the ad unit path and the targeting of the first ad request.
 */
package com.norrara.sdk;

import com.norrara.example.ExampleGameRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import geoip.GeoIpServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AttributionApiTest {

    @Test
    public void freshInstallGetsTheAffiliateIdFromTheApiForAdsAndTheHit() throws Exception {
        ExampleGameRun.startAttribution(GeoIpServer.readTable("stubs/attribution-table.properties"));
        TestHost.Events events = new TestHost.Events();
        TestHost.start(TestHost.game(), false, events, TestHost.germany());

        assertEquals("aff1001", SDK.getInstance().getCache().get("attributionId", String.class, null));
        assertEquals("aff1001", SDK.getInstance().getConfig().getAppSettings().getAid());
        events.awaitLoaded(1);
        assertTrue(TestHost.lastLog("Ads").startsWith("loadAd /6499/aff1001/interstitial targeting={a=aff1001, "));
        // The hit request goes out after init has answered, so the looper runs until the line
        // logging its success appears, or fails after 30 s.
        ExampleGameRun.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestHost.logs("FA.SDK").contains(
                        "[ApiClient] Response success on get: https://play.gamesdk.example/play/hit/example-game-uuid/aff1001");
            }
        });
    }
}
