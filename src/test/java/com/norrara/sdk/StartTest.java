/*
 * Covers the SDK before and after init. Calls made before init are refused and send no hits. Of
 * two inits in a row only the newer is answered, and it answers success once the config, country
 * and LSG data are loaded. The test then checks the loaded values, and that a later init on a new
 * instance answers at once.
 */
package com.norrara.sdk;

import android.app.Activity;

import com.norrara.example.ExampleGameRun;
import com.norrara.sdk.config.ConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Properties;

import static com.norrara.sdk.TestHost.APP_ID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void initAnswersOnceConfigCountryAndLsgAreLoaded() throws Exception {
        Activity game = TestHost.game();
        TestHost.Events events = new TestHost.Events();
        NorraraGameServices games = new NorraraGameServices(game);

        TestHost.Result early = new TestHost.Result();
        games.showAd(false, early, game);
        games.trackView("TooEarly");
        assertEquals("Norrara SDK is not yet initialized", early.error);
        assertTrue(TestHost.logs("GAv4").isEmpty());

        ExampleGameRun.startGeoIp(TestHost.germany());
        // the attribution API knows no affiliate id for this machine
        ExampleGameRun.startAttribution(new Properties());
        TestHost.Result superseded = new TestHost.Result();
        TestHost.Result newest = new TestHost.Result();
        games.init(APP_ID, false, superseded, events);
        games.init(APP_ID, false, newest, events);
        assertEquals("", newest.await());
        // The superseded callback is never called, so its error stays null.
        assertNull(superseded.error);

        ConfigManager config = SDK.getInstance().getConfig();
        assertTrue(config.mandantoryApisLoaded());
        // the app's own settings over the defaults
        assertEquals("example-game-uuid", config.getAppSettings().getUuid());
        assertEquals("default-aid", config.getAppSettings().getAid());
        assertEquals("NONE", SDK.getInstance().getCache().get("attributionId", String.class, null));
        assertEquals(30, (int) config.getAppSettings().getMin_s_between());
        assertEquals(4, config.getLSGRules().getRules().size());
        assertEquals("http://localhost:18089/", config.getLSGSettings().getEndpoint());
        assertEquals("UA-30000000-1", config.getAnalyticsSettings().getGlobal_tracker());
        assertEquals("DE", config.getCountryCode());
        // A German address on a phone-sized screen gives the German phone rule.
        assertEquals("rule_de_phone", config.getLSG().pickRule());
        assertFalse(SDK.getInstance().isTestMode());

        // loaded already: a later init answers at once
        TestHost.Result again = new TestHost.Result();
        new NorraraGameServices(game).init(APP_ID, false, again, events);
        // Checked without await: the answer arrives within the init call itself.
        assertEquals("", again.error);
    }
}
