/*
 * Starts the SDK and checks the first five analytics hits logged under GAv4, in order. The global
 * tracker first sends a screenview carrying campaign fields and then a one-time Install event. The
 * game's own view and event go to its own tracker, with no campaign or sample-rate fields. Running
 * analytics init again sends a new global screenview and no second Install.
 */
package com.norrara.sdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    /**
     * Every campaign field reads undefined because no install referrer was received before start.
     */
    private static final String CAMPAIGN = "&cc=undefined, &cd=example_game, &ci=undefined, &ck=undefined, &cm=undefined, "
            + "&cn=undefined, &cs=undefined, ";

    @Test
    public void viewsAndEventsAreSentWithNewSessionsAndTheInstallOnce() throws Exception {
        NorraraGameServices games = TestHost.start(TestHost.game(), false, new TestHost.Events(), TestHost.germany());
        games.trackView("MainMenu");
        games.trackEvent("Game", "Start", "Level 1", 1L);
        // as after a long time in the background: the install was tracked already
        SDK.getInstance().getAnalytics().init();

        List<String> hits = TestHost.logs("GAv4");
        assertEquals(Arrays.asList(
                "Dispatching hit: {" + CAMPAIGN + "&sc=start, &sf=100.0, &t=screenview, &tid=UA-30000000-1}",
                "Dispatching hit: {" + CAMPAIGN + "&ea=Install, &ec=Game, &el=example_game, &ni=0, &sf=100.0, &t=event, &tid=UA-30000000-1}",
                "Dispatching hit: {&cd=MainMenu, &sc=start, &t=screenview, &tid=UA-20000000-1}",
                "Dispatching hit: {&cd=MainMenu, &ea=Start, &ec=Game, &el=Level 1, &ev=1, &ni=0, &t=event, &tid=UA-20000000-1}",
                "Dispatching hit: {" + CAMPAIGN + "&sc=start, &sf=100.0, &t=screenview, &tid=UA-30000000-1}"),
                hits.subList(0, 5));
    }
}
