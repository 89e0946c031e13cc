/*
 * Starts the SDK as soon as the activity is created and, once init answers, tracks a main-menu
 * view and a game-start event. Each ad callback only logs, except onAdLoaded, which counts loads
 * and runs a fixed sequence. The first load triggers levelUp. The second triggers gameOver, whose
 * answer calls forceAd, and forceAd's answer sets finished. The log helper links these steps: each
 * callback it builds logs its answer and then starts the next step.
 */
package com.norrara.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.norrara.sdk.NorraraGameServices;
import com.norrara.sdk.SDKCallback;
import com.norrara.sdk.ads.AdEvents;

/**
 * A game as it uses the SDK: it starts the SDK, tracks a view and an event, shows an ad on a level
 * up, asks for another at game over (inside the cooldown) and then forces one.
 */
public class ExampleGameActivity extends Activity {
    public static final String TAG = "ExampleGame";
    public static final String APP_ID = "example_game";

    private NorraraGameServices games;
    /**
     * Counts onAdLoaded calls. Only the counts 1 and 2 start anything; any later load is only
     * logged.
     */
    private int adsLoaded = 0;
    /**
     * Volatile so that a thread polling it, such as the run loop in ExampleGameRun, sees the write
     * made in forceAd's callback.
     */
    public volatile boolean finished = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        games = new NorraraGameServices(this);
        games.init(APP_ID, false, new SDKCallback() {
            @Override
            public void onDone(String error) {
                // On success the error is the empty string, as TestHost.start asserts, so this
                // logs "". The tracking below runs whether or not init failed.
                Log.i(TAG, "init: \"" + error + "\"");
                games.trackView("MainMenu");
                games.trackEvent("Game", "Start", "Level 1", 1L);
            }
        }, new AdEvents() {
            @Override
            public void onAdClosed() {
                Log.i(TAG, "AdEvents: closed");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.i(TAG, "AdEvents: failed to load " + errorCode);
            }

            @Override
            public void onAdLeftApplication() {
                Log.i(TAG, "AdEvents: left application");
            }

            @Override
            public void onAdOpened() {
                Log.i(TAG, "AdEvents: opened");
            }

            @Override
            public void onAdLoaded() {
                Log.i(TAG, "AdEvents: loaded");
                adsLoaded++;
                if (adsLoaded == 1) {
                    games.levelUp(log("levelUp", null), ExampleGameActivity.this);
                } else if (adsLoaded == 2) {
                    // The ad shown for levelUp has already been counted, so gameOver is asked on
                    // the second load. Whatever gameOver answers, forceAd runs next.
                    games.gameOver(log("gameOver", new Runnable() {
                        @Override
                        public void run() {
                            games.forceAd(log("forceAd", new Runnable() {
                                @Override
                                public void run() {
                                    finished = true;
                                }
                            }), ExampleGameActivity.this);
                        }
                    }), ExampleGameActivity.this);
                }
            }
        });
    }

    /**
     * Returns a callback that logs the call's name with the error it got and then runs next. A
     * null next ends the chain.
     */
    private SDKCallback log(final String call, final Runnable next) {
        return new SDKCallback() {
            @Override
            public void onDone(String error) {
                Log.i(TAG, call + ": \"" + error + "\"");
                if (next != null) {
                    next.run();
                }
            }
        };
    }
}
