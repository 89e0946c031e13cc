/*
 * Turns the children of one database node into a list of rule strings, wraps them in an LSG and
 * hands it to the caller's ValueSetter. Only after that hand-off is the latch released, so a
 * thread returning from await() sees the new value already set. Cancellation records the error for
 * await() to throw.
 */
package com.norrara.sdk.firebase.listeners;

import com.norrara.sdk.firebase.ValueSetter;
import com.norrara.sdk.firebase.models.LSG;
import com.norrara.sdk.log.LogF;
import com.norrara.sdk.utils.AppTag;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public class LSGEventListener extends AbstractEventListener<LSG> implements ValueEventListener {

    private static final String TAG = AppTag.getAppTag();

    public LSGEventListener(ValueSetter<LSG> valueSetter) {
        super(valueSetter);
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        Iterable<DataSnapshot> rulesIt = dataSnapshot.getChildren();
        List<String> rules = new ArrayList<>();
        // Children are read in snapshot order; for example, children "a", 5 and "b" give the list
        // ["a", "b"].
        for (DataSnapshot ds : rulesIt) {
            Object v = ds.getValue();
            if (v instanceof String) {
                LogF.i(TAG, (String) v);
                rules.add((String) v);
            } else {
                LogF.i(TAG, "SHOULD NOT HAPPEN");
            }
        }

        LSG lsg = new LSG(rules);

        // setValue must run before onDataProcessed, or a waiting caller could resume before the
        // value is delivered.
        super.setValue(lsg);
        super.onDataProcessed(dataSnapshot);
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        super.onError(databaseError);
    }
}
