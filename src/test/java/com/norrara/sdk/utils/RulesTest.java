/*
 * Checks, one rule per test, how settings models merge values from database maps and how the LSG
 * settings listener handles present, missing and cancelled nodes. It also covers rule picking, how
 * AppTag names its caller, how JsonRequest parses a body, and how the campaign receiver turns a
 * referrer into a cached Campaign. Each test drives its class directly with hand-built maps,
 * intents or responses, against a JSON database file chosen once for the class.
 */
package com.norrara.sdk.utils;

import android.content.Context;
import android.content.Intent;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.norrara.sdk.affiliate.Campaign;
import com.norrara.sdk.affiliate.CampaignTrackingReceiver;
import com.norrara.sdk.firebase.ValueSetter;
import com.norrara.sdk.firebase.listeners.LSGSettingsSingleEventListener;
import com.norrara.sdk.firebase.models.AnalyticsSettings;
import com.norrara.sdk.firebase.models.AppSettings;
import com.norrara.sdk.firebase.models.LSG;
import com.norrara.sdk.firebase.models.LSGRules;
import com.norrara.sdk.firebase.models.LSGSettings;
import com.norrara.sdk.geo.CountryCode;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The rules that the jobs rest on, case by case.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @BeforeClass
    public static void database() {
        System.setProperty(FirebaseDatabase.FILE_PROPERTY, "src/test/resources/lsg-settings-database.json");
    }

    @Test
    public void appSettingsLayerAppValuesOverDefaultsAndEmptyValuesKeepWhatWasThere() {
        AppSettings settings = new AppSettings();
        AppSettings.setAppSettingsFromFireBase(settings, map("aid", "d-aid", "uuid", "d-uuid", "tracking_id", "UA-1",
                "ad_settings", map("adunit", "/1/{affiliateId}/x", "min_s_between", 60L, "show_initial", true)));
        // The second map overlays the first. The empty uuid and adunit keep the earlier values,
        // while UA-2 and 5 replace theirs, and show_initial, absent here, stays true.
        AppSettings.setAppSettingsFromFireBase(settings, map("uuid", "", "tracking_id", "UA-2",
                "ad_settings", map("adunit", "", "min_s_between", 5L)));
        assertEquals("d-uuid", settings.getUuid());
        assertEquals("UA-2", settings.getTracking_id());
        assertEquals(5, (int) settings.getMin_s_between());
        assertTrue(settings.getShow_initial());
        // The {affiliateId} placeholder is expected to be filled from aid, so "/1/{affiliateId}/x"
        // reads "/1/d-aid/x".
        assertEquals("/1/d-aid/x", settings.getAdUnit());
    }

    @Test
    public void settingsParseNumbersAndKeepDefaultsForAMissingNode() {
        AnalyticsSettings analytics = new AnalyticsSettings();
        AnalyticsSettings.setFromFireBase(analytics, map("global_tracker", "UA-3", "global_tracker_sampling", 50L,
                "global_tracker_debug", "UA-4", "global_tracker_debug_sampling", 5L));
        assertEquals(50, analytics.getGlobal_tracker_sampling());
        assertEquals(5, analytics.getGlobal_tracker_debug_sampling());

        final LSGSettings[] parsed = new LSGSettings[1];
        ValueSetter<LSGSettings> setter = new ValueSetter<LSGSettings>() {
            @Override
            public void set(LSGSettings value) {
                parsed[0] = value;
            }
        };
        FirebaseDatabase.getInstance(null).getReference("fgs_android/missing").addListenerForSingleValueEvent(
                new LSGSettingsSingleEventListener(setter));
        assertNull(parsed[0].getEndpoint());
        assertEquals(0, parsed[0].getRandom_all_rules());

        // a sampling node without its rule
        parsed[0] = null;
        FirebaseDatabase.getInstance(null).getReference("fgs_android/lsg_settings").addListenerForSingleValueEvent(
                new LSGSettingsSingleEventListener(setter));
        assertEquals(0, parsed[0].getRandom_all_rules());
    }

    @Test
    public void aCancelledReadEndsTheWaitWithItsError() throws Exception {
        // onCancelled comes before await, so await must throw the error's DatabaseException at
        // once rather than wait for data that never comes.
        final LSGSettingsSingleEventListener listener = new LSGSettingsSingleEventListener(null);
        listener.onCancelled(DatabaseError.fromCode(DatabaseError.PERMISSION_DENIED));
        // await runs on another thread under a 10-second limit. A hang then ends in a
        // TimeoutException from get instead of blocking the run.
        Future<Void> wait = Executors.newSingleThreadExecutor().submit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                listener.await();
                return null;
            }
        });
        try {
            wait.get(10, TimeUnit.SECONDS);
            fail();
        } catch (ExecutionException e) {
            assertTrue(e.getCause() instanceof DatabaseException);
        }
    }

    @Test
    public void lsgPicksNoneFromNoRulesAndOneOfItsRules() {
        assertNull(new LSG(new ArrayList<String>()).pickRule());
        assertEquals("r1", new LSG(new String[] {"r1"}).pickRule());
        LSGRules rules = new LSGRules();
        assertNull(rules.pickRandomRule());
        // Picking is random, so with weights 1.0 and 2.0 the loop only checks, 20 times, that each
        // pick is one of the two keys.
        rules.setRule("a", 1.0);
        rules.setRule("b", 2.0);
        for (int i = 0; i < 20; i++) {
            assertTrue(Arrays.asList("a", "b").contains(rules.pickRandomRule().getKey()));
        }
    }

    static class CallerWithAVeryLongClassName {
        static String tag() {
            return AppTag.getAppTag();
        }
    }

    @Test
    public void appTagNamesTheCallerAndShortensLongNames() {
        assertEquals("RulesTest", AppTag.getAppTag());
        // For this nested caller, the name is cut to its first 21 characters,
        // "RulesTest$CallerWithA", and ".." is appended.
        assertEquals("RulesTest$CallerWithA..", CallerWithAVeryLongClassName.tag());
    }

    @Test
    public void jsonRequestReadsTheBodyOrReportsAParseError() {
        JsonRequest<CountryCode> request = new JsonRequest<>(Request.Method.GET, "http://localhost/", CountryCode.class, null, null);
        // parseNetworkResponse is called directly, with no queue. The body's countryCode is
        // expected to land in the cc field.
        Response<CountryCode> read = request.parseNetworkResponse(new NetworkResponse("{\"countryCode\": \"DE\"}".getBytes(StandardCharsets.UTF_8)));
        assertEquals("DE", read.result.cc);
        // A non-JSON body must come back as a Response carrying a ParseError, not as a thrown
        // exception.
        Response<CountryCode> unreadable = request.parseNetworkResponse(new NetworkResponse("<html>".getBytes(StandardCharsets.UTF_8)));
        assertTrue(unreadable.error instanceof ParseError);
    }

    @Test
    public void referrerIsParsedInPairsWithUndefinedForWhatIsMissing() {
        Context context = RuntimeEnvironment.getApplication();
        CacheUtil cache = new CacheUtil(context);
        new CampaignTrackingReceiver().onReceive(context, new Intent());
        assertFalse(cache.contains(Campaign.class.getName()));

        // Pairs are split on "&". utm_term has no "=", so both it and the absent utm_medium read
        // "undefined".
        new CampaignTrackingReceiver().onReceive(context, new Intent().putExtra("referrer", "utm_id=7&utm_source=a&utm_term"));
        Campaign campaign = cache.get(Campaign.class.getName(), Campaign.class);
        assertEquals("7", campaign.getUtm_id());
        assertEquals("a", campaign.getUtm_source());
        assertEquals("undefined", campaign.getUtm_term());
        assertEquals("undefined", campaign.getUtm_medium());
    }

    /**
     * Builds a HashMap from alternating keys and values, shaped like the maps database snapshots
     * hand out. An odd argument count throws ArrayIndexOutOfBoundsException, and a non-String key
     * throws ClassCastException.
     */
    private static HashMap<String, Object> map(Object... keysAndValues) {
        HashMap<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
