/*
 * Runs one game session through the interstitial path against the local geo-IP server. It checks
 * the first ad request's targeting, then shows ads through levelUp, forceAd and reallyShowAd.
 * Along the way it asserts the not-loaded, cooldown and already-showing answers, how the ad count
 * is written below and above 20, and that a loading screen closed early shows nothing. Events
 * records the ad callbacks in order, and log lines are read back by tag.
 */
package com.norrara.sdk;

import android.app.Activity;
import android.content.ComponentName;

import com.norrara.sdk.ads.LoadingScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static com.norrara.example.ExampleGameRun.openLoadingScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void adsShowBehindTheLoadingScreenWithCooldownForceAndEvents() throws Exception {
        final Activity game = TestHost.game();
        TestHost.Events events = new TestHost.Events();
        final NorraraGameServices games = TestHost.start(game, false, events, TestHost.germany());
        events.awaitLoaded(1);
        // Before any ad has opened the count is 00. dc is phone because the default screen is
        // narrower than 600dp. pr is the German phone rule because the geo table places this
        // machine in Germany.
        assertTrue(TestHost.lastLog("Ads").contains("targeting={a=default-aid, uuid=example-game-uuid, game=example_game, "
                + "gametype=android-app, pr=rule_de_phone, adcount=00, dc=phone} contentUrl=https://api.games-sdk.example/sda/description/example_game"));

        // asked again the moment the ad closes, while the next one still loads
        final TestHost.Result notLoaded = new TestHost.Result();
        // The levelUp answer arrives as the first ad closes, while the next one is still loading,
        // so the gameOver it calls answers not loaded.
        TestHost.Result levelUp = new TestHost.Result() {
            @Override
            public void onDone(String error) {
                super.onDone(error);
                games.gameOver(notLoaded, game);
            }
        };
        games.levelUp(levelUp, game);
        // Opening the loading screen lets its one-second delay pass, which shows the ad. The
        // screen is finishing once the ad has closed.
        LoadingScreenActivity loadingScreen = openLoadingScreen(TestHost.awaitLoadingScreenRequest(game));
        assertTrue(loadingScreen.isFinishing());
        assertEquals("", levelUp.error);
        assertEquals("Interstitial ad not loaded", notLoaded.await());
        assertEquals(Arrays.asList("loaded", "opened", "closed"), events.heard.subList(0, 3));
        // Each shown ad also sends an AdEvent/Show hit on the global tracker, which is logged
        // under GAv4.
        assertTrue(TestHost.logs("GAv4").contains("Dispatching hit: {&cc=undefined, &cd=example_game, &ci=undefined, &ck=undefined, "
                + "&cm=undefined, &cn=undefined, &cs=undefined, &ea=Show, &ec=AdEvent, &el=Interstitial, &ev=0, &ni=0, &sf=100.0, "
                + "&t=event, &tid=UA-30000000-1}"));

        events.awaitLoaded(3);
        TestHost.Result cooldown = new TestHost.Result();
        games.submitHighscore(1, 100, cooldown, game);
        // With an ad loaded again, submitHighscore still falls inside the cooldown that followed
        // the ad just shown.
        assertEquals("Interstitial cooldown", cooldown.await());

        // forceAd shows an ad despite the cooldown. A second forceAd made before its loading
        // screen opens is refused as already showing.
        games.forceAd(new TestHost.Result(), game);
        TestHost.awaitLoadingScreenRequest(game);
        TestHost.Result second = new TestHost.Result();
        games.forceAd(second, game);
        assertEquals("Already showing interstitial.", second.await());
        openLoadingScreen(game);
        // The second callback is answered again once the ad shows, this time with "". Result keeps
        // only its last answer.
        assertEquals("", second.error);

        // the ad count is sent as two digits up to 20, then as "gt20"
        for (int opened = 2; opened <= 20; opened++) {
            // levelUp and forceAd have shown two ads, so the loop starts at 2 and shows up to the
            // 21st. The request after the 20th ad carries 20, and the one after the 21st carries
            // gt20.
            events.awaitLoaded(opened + 2);
            SDK.getInstance().getAds().reallyShowAd(new TestHost.Result());
        }
        events.awaitLoaded(23);
        List<String> requests = TestHost.logs("Ads");
        assertTrue(requests.get(requests.size() - 2).contains("adcount=20"));
        assertTrue(requests.get(requests.size() - 1).contains("adcount=gt20"));

        // a loading screen closed within its first second shows no ad
        int shown = Collections.frequency(events.heard, "opened");
        // This loading screen gets no intent and is closed before its one-second delay ends.
        // Idling two seconds afterwards must add no opened event.
        ActivityController<LoadingScreenActivity> closedEarly = Robolectric.buildActivity(LoadingScreenActivity.class);
        shadowOf(closedEarly.get()).setCallingActivity(new ComponentName(game, game.getClass()));
        closedEarly.setup().pause().stop().destroy();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(shown, Collections.frequency(events.heard, "opened"));
    }
}
