package com.norrara.sdk;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UnreadableDatabaseTest {

    @Test
    public void initAnswersWithTheErrorAndItsCause() throws Exception {
        // The database stub reads this property only when it first creates its instance.
        System.setProperty(FirebaseDatabase.FILE_PROPERTY, "stubs/no-such-database.json");
        NorraraGameServices games = new NorraraGameServices(TestHost.game());
        TestHost.Result init = new TestHost.Result();
        games.init(TestHost.APP_ID, false, init, new TestHost.Events());
        assertEquals("Failed To load mandatory api/s", init.await());

        Throwable logged = null;
        // If several entries end with the message, the last one wins.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FA.SDK")) {
            if (item.msg.endsWith("Failed To load mandatory api/s")) {
                logged = item.throwable;
            }
        }
        assertNotNull(logged);
        assertTrue(logged.getCause() instanceof IllegalStateException);
    }
}
