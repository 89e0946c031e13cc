/*
 * Does the same as AppSettingsSingleEventListener: it merges one read into a caller-supplied
 * AppSettings through setAppSettingsFromFireBase and then releases the latch. A non-map snapshot
 * leaves the object unchanged, and a cancellation stores the error that await() rethrows.
 */
package com.norrara.sdk.firebase.listeners;

import com.norrara.sdk.firebase.models.AppSettings;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;

public class DefaultSettingsSingleEventListener extends AbstractEventListener<AppSettings> implements ValueEventListener {

    public DefaultSettingsSingleEventListener(AppSettings value) {
        super(value);
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        AppSettings as = super.getValue();

        Object obj = dataSnapshot.getValue();

        if (obj instanceof HashMap) {
            // Fields absent here keep their earlier values, because each setter ignores null or
            // empty input.
            AppSettings.setAppSettingsFromFireBase(as, (HashMap) obj);
        }
        super.onDataProcessed(dataSnapshot);
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        super.onError(databaseError);
    }
}
