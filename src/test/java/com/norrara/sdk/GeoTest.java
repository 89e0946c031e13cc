/*
 * Runs with the sw600dp qualifier, so the device counts as a tablet. When the address is not in
 * the table the country is RoW, and the rule is the rest-of-world tablet one. After the German
 * rows are added and the lookup is run again, the config follows the new country and picks the
 * German tablet rule.
 */
package com.norrara.sdk;

import com.norrara.sdk.config.ConfigManager;
import com.norrara.sdk.geo.GeoApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import static com.norrara.example.ExampleGameRun.runUntil;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp")
public class GeoTest {

    @Test
    public void countrySelectsTheLsgNodeAndAChangeMovesTheListener() throws Exception {
        // the caller's address is not in the table yet
        Properties table = new Properties();
        TestHost.start(TestHost.game(), false, new TestHost.Events(), table);
        ConfigManager config = SDK.getInstance().getConfig();
        assertEquals("RoW", config.getCountryCode());
        assertEquals("rule_row_tablet", config.getLSG().pickRule());

        // Adds the rows to the same Properties object that was passed to the geo-IP server, then
        // waits on the returned future rather than on a fixed time.
        table.putAll(TestHost.germany());
        final Future<GeoApi> lookup = GeoApi.getInstance().init(config.getLSGSettings().getEndpoint());
        runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return lookup.isDone();
            }
        });
        assertEquals("DE", config.getCountryCode());
        assertEquals("rule_de_tablet", config.getLSG().pickRule());
    }
}
