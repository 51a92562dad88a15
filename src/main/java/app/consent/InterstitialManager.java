/*
 * Drives a single cached interstitial. requestLoad preloads one; show either loads one for
 * immediate display or waits on a pending load. showLoadedAd displays the cached ad, and
 * waitAndShow polls every 500 ms while a load is in flight. State shared with the two callbacks
 * covers ad, loading, lastShownTime, the handler with retryCount, the shared AdBackoff and the
 * static listener list. Each entry point runs its guards in a fixed order and returns at the first
 * one that fails.
 */
package app.consent;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;

import app.ads.consent.AdConsentHelper;
import app.pellavan.CarriageExitManager;
import app.callback2.ActionRunnable2;
import app.config.OnboardingConsent;
import app.remoteconfig.RemoteConfig;
import app.analytics.Analytics;
import app.util.BundleFactory;
import uk.co.teldera.isubway.utils.AppUtils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class InterstitialManager {
    /**
     * Static and synchronized, so listeners registered through any manager instance receive every
     * load and show event.
     */
    public static final List listeners = Collections.synchronizedList(new ArrayList());
    /**
     * Holds at most one loaded ad. AdLoadCallback sets it on success and clears it on failure, and
     * showLoadedAd clears it just before showing.
     */
    public InterstitialAd ad;
    public final BlendedInterstitialListener policy;
    /**
     * Created lazily on the main looper by waitAndShow and dropped when polling ends.
     */
    public Handler handler;
    /**
     * True from just before InterstitialAd.load until AdLoadCallback reports either outcome; it
     * blocks duplicate loads.
     */
    public boolean loading = false;
    /**
     * Despite the name, AdLoadCallback sets this when a load succeeds; zero means nothing has
     * loaded yet.
     */
    public long lastShownTime = 0;

    public final AdConsentHelper requestCounter = new AdConsentHelper(10);
    /**
     * Separate keys for getCampaign and showCampaign give each its own 5-second window.
     */
    public final RateLimiter rateLimiter = new RateLimiter(0);
    /**
     * Counts waitAndShow polls for the current wait; it is reset whenever a wait ends or restarts.
     */
    public final AtomicInteger retryCount = new AtomicInteger(0);

    public InterstitialManager(BlendedInterstitialListener policy) {
        if (policy == null) {
            throw new RuntimeException("Interstitial Manager is null");
        }
        this.policy = policy;
    }

    public static void addListener(RefreshListener listener) {
        // Locking the list makes the contains check and the add a single step, so a listener is
        // stored at most once.
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    /**
     * Preloads an ad without showing it. Guards run in this order: live activity, existing ad
     * (reported to the policy as ready), load in progress, rate limit, backoff.
     */
    public final void requestLoad(FragmentActivity activity, RefreshListener listener) {
        AdLog.logInfo("e", "getCampaign lets get an interstitial ready");
        if (activity == null || activity.isDestroyed()) {
            AdLog.logInfo("e", "getCampaign unable to - app not active");
            return;
        }

        if (ad != null) {
            AdLog.logInfo("e", "getCampaign - we already had an ad");
            policy.onInterstitialReady(activity, this, false);
            return;
        }

        if (loading) {
            AdLog.logInfo("e", "getCampaign - we are already loading");
            return;
        }

        // The limiter records the time whenever it lets a call through, so a call that then stops
        // at the backoff has still used up its 5-second window.
        if (rateLimiter.isRateLimited("admobGetCampaign")) {
            AdLog.logDebug("e", "getCampaign called too quickly, abort");
            return;
        }

        OnboardingConsent holder = AdBackoff.sharedHolder;
        AdBackoff backoff = holder.getAdBackoff();
        // Example: with nextAttemptTime 10 s ahead, every request until then ends here with only
        // an analytics event.
        if (System.currentTimeMillis() < backoff.nextAttemptTime) {
            Analytics.logSimpleEvent("Ads_Admob_Interstitial_Fail_backoff_hit");
            return;
        }

        // The listener is registered only after every guard has passed, and before the load
        // starts.
        addListener(listener);

        AdRequest adRequest = new AdRequest.Builder().build();
        Bundle bundle = new Bundle();

        String cachedInterstitialId = app.consent.AdFlags.interstitialAdUnitId;
        String atom = cachedInterstitialId != null ? cachedInterstitialId : RemoteConfig.getInstance().config.getString("ad_admob_interstitial_id");

        bundle.putString("admob_id", atom);
        bundle.putString("type", "blended");
        bundle.putString("method", "getCampaign");
        bundle.putString("network", AppUtils.isNetworkConnected(activity) ? "connected" : "unavailable");

        bundle.putInt("count", AdConsentHelper.incrementDailyCount(activity, "Ads_Admob_Interstitial_Requested"));
        Analytics.logEvent(bundle, "Ads_Admob_Interstitial_Requested");

        // Set before load is called, so a second requestLoad or show that arrives before the
        // callback sees a load in progress.
        loading = true;
        AdLog.logToBuffer("getCampaign load");
        AdLog.logToRemote("e", "REQUESTED INTERSTITIAL LOAD");

        // Creates the shared CarriageExitManager on first use and stores it for later calls.
        CarriageExitManager exitManager = CarriageExitManager.primary;
        if (exitManager == null) {
            exitManager = new CarriageExitManager();
            CarriageExitManager.primary = exitManager;
        }
        exitManager.notifyInterstitialRequest(activity);

        // This constructor order builds a mode 0 (getCampaign) callback.
        InterstitialAd.load(activity, atom, adRequest, new AdLoadCallback(this, activity, atom));
    }

    // True when the cached ad was loaded more than an hour ago
    public final boolean isCacheExpired() {
        // A loaded ad that is 3,600,001 ms old counts as expired; at exactly 3,600,000 ms it does
        // not.
        if (lastShownTime == 0) {
            return false;
        }
        return System.currentTimeMillis() - lastShownTime > 3600000L;
    }

    /**
     * Loads an ad for immediate display. Guards check for a live activity, then the backoff, then
     * the rate limit, and only then register the listener. An existing ad or a pending load is
     * handed over to waitAndShow, but only when blended mode is on.
     */
    public final void show(FragmentActivity activity, RefreshListener listener) {
        AdLog.logDebug("e", "showCampaign");
        AdLog.logToRemote("e", "showCampaign");

        if (activity == null || activity.isDestroyed()) {
            AdLog.logDebug("e", "showCampaign unable to - app not active");
            return;
        }

        OnboardingConsent holder = AdBackoff.sharedHolder;
        AdBackoff backoff = holder.getAdBackoff();
        if (System.currentTimeMillis() < backoff.nextAttemptTime) {
            AdLog.logDebug("e", "showCampaign unable to - in backoff");
            Analytics.logSimpleEvent("Ads_Admob_Interstitial_Fail_backoff_hit");
            return;
        }

        // Checked after the backoff here, so a show refused by the backoff does not use up its
        // rate-limit window.
        if (rateLimiter.isRateLimited("admobShowCampaign")) {
            AdLog.logDebug("e", "showCampaign called too quickly, abort");
            return;
        }

        addListener(listener);

        if (ad != null) {
            AdLog.logDebug("e", "showCampaign wait for load");
            if (policy.isBlendedEnabled()) {
                waitAndShow(activity);
            }
            return;
        }

        if (loading) {
            AdLog.logDebug("e", "showCampaign already loading");
            if (policy.isBlendedEnabled()) {
                Handler h = handler;
                if (h != null) {
                    // Cancels earlier polls and zeroes retryCount so the new wait gets its full
                    // ten tries. Without a handler no poll is pending, and the count is left as it
                    // is.
                    h.removeCallbacksAndMessages(null);
                    retryCount.set(0);
                }
                Analytics.logSimpleEvent("Ads_Admob_Interstitial_Wait");
                waitAndShow(activity);
            }
            return;
        }

        // Checked only before a new load starts; the wait paths above leave this check to
        // waitAndShow.
        if (!policy.canShowInterstitial()) {
            AdLog.logDebug("e", "showCampaign not safe to show interstitial");
            return;
        }

        String cachedInterstitialId = app.consent.AdFlags.interstitialAdUnitId;
        String atom = cachedInterstitialId != null ? cachedInterstitialId : RemoteConfig.getInstance().config.getString("ad_admob_interstitial_id");
        // A null id stops here before loading is set, so no load is left marked as pending.
        if (atom == null) {
            AdLog.logDebug("e", "getInterstitialId returned null, abort");
            Analytics.logSimpleEvent("WARNING_admob_interstitial_id_null");
            return;
        }

        AdRequest adRequest = new AdRequest.Builder().build();
        String cachedInterstitialId2 = app.consent.AdFlags.interstitialAdUnitId;
        String atom2 = cachedInterstitialId2 != null ? cachedInterstitialId2 : RemoteConfig.getInstance().config.getString("ad_admob_interstitial_id");

        Bundle bundle = BundleFactory.create("admob_id", atom2);
        bundle.putString("type", policy.isBlendedEnabled() ? "blended" : "normal");
        bundle.putString("method", "showCampaign");
        bundle.putString("network", AppUtils.isNetworkConnected(activity) ? "connected" : "unavailable");

        bundle.putInt("count", app.ads.consent.AdConsentHelper.incrementDailyCount(activity, "Ads_Admob_Interstitial_Requested"));
        Analytics.logEvent(bundle, "Ads_Admob_Interstitial_Requested");

        loading = true;
        AdLog.logToRemote("e", "showCampaign load");
        AdLog.logToRemote("e", "REQUESTED INTERSTITIAL LOAD");

        CarriageExitManager exitManager = CarriageExitManager.primary;
        if (exitManager == null) {
            exitManager = new CarriageExitManager();
            CarriageExitManager.primary = exitManager;
        }
        exitManager.notifyInterstitialRequest(activity);

        // This constructor order builds a mode 1 (showCampaign) callback.
        InterstitialAd.load(activity, atom2, adRequest, new AdLoadCallback(this, atom2, activity));
    }

    public final void showLoadedAd(FragmentActivity activity) {
        AdLog.logDebug("e", "showLoadedAd");
        AdLog.logToBuffer("showLoadedAd");
        AdLog.logToRemote("e", "showLoadedAd");

        // The bundle is built before any guard, so each outcome event below carries method and
        // type.
        Bundle bundle = new Bundle();
        bundle.putString("method", "showLoadedAd");
        bundle.putString("type", policy.isBlendedEnabled() ? "blended" : "normal");

        if (ad == null) {
            Analytics.logEvent(bundle, "Ads_Admob_Interstitial_Show_But_Null");
            return;
        }

        if (!policy.canShowInterstitial()) {
            AdLog.logDebug("e", "showLoadedAd not able to show interstitial - background or blocked");
            return;
        }

        if (activity != null && !activity.isDestroyed()) {
            // check background
            AdState state = AdState.getInstance();
            boolean inBackground = state.inBackground;
            // A negative comparison means the lifecycle state is below RESUMED, for example
            // STARTED or CREATED.
            boolean notResumed = ((LifecycleRegistry) activity.getLifecycle()).getCurrentState().compareTo(Lifecycle.State.RESUMED) < 0;

            if (!inBackground && !notResumed) {
                // An ad loaded more than an hour ago is still shown; expiry only adds an analytics
                // event.
                if (isCacheExpired()) {
                    Analytics.logEvent(bundle, "Ads_Admob_Interstitial_Cache_1hr");
                }

                InterstitialAd adRef = ad;
                // The field is cleared before show, so this ad cannot be shown twice and the next
                // request loads a fresh one.
                ad = null;

                AdLog.logToRemote("e", "showCampaign allowed");
                // The callback is attached before show, so the showed, failed and dismissed events
                // all reach AdShowCallback.
                adRef.setFullScreenContentCallback(new AdShowCallback(this, activity, adRef));

                AdLog.logToBuffer("showLoadedAd show");
                CarriageExitManager exitManager = CarriageExitManager.primary;
                if (exitManager == null) {
                    exitManager = new CarriageExitManager();
                    CarriageExitManager.primary = exitManager;
                }
                exitManager.initPreferences(activity);
                if (exitManager.enabled) {
                    exitManager.sendNotification(activity, "Interstitial Shown", "Time: " + LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss")));
                }

                adRef.show(activity);
            } else {
                Analytics.logEvent(bundle, "Ads_Admob_Interstitial_Show_Background");
            }
        } else {
            Analytics.logEvent(bundle, "Ads_Admob_Interstitial_Show_But_Dead");
        }
    }

    /**
     * Holds the display back until a pending load ends, then shows the ad if the activity is
     * resumed. With a live activity and no blocker, it either reschedules itself or finishes the
     * wait.
     */
    public final void waitAndShow(FragmentActivity activity) {
        if (activity == null || activity.isDestroyed()) {
            return;
        }

        if (!policy.canShowInterstitial()) {
            AdLog.logInfo("e", "waitForLoadingAndShowInterstitial - blocker is in place");
            return;
        }

        if (loading) {
            // poll every 500 ms, at most 10 times, until the load finishes
            int r = retryCount.getAndIncrement();
            if (r < 10) {
                Handler h = handler;
                if (h == null) {
                    handler = new Handler(Looper.getMainLooper());
                }
                handler.postDelayed(new ActionRunnable2(19, this, activity), 500);
            } else {
                retryCount.set(0);
                AdLog.logInfo("e", "Loading interstitial ad timed out");
            }
        } else {
            // The load has finished: the counter is reset, and any still-pending post is removed
            // before the handler is dropped.
            retryCount.set(0);
            Handler h = handler;
            if (h != null) {
                h.removeCallbacksAndMessages(null);
                handler = null;
            }

            // The ad is shown only if the load succeeded and the activity is RESUMED; showLoadedAd
            // then runs its own checks again.
            if (ad != null && ((LifecycleRegistry) activity.getLifecycle()).getCurrentState().compareTo(Lifecycle.State.RESUMED) >= 0) {
                showLoadedAd(activity);
            } else {
                AdLog.logInfo("e", "No interstitial ad to show");
            }
        }
    }

    // The names the dispatch runnable (ads.tasks.DispatchRunnable) calls.
    public final void load(FragmentActivity activity, RefreshListener listener) {
        requestLoad(activity, listener);
    }

    public final boolean isExpired() {
        return isCacheExpired();
    }

    public final void show(FragmentActivity activity) {
        showLoadedAd(activity);
    }

    public final void showWhenLoaded(FragmentActivity activity) {
        waitAndShow(activity);
    }
}
