/*
 * Reads a node of numeric children into an LSGRules map keyed by child key, passes it to the
 * caller's ValueSetter, then releases the latch. Each read builds a new map, so earlier rules are
 * replaced rather than merged. A cancelled read stores the error for await() to throw.
 */
package com.norrara.sdk.firebase.listeners;

import com.norrara.sdk.firebase.ValueSetter;
import com.norrara.sdk.firebase.models.LSGRules;
import com.norrara.sdk.log.LogF;
import com.norrara.sdk.utils.AppTag;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

public class LSGRuleEventListener extends AbstractEventListener<LSGRules> implements ValueEventListener {

    private static final String TAG = AppTag.getAppTag();

    public LSGRuleEventListener(ValueSetter<LSGRules> valueSetter) {
        super(valueSetter);
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        Iterable<DataSnapshot> rulesIt = dataSnapshot.getChildren();
        LSGRules newRules = new LSGRules();
        for (DataSnapshot ds : rulesIt) {
            Object v = ds.getValue();
            Double dbl;
            // The database returns whole numbers as Long and fractional ones as Double; for
            // example 3 becomes 3.0 while 0.25 stays 0.25.
            if (v instanceof Long) {
                dbl = Double.valueOf(((Long)v).doubleValue());
            } else {
                // A value that is neither Long nor Double fails this cast.
                dbl = (Double)v;
            }
            LogF.i(TAG, "key/value: " + ds.getKey() + " " + dbl);
            newRules.setRule(ds.getKey(), dbl);
        }
        super.setValue(newRules);
        super.onDataProcessed(dataSnapshot);
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        super.onError(databaseError);
    }
}
