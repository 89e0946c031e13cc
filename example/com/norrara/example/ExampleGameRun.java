package com.norrara.example;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.norrara.sdk.ads.LoadingScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Properties;
import java.util.concurrent.Callable;

import attribution.AttributionServer;
import geoip.GeoIpServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of running the example game under Robolectric: the geo-IP and attribution
 * stand-ins, the game's activity, the main looper, and each loading screen that the SDK asks the game
 * to start.
 * Run: mvn test -Dtest=ExampleGameRun
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameRun {
    public static final int GEO_PORT = 18089;
    /** The SDK's attribution and hit URLs name no port. */
    public static final int ATTRIBUTION_PORT = 443;

    @Test
    public void runGame() throws Exception {
        // Robolectric keeps Log lines to itself unless they are sent to stdout.
        ShadowLog.stream = System.out;
        GeoIpServer geo = startGeoIp(GeoIpServer.readTable("stubs/geoip-table.properties"));
        AttributionServer attribution = startAttribution(GeoIpServer.readTable("stubs/attribution-table.properties"));
        try {
            final ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
            // Each pass runs the looper until the game is finished or has asked for an activity.
            // The asked-for loading screen is then opened, and its ad leads to the next step.
            while (!game.finished) {
                runUntil(new Callable<Boolean>() {
                    @Override
                    public Boolean call() {
                        return game.finished || shadowOf(game).peekNextStartedActivityForResult() != null;
                    }
                });
                // runUntil may have stopped because the game finished. In that case no activity
                // was asked for.
                if (!game.finished) {
                    openLoadingScreen(game);
                }
            }
        } finally {
            // The servers are stopped even when the run fails, so their ports are free again.
            geo.stop();
            attribution.stop();
        }
    }

    public static GeoIpServer startGeoIp(Properties table) throws Exception {
        return new GeoIpServer(GEO_PORT, table).start();
    }

    public static AttributionServer startAttribution(Properties table) throws Exception {
        return new AttributionServer(ATTRIBUTION_PORT, table).start();
    }

    /**
     * Runs the main looper, as Android would, its clock going with the real one, until the condition
     * holds; fails after 30 s.
     */
    public static void runUntil(Callable<Boolean> condition) throws Exception {
        // nanoTime is used because LifecycleTest sets the device clock. nanoTime only counts up.
        long end = System.nanoTime() + Duration.ofSeconds(30).toNanos();
        while (!condition.call()) {
            assertTrue("timed out", System.nanoTime() < end);
            // The paused looper only moves when told to. It moves 10 ms here for each 10 ms of
            // real sleep, so timers keep pace with the real network threads.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /**
     * Starts the loading screen that the game was asked to start, with the game as its caller, and
     * lets its one-second delay and the ad pass.
     */
    public static LoadingScreenActivity openLoadingScreen(Activity caller) {
        // Taking the request removes it, so a later peek sees only a new request.
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        ActivityController<LoadingScreenActivity> controller = Robolectric.buildActivity(LoadingScreenActivity.class, started.intent);
        // Without a calling activity the loading screen finishes at once, as LoadingScreenTest
        // checks.
        shadowOf(controller.get()).setCallingActivity(new ComponentName(caller, caller.getClass()));
        controller.setup();
        // The screen waits one second before the ad.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        return controller.get();
    }
}
