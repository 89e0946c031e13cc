/*
 * Builds a new LSGSettings from one read of a settings node, taking the endpoint from the nested
 * "geoip" map and random_all_rules from the nested "sampling" map. It hands the result to the
 * caller's ValueSetter before releasing the latch, so await() returns only after delivery.
 * Cancellation stores the error instead.
 */
package com.norrara.sdk.firebase.listeners;

import com.norrara.sdk.firebase.ValueSetter;
import com.norrara.sdk.firebase.models.LSGSettings;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;

public class LSGSettingsSingleEventListener extends AbstractEventListener<LSGSettings> implements ValueEventListener {

    public LSGSettingsSingleEventListener(ValueSetter<LSGSettings> valueSetter) {
        super(valueSetter);
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        // A new object each time means values from an earlier read never carry over; whatever is
        // absent stays null or 0.
        LSGSettings lsgs = new LSGSettings();

        Object obj = dataSnapshot.getValue();

        if (obj instanceof HashMap) {
            HashMap map = (HashMap) obj;
            //get lsg endpoint
            Object geo = map.get("geoip");
            // A missing or non-map "geoip" leaves the endpoint null.
            if (geo instanceof HashMap) {
                HashMap geoMap = (HashMap) geo;
                // The endpoint is cast directly, so a non-string value there fails the cast.
                String endpoint = (String) geoMap.get("endpoint");
                lsgs.setEndpoint(endpoint);
            }
            //get lsg sampling
            Object sampling = map.get("sampling");

            if (sampling instanceof HashMap) {
                HashMap samplingMap = (HashMap) sampling;
                // Numbers arrive as Long or Double and are narrowed to int; a missing key or
                // another type leaves 0.
                Object random_all_rules = samplingMap.get("random_all_rules");
                if (random_all_rules instanceof Number) {
                    // For example 2.9 from the database becomes 2, since intValue() truncates.
                    lsgs.setRandom_all_rules(((Number) random_all_rules).intValue());
                }
            }
        }

        // The object is delivered even when the snapshot was not a map, in which case every field
        // keeps its default.
        super.setValue(lsgs);
        super.onDataProcessed(dataSnapshot);
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        super.onError(databaseError);
    }
}
