/*
 * An affiliate id left in the SDK's older preferences file is moved into the current cache when
 * the SDK starts. The id fills the ad unit and the targeting, and the old file ends up empty.
 */
package com.norrara.sdk;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.norrara.sdk.utils.CacheUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AttributionTest {

    @Test
    public void cachedAffiliateIdFromTheOldCacheFileFillsTheAdUnit() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // CacheUtil opens its old preferences file beside the new one
        new CacheUtil(app);
        // Reads Robolectric's field of opened preferences paths. The old file is the only name in
        // it other than the current cache.
        Map<String, File> opened = ReflectionHelpers.getField(app.getBaseContext(), "mSharedPrefsPaths");
        Set<String> names = new HashSet<>(opened.keySet());
        names.remove("com.norrara.sdk.cache");
        assertEquals(1, names.size());
        SharedPreferences old = app.getSharedPreferences(names.iterator().next(), Context.MODE_PRIVATE);
        // commit writes synchronously, so the id is stored before the SDK starts and reads it.
        old.edit().putString("attributionId", "aff42").commit();

        TestHost.Events events = new TestHost.Events();
        TestHost.start(TestHost.game(), false, events, TestHost.germany());
        events.awaitLoaded(1);
        assertTrue(TestHost.lastLog("Ads").startsWith("loadAd /6499/aff42/interstitial targeting={a=aff42, "));
        // After the move the old file holds nothing, and the id lives only in the current cache.
        assertTrue(old.getAll().isEmpty());
        assertEquals("aff42", app.getSharedPreferences("com.norrara.sdk.cache", Context.MODE_PRIVATE).getString("attributionId", null));
    }
}
