/*
 * Sets up three Google Analytics trackers in a lazily built singleton and sends screen views and
 * events through them. The constructor creates the app tracker from the test or live tracking id
 * and two global trackers with sampling rates from the analytics settings, then copies the shared
 * Campaign's UTM values onto the global ones. init flags every tracker to open a new session with
 * its next hit. When both a uuid and an affiliate id are configured, it also sends a hit request,
 * a view of the app id and a one-time install event. The trackers live on the enum constants, so
 * they are shared across the process.
 */
package com.norrara.sdk.analytics;

import com.norrara.sdk.SDK;
import com.norrara.sdk.affiliate.Campaign;
import com.norrara.sdk.log.LogF;
import com.norrara.sdk.utils.AppTag;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsManager {
    private SDK sdk;
    private GoogleAnalytics analytics;

    private static final String TAG = AppTag.getAppTag();

    /**
     * Each constant carries its Tracker and a pending new-session flag; the builder methods read
     * and clear the flag on the constant passed in.
     */
    public enum Trackers {
        APP_TRACKER("APP_TRACKER"),
        GLOBAL_TRACKER("GLOBAL_TRACKER"),
        GLOBAL_TRACKER_DEBUG("GLOBAL_TRACKER_DEBUG");

        String name;
        Tracker tracker;

        // a flag that gets set after init to mark that a new session should be started with next request
        boolean startNewSession;

        Trackers(String name) {
            this.startNewSession = false;
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public Tracker getTracker() {
            return tracker;
        }

        private void setTracker(Tracker tracker) {
            this.tracker = tracker;
        }
    }

    private static AnalyticsManager instance;

    private AnalyticsManager() {
        this.sdk = SDK.getInstance();
        this.analytics = GoogleAnalytics.getInstance(sdk.getContext());
        // Hits are queued locally and dispatched every 60 seconds.
        this.analytics.setLocalDispatchPeriod(60);

        this.setAppTracker();
        this.setGlobalTracker();
        this.setGlobalTrackerDebug();

        // The analytics library takes session timeouts in seconds.
        Trackers.APP_TRACKER.getTracker().setSessionTimeout(3000);

        Trackers.GLOBAL_TRACKER.getTracker().setSessionTimeout(3000);
        Trackers.GLOBAL_TRACKER.getTracker().enableExceptionReporting(true);

        Trackers.GLOBAL_TRACKER_DEBUG.getTracker().setSessionTimeout(3000);

        // Only the two global trackers get campaign values, not the app tracker; this call also
        // creates the cached or default Campaign if none exists yet.
        this.setCampaignParametersOnTracker(Trackers.GLOBAL_TRACKER.getTracker());
        this.setCampaignParametersOnTracker(Trackers.GLOBAL_TRACKER_DEBUG.getTracker());
    }

    /**
     * Synchronized so that concurrent first calls build and initialise a single instance; init
     * runs right after construction, so the first caller triggers the network hit and install
     * tracking.
     */
    public synchronized static AnalyticsManager getInstance() {
        if (instance == null) {
            instance = new AnalyticsManager();
            instance.init();
        }
        return instance;
    }

    private void setAppTracker() {
        String trackingId;
        if (sdk.isTestMode()) {
            LogF.i(TAG, "TESTMODE");
            trackingId = sdk.getConfig().getAppSettings().getTest_tracking_id();
        } else {
            trackingId = sdk.getConfig().getAppSettings().getTracking_id();
        }

        // A missing id is only logged, and a tracker is still created with it.
        if (trackingId == null || trackingId.isEmpty()) {
            LogF.w(TAG, "AppTracker trackingId is missing");
        }

        Tracker tracker = this.analytics.newTracker(trackingId);
        Trackers.APP_TRACKER.setTracker(tracker);
        LogF.i(TAG, String.format("AppTracker set: %s ", trackingId));
    }

    private void setGlobalTracker() {
        String trackingId = sdk.getConfig().getAnalyticsSettings().getGlobal_tracker();

        if (trackingId == null || trackingId.isEmpty()) {
            LogF.w(TAG, "GlobalTracker trackingId is missing");
        }

        Tracker tracker = this.analytics.newTracker(trackingId);
        // Passed straight from the settings to setSampleRate as the sampling percentage.
        int sampleRate = sdk.getConfig().getAnalyticsSettings().getGlobal_tracker_sampling();
        tracker.setSampleRate(sampleRate);
        Trackers.GLOBAL_TRACKER.setTracker(tracker);
        LogF.i(TAG, String.format("GlobalTracker set: %s (%s)", trackingId, sampleRate));
    }

    private void setGlobalTrackerDebug() {
        String trackingId = sdk.getConfig().getAnalyticsSettings().getGlobal_tracker_debug();

        if (trackingId == null || trackingId.isEmpty()) {
            LogF.w(TAG, "GlobalTrackerDebug trackingId is missing");
        }

        Tracker tracker = this.analytics.newTracker(trackingId);
        int sampleRate = sdk.getConfig().getAnalyticsSettings().getGlobal_tracker_debug_sampling();
        tracker.setSampleRate(sampleRate);
        Trackers.GLOBAL_TRACKER_DEBUG.setTracker(tracker);
        LogF.i(TAG, String.format("GlobalTrackerDebug set: %s (%s)", trackingId, sampleRate));
    }

    /**
     * Sessions are flagged before the id checks, so they restart even when the early returns skip
     * the hit and the install.
     */
    public void init() {
        Trackers.APP_TRACKER.startNewSession = true;
        Trackers.GLOBAL_TRACKER.startNewSession = true;
        Trackers.GLOBAL_TRACKER_DEBUG.startNewSession = true;

        String uuid = sdk.getConfig().getAppSettings().getUuid();
        if (uuid == null || uuid.isEmpty()) {
            LogF.w(TAG, "uuid is missing");
            return;
        }

        String aid = sdk.getConfig().getAppSettings().getAid();
        if (aid == null || aid.isEmpty()) {
            LogF.w(TAG, "affiliate id is missing");
            return;
        }

        // Reached only when both ids are non-empty; the value returned by the request is not used.
        String trackUrl = "https://play.gamesdk.example/play/hit/" + uuid + "/" + aid;
        LogF.i(TAG, "tracking url: " + trackUrl);
        sdk.getApi().get(trackUrl);

        // Sent before trackInstall, so this view carries the global tracker's new-session flag and
        // the install event after it does not.
        this.trackView(Trackers.GLOBAL_TRACKER, sdk.getAppId());
        this.trackInstall();
    }

    /**
     * Skips trackers not yet created and empty names; the screen name stays set on the tracker for
     * later hits.
     */
    public synchronized void trackView(Trackers faTracker, String screenName) {
        Tracker gaTracker = faTracker.getTracker();
        if (gaTracker == null) return;

        if (screenName == null || screenName.isEmpty()) return;

        gaTracker.setScreenName(screenName);
        LogF.i(TAG, "trackView: " + screenName);
        gaTracker.send(this.getScreenViewBuilder(faTracker).build());
    }

    public synchronized void trackEvent(Trackers faTracker, String category, String action, String label, Long value) {
        this.trackEvent(faTracker, category, action, label, value, false);
    }

    /**
     * Null fields are left unset on the builder instead of being sent empty; the five-argument
     * overload sends interactive events.
     */
    public synchronized void trackEvent(Trackers faTracker, String category, String action, String label,
                                        Long value, boolean nonInteraction) {
        Tracker gaTracker = faTracker.getTracker();
        if (gaTracker == null) {
            return;
        }

        HitBuilders.EventBuilder builder = this.getEventBuilder(faTracker);
        if (category != null) builder.setCategory(category);
        if (action != null) builder.setAction(action);
        if (label != null) builder.setLabel(label);
        if (value != null) builder.setValue(value);
        builder.setNonInteraction(nonInteraction);
        LogF.i(TAG, "trackEvent:" + category + "/" + action + "/" + label + "/" + value);
        gaTracker.send(builder.build());
    }

    private HitBuilders.ScreenViewBuilder getScreenViewBuilder(Trackers faTracker) {
        HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();

        // Only the first hit per tracker after init starts a session; the callers are
        // synchronized, so two hits cannot both see the flag set.
        if (faTracker.startNewSession) {
            LogF.i(TAG, "Starting new Tracker Session: " + faTracker.getName());
            faTracker.startNewSession = false;
            builder.setNewSession();
        }
        return builder;
    }

    private HitBuilders.EventBuilder getEventBuilder(Trackers faTracker) {
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();

        if (faTracker.startNewSession) {
            LogF.i(TAG, "Starting new Tracker Session: " + faTracker.getName());
            faTracker.startNewSession = false;
            builder.setNewSession();
        }
        return builder;
    }

    private void setCampaignParametersOnTracker(Tracker tracker) {
        Campaign campaign = Campaign.getInstance(sdk.getContext());
        tracker.set("&ci", campaign.getUtm_id());
        tracker.set("&cn", campaign.getUtm_campaign());
        tracker.set("&cc", campaign.getUtm_content());
        tracker.set("&cm", campaign.getUtm_medium());
        tracker.set("&cs", campaign.getUtm_source());
        tracker.set("&ck", campaign.getUtm_term());
    }

    /**
     * The campaign flag is set and persisted before the event is sent, so a later init, in this
     * process or after a restart, skips the event.
     */
    private void trackInstall() {
        Campaign campaign = Campaign.getInstance(sdk.getContext());
        if (!campaign.isInstallTracked()) {
            LogF.i(TAG, "Tracking Campaign install event");
            campaign.trackInstall(sdk.getContext());
            this.trackEvent(Trackers.GLOBAL_TRACKER, "Game", "Install", sdk.getAppId(), null);
        } else {
            LogF.i(TAG, "Campaign install event was already tracked");
        }
    }
}
