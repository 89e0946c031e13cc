/*
 * Fills a caller-supplied AnalyticsSettings in place from one database read, then releases the
 * base latch so a thread blocked in await() resumes. A snapshot whose value is not a HashMap
 * leaves the settings as they were but still releases the latch; a cancelled read records the
 * error for await() to throw.
 */
package com.norrara.sdk.firebase.listeners;

import com.norrara.sdk.firebase.models.AnalyticsSettings;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;

public class AnalyticsSettingsSingleEventListener extends AbstractEventListener<AnalyticsSettings> implements ValueEventListener {

    public AnalyticsSettingsSingleEventListener(AnalyticsSettings value) {
        super(value);
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        AnalyticsSettings as = super.getValue();

        Object obj = dataSnapshot.getValue();

        if (obj instanceof HashMap) {
            AnalyticsSettings.setFromFireBase(as, (HashMap) obj);
        }
        // The settings object was changed in place, so setValue is not used; this constructor
        // leaves the ValueSetter null.
        super.onDataProcessed(dataSnapshot);
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        super.onError(databaseError);
    }
}
