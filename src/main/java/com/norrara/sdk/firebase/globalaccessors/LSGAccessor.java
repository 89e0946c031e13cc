/*
 * Keeps the LSG values for the device's current country code and category in sync with the
 * database. init stores the base reference and category, builds the child path from the current
 * country code, and attaches a lasting value listener that writes each decoded LSG into a static
 * field. The returned future completes after that listener is awaited. A geo listener then moves
 * the database listener to a new child whenever the country code changes, so getLSG follows the
 * latest country.
 */
package com.norrara.sdk.firebase.globalaccessors;

import com.norrara.sdk.SDK;
import com.norrara.sdk.concurrent.ListenableFuturePool;
import com.norrara.sdk.firebase.ValueSetter;
import com.norrara.sdk.firebase.listeners.LSGEventListener;
import com.norrara.sdk.firebase.models.LSG;
import com.norrara.sdk.geo.GeoLocationChangeListener;
import com.norrara.sdk.log.LogF;
import com.norrara.sdk.utils.AppTag;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.firebase.database.DatabaseReference;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

public class LSGAccessor {

    private static final String TAG = AppTag.getAppTag();
    /**
     * volatile because the database listener writes it while other threads read it through getLSG.
     */
    private static volatile LSG lsg;
    /**
     * Country code the current child reference was built for; compared on each location change.
     */
    private static String currentCountryCode;
    private static LSGEventListener lsgEventListener;
    private static ListenableFuture<LSG> future;

    // Variables below are needed to re-read LSG values
    // if geo-location changed from one country code to another
    private static DatabaseReference databaseRef;
    private static DatabaseReference currentChildRef;
    private static String deviceCategory;

    public static synchronized ListenableFuture<LSG> init(final DatabaseReference databaseRef,
                                                           final String deviceCategory)
        throws ExecutionException, InterruptedException
    {
        // The early return keeps a second call from overwriting the saved parameters, replacing
        // the listener or registering a second geo listener.
        if (future != null) return future;

        // save init-params for re-init usage if needed
        LSGAccessor.databaseRef = databaseRef;
        LSGAccessor.deviceCategory = deviceCategory;
        // Must follow the two assignments above, since getLSGReference reads databaseRef and
        // deviceCategory.
        currentChildRef = getLSGReference();

        // A single listener object is reused across country changes so it can be removed from the
        // old reference and attached to the new one.
        lsgEventListener = new LSGEventListener(new ValueSetter<LSG>() {
            @Override
            public void set(LSG value) {

                LogF.i(TAG, "lsg values were set");

                lsg = value;
            }
        });

        future = ListenableFuturePool.get().submit(
            new Callable<LSG>() {
                @Override
                public LSG call() throws Exception {

                    // The listener stays attached after the future completes, so later changes
                    // keep replacing lsg.
                    currentChildRef.addValueEventListener(lsgEventListener);
                    lsgEventListener.await();

                    return lsg;
                }
            }
        );

        // register geo-ip listener and, if the country code changed,
        // move the LSG listener to the matching lsg-config
        LogF.i(TAG, "register GEOAPI listener");
        SDK.getInstance().getConfig().getGeoApi().registerListener(new GeoLocationChangeListener() {
            @Override
            public void onLocationChanged() {
                try {
                    // check if country code changed
                    if (currentCountryCode.equals(getCountryCode())) {
                        return;
                    }

                    // get new db-reference for new country-code
                    DatabaseReference newChildRef = getLSGReference();

                    // remove listener from old reference
                    currentChildRef.removeEventListener(lsgEventListener);
                    // Switching reference does not reset lsg, so the old country's values remain
                    // until the new node delivers data.
                    currentChildRef = newChildRef;

                    // add listener to new reference
                    currentChildRef.addValueEventListener(lsgEventListener);
                } catch (ExecutionException | InterruptedException e) {
                    // A failed country lookup leaves the listener on the old reference.
                    e.printStackTrace();
                }
            }
        });

        return future;
    }

    private static DatabaseReference getLSGReference() throws ExecutionException, InterruptedException {
        // remember the country code the reference is built for
        currentCountryCode = getCountryCode();

        // For country code DE and category c the child path is DE/c/ under the base reference.
        return databaseRef.child(String.format("%s/%s/", currentCountryCode, deviceCategory));
    }

    private static String getCountryCode() throws ExecutionException, InterruptedException {
        return SDK.getInstance().getConfig().getCountryCode();
    }

    public static LSG getLSG()
    {
        if (lsg == null)
            LogF.e(TAG, "LSG isn't initialized");

        return lsg;
    }
}
