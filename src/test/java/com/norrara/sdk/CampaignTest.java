/*
 * Sends an install referrer broadcast before start and checks that the first global screenview
 * carries its source, medium and campaign. It then sends a second referrer after the install was
 * tracked. The cached campaign must stay marked as installed, while the campaign instance now
 * holds the new source.
 */
package com.norrara.sdk;

import android.content.Context;
import android.content.Intent;

import com.norrara.sdk.affiliate.Campaign;
import com.norrara.sdk.utils.CacheUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CampaignTest {

    @Test
    public void installReferrerIsCachedAndCarriedByTheGlobalTrackers() throws Exception {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=a&utm_medium=b&utm_campaign=c"));
        // Runs the receiver on the main looper so the referrer is cached before start reads it.
        shadowOf(getMainLooper()).idle();

        TestHost.start(TestHost.game(), false, new TestHost.Events(), TestHost.germany());
        // Traced: utm_source=a gives &cs=a, utm_medium=b gives &cm=b, and utm_campaign=c gives
        // &cn=c. The fields the referrer lacks stay undefined.
        assertEquals("Dispatching hit: {&cc=undefined, &cd=example_game, &ci=undefined, &ck=undefined, &cm=b, &cn=c, &cs=a, "
                + "&sc=start, &sf=100.0, &t=screenview, &tid=UA-30000000-1}", TestHost.logs("GAv4").get(0));

        // a referrer heard after the install was tracked keeps it tracked and is the one the trackers get
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=d"));
        shadowOf(getMainLooper()).idle();
        assertTrue(new CacheUtil(app).get(Campaign.class.getName(), Campaign.class).isInstallTracked());
        assertEquals("d", Campaign.getInstance(app).getUtm_source());
    }
}
