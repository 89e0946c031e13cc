/*
 * Starts the services in test mode with a fixed ANDROID_ID. Through Robolectric's recorded toasts
 * and log lines, it checks four results: a notice toast appears, the interstitial request uses a
 * test ad unit and lists the device as a test device, a screen view goes to a test tracking id,
 * and attribution reads a staging URL.
 */
package com.norrara.sdk;

import android.app.Activity;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static com.norrara.example.ExampleGameRun.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TestModeTest {

    @Test
    public void testModeUsesTestAdUnitTrackingIdDeviceAndAttributionUrlAndShowsNotice() throws Exception {
        Activity game = TestHost.game();
        // The ANDROID_ID is set before start because the test device id expected in the ad request
        // is derived from it.
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        TestHost.Events events = new TestHost.Events();
        NorraraGameServices games = TestHost.start(game, true, events, TestHost.germany());

        runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals("Norrara SDK is running in test mode", ShadowToast.getTextOfLatestToast());

        events.awaitLoaded(1);
        String request = TestHost.lastLog("Ads");
        assertTrue(request, request.startsWith("loadAd /6499/example/interstitial "));
        // the upper-case MD5 of the ANDROID_ID
        assertTrue(request, request.endsWith("testDevices=[4032AF8D61035123906E58E067140CC5]"));

        games.trackView("Level");
        assertEquals("Dispatching hit: {&cd=Level, &sc=start, &t=screenview, &tid=UA-10000000-2}", TestHost.lastLog("GAv4"));
        assertTrue(TestHost.logs("FA.SDK").contains(
                "[AttributionManager] tracking url: https://attribution-api.staging.gamesdk.example/read/470x320/example_game.android"));
    }
}
