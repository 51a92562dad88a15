/*
 * Keeps one wrapper around the Firebase Remote Config instance; on creation it registers in-app
 * defaults and starts a fetch. Work passed to whenReady waits in a queue until the first fetch
 * completes, then runs in order, followed by any per-fetch callback. After that, new work is
 * posted straight to the main thread. The ready flag and the queue are the shared state, both
 * guarded by the wrapper's lock.
 */
package app.remoteconfig;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import app.config.ConfigListener;

/**
 * The app's remote settings (Firebase Remote Config) with their in-app defaults. The values are
 * fetched once at start (ApplicationBase) and again on refresh; work queued with whenReady runs on
 * the main thread after the first fetch has finished, whether it found values or not.
 * config, remoteConfig, values, prefs and firebaseConfig all name the same FirebaseRemoteConfig.
 */
public final class RemoteConfig {
    /**
     * Replaced when Firebase returns a different instance; the old wrapper's listeners and queued
     * work stay with the old wrapper.
     */
    private static RemoteConfig instance;

    public FirebaseRemoteConfig config;
    public FirebaseRemoteConfig remoteConfig;
    public FirebaseRemoteConfig values;
    public FirebaseRemoteConfig prefs;
    public FirebaseRemoteConfig firebaseConfig;

    /** Entries to be told after a fetch (pendingListeners is the same list). */
    public final CopyOnWriteArrayList<ConfigListener> listeners = new CopyOnWriteArrayList<>();
    public final CopyOnWriteArrayList<ConfigListener> pendingListeners = listeners;

    private final List<Runnable> waiting = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Set by the first completed fetch and never cleared, so a later refresh does not make
     * whenReady wait again.
     */
    private boolean ready;

    private RemoteConfig() {
    }

    /** The settings of the running application (a new application binds anew). */
    public static synchronized RemoteConfig getInstance() {
        if (instance == null || instance.config != FirebaseRemoteConfig.getInstance()) {
            instance = new RemoteConfig();
            instance.initialize();
        }
        return instance;
    }

    public static RemoteConfig instance() {
        return getInstance();
    }

    /** Binds the Firebase instance with the defaults below and starts the first fetch. */
    public synchronized void initialize() {
        // Returns at once after the first call because config is then set, so defaults and the
        // first fetch happen only once per wrapper.
        if (config != null) {
            return;
        }
        FirebaseRemoteConfig firebase = FirebaseRemoteConfig.getInstance();
        // The defaults are registered asynchronously, and the fetch starts without waiting for
        // them.
        firebase.setDefaultsAsync(defaults());
        config = firebase;
        remoteConfig = firebase;
        values = firebase;
        prefs = firebase;
        firebaseConfig = firebase;
        refresh();
    }

    /** Fetches and activates the remote values; queued work runs when that has finished. */
    public void refresh() {
        fetch(null);
    }

    /** As refresh, then runs onFetched (on the main thread) when this fetch has finished. */
    public void fetch(Runnable onFetched) {
        // The listener runs on the main thread, as Task listeners without an executor do, whether
        // the fetch succeeded or failed. Queued work therefore cannot assume that remote values
        // arrived.
        config.fetchAndActivate().addOnCompleteListener(task -> {
            List<Runnable> due;
            synchronized (this) {
                // The queue is copied and emptied under the lock and run outside it, so no work
                // runs while the lock is held and each queued runnable runs exactly once.
                ready = true;
                due = new ArrayList<>(waiting);
                waiting.clear();
            }
            // onFetched runs last, after all the queued work.
            if (onFetched != null) {
                due.add(onFetched);
            }
            for (Runnable runnable : due) {
                runnable.run();
            }
        });
    }

    /** Runs on the main thread once values are there: now if they are, else after the fetch. */
    public void whenReady(Runnable runnable) {
        synchronized (this) {
            // Checking the flag and queueing happen in one locked step, so no runnable is lost
            // between the flag being set and the queue being drained.
            if (!ready) {
                waiting.add(runnable);
                return;
            }
        }
        main.post(runnable);
    }

    /** Tells each listener again, as after a fetch (ad consent changed what they depend on). */
    public void notifyListeners() {
        for (ConfigListener listener : listeners) {
            // Each listener is attached to a fresh ensureInitialized task and is called on the
            // main thread once initialization completes; no new fetch is started.
            config.ensureInitialized().addOnCompleteListener(listener);
        }
    }

    public void runWhenReady(Runnable runnable) {
        whenReady(runnable);
    }

    public void enqueue(Runnable runnable) {
        whenReady(runnable);
    }

    /**
     * Defaults: feature switches off, ad ids and links empty (the code then uses its own string
     * resources), counts and limits 0 (off), push re-registration every 4 hours.
     */
    static Map<String, Object> defaults() {
        Map<String, Object> d = new HashMap<>();
        for (String key : new String[] {"side_menu_links", "side_menu_row_overrides", "side_menu_row_order",
                "temporary_advisories", "travel_guide_menu_item", "subscription_screen_format",
                "ad_admob_banner_id", "ad_admob_interstitial_id", "beta_map_database", "beta_map_blog_post_url",
                "planned_services_changes_url_key", "support_email", "temporary_advisories_blog_url"}) {
            // Each group gets a default of its own type: an empty string, false, or 0 as a long.
            d.put(key, "");
        }
        for (String key : new String[] {"beta_map_enabled", "ad_google_consent_purge", "geotruth_disabled",
                "ad_banner_manual_refresh_enabled", "ad_interstitial_blended_mode",
                "offer_free_trial_after_onboarding", "subscription_upsell_enabled", "tube_mytrains_links_disabled",
                "mytrains_buy_tickets_button_visible", "welcome_privacy_free_on_right"}) {
            d.put(key, false);
        }
        for (String key : new String[] {"ad_banner_refresh_seconds", "ad_interstitial_backoff_seconds",
                "ad_limited_consent_max_days", "ad_limited_consent_max_sessions",
                "firebase_in_app_message_show_delay_seconds", "subscription_upsell_frequency_days",
                "subscription_upsell_initial_sessions"}) {
            d.put(key, 0L);
        }
        // Stored as a long number of seconds, 4 × 3600 = 14400, unlike the rollout shares below,
        // which are strings.
        d.put("push_server_reregister_interval", 4 * 3600L);
        // Rollout shares (percent) of the online route planner; without them no request is made.
        d.put("route_planner_single_mode", "100");
        d.put("route_planner_multi_mode", "100");
        return d;
    }
}
