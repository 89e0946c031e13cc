package com.norrara.sdk;

import android.app.Activity;

import com.norrara.example.ExampleGameActivity;
import com.norrara.example.ExampleGameRun;
import com.norrara.sdk.ads.AdEvents;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import geoip.GeoIpServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the SDK started on the stand-ins as a game starts it, a game's callback and
 * AdEvents that record what they hear, and the log lines of a tag.
 */
public class TestHost {
    public static final String APP_ID = ExampleGameActivity.APP_ID;

    /** The last answer a callback got; null until it is called. */
    public static class Result implements SDKCallback {
        /**
         * Volatile because await's loop reads it while the callback writes it.
         */
        public volatile String error;

        @Override
        public void onDone(String error) {
            this.error = error;
        }

        /**
         * Any answer ends the wait, "" included. The wait fails after 30 s.
         */
        public String await() throws Exception {
            ExampleGameRun.runUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return error != null;
                }
            });
            return error;
        }
    }

    public static class Events implements AdEvents {
        /**
         * Listeners may add while the test counts, so this list allows adding during iteration.
         */
        public final List<String> heard = new CopyOnWriteArrayList<>();

        @Override
        public void onAdClosed() {
            heard.add("closed");
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            heard.add("failed " + errorCode);
        }

        @Override
        public void onAdLeftApplication() {
            heard.add("left");
        }

        @Override
        public void onAdOpened() {
            heard.add("opened");
        }

        @Override
        public void onAdLoaded() {
            heard.add("loaded");
        }


        /**
         * Loads are counted since this Events was made. awaitLoaded(n) waits for the nth load in
         * all, not n more.
         */
        public void awaitLoaded(final int times) throws Exception {
            ExampleGameRun.runUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return Collections.frequency(heard, "loaded") >= times;
                }
            });
        }
    }

    public static Activity game() {
        // setup takes the activity to resumed.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The geo-IP stand-in's table, where this machine is in Germany. */
    public static Properties germany() throws Exception {
        return GeoIpServer.readTable("stubs/geoip-table.properties");
    }

    /**
     * Starts the geo-IP stand-in with the table, then the SDK for the game, and waits for init to
     * answer success.
     */
    public static NorraraGameServices start(Activity game, boolean testMode, AdEvents events, Properties geoTable) throws Exception {
        // The geo server starts on the same port in each test.
        ExampleGameRun.startGeoIp(geoTable);
        NorraraGameServices games = new NorraraGameServices(game);
        Result init = new Result();
        games.init(APP_ID, testMode, init, events);
        // This fails unless init answers success, "".
        assertEquals("", init.await());
        return games;
    }

    public static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    public static String lastLog(String tag) {
        List<String> messages = logs(tag);
        // This throws when the tag has no lines.
        return messages.get(messages.size() - 1);
    }

    /** Runs the main looper until the SDK has asked the game to start the loading screen. */
    public static Activity awaitLoadingScreenRequest(final Activity game) throws Exception {
        ExampleGameRun.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peek leaves the request for openLoadingScreen to take.
                return shadowOf(game).peekNextStartedActivityForResult() != null;
            }
        });
        // The game is returned so the call can be passed straight to openLoadingScreen.
        return game;
    }
}
