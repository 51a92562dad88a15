/*
 * Coordinates blended-mode interstitials as a lazily created singleton: it decides whether one may
 * show, queues loads and shows, and reacts to the ad's lifecycle callbacks. handleUserInteraction
 * sets or clears the blocked flag. For minor or major interactions that pass
 * canShowBlendedModeInterstitial, it calls showCampaignNow, which queues a DispatchRunnable on
 * RemoteConfig's queue. preloadAction keeps at most one InterstitialManager in currentAd;
 * onInterstitialReady stores it, and onInterstitialFailed and onInterstitialShown clear it. The
 * timing gates compare LAST_CAMPAIGN_TIME from the "g" preferences with a backoff from
 * "AdvertisingPreferencesBlended" and with a fixed 30-second window.
 */
package app.consent;

import app.analytics.Analytics;
import app.remoteconfig.RemoteConfig;
import ads.tasks.DispatchRunnable;
import app.config.StartupTask;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.melvovio.advertising.BlendedInterstitialManager.InteractionType;

import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import uk.co.teldera.isubway.ui.HomeActivity;

public final class BlendedInterstitialManager implements BlendedInterstitialListener
{
    public static BlendedInterstitialManager instance;
    /**
     * Cached pool that runs the post-show and post-dismiss tasks, so they stay off the caller's
     * thread.
     */
    public static final ThreadPoolExecutor executor;
    /**
     * Screen that shows the interaction indicator; while it is null the indicator is skipped, but
     * the ad logic still runs.
     */
    public HomeActivity activity;
    /**
     * Set by BLOCKED_MODE interactions and cleared by every other type; while it is set, both
     * canShowInterstitial and canShowBlendedModeInterstitial return false.
     */
    public boolean blocked = false;
    /**
     * Rate limiter shared by preLoadCampaign, preloadAction and showCampaignNow; each passes its
     * own method name as the key.
     */
    public final RateLimiter throttler = new RateLimiter(0);
    /**
     * The single interstitial being loaded or held. It is replaced when its cache expires, and
     * cleared on failure or after it is shown, so the next preload starts fresh.
     */
    public InterstitialManager currentAd;
    public ConnectivityLiveData connectivityLiveData = null;

    static
    {
        executor = (ThreadPoolExecutor) Executors.newCachedThreadPool();
    }

    public static BlendedInterstitialManager getInstance()
    {
        if (instance == null) {
            instance = new BlendedInterstitialManager();
        }

        return instance;
    }

    /**
     * Checked by onInterstitialReady just before showing. It requires AdState to allow ads
     * (foreground, not removed) and no blocker in place; it does not look at timing.
     */
    @Override
    public final boolean canShowInterstitial()
    {
        return AdState.getInstance().canShowAds() && !this.blocked;
    }

    /**
     * Gate for starting a blended show, checked in this order: blocked flag, null context,
     * backoff, 30-second window. The context test must come before the two timing checks because
     * both read preferences through the context. Unlike canShowInterstitial, it does not consult
     * AdState.
     */
    public final boolean canShowBlendedModeInterstitial(Context context)
    {
        if (this.blocked) {
            AdLog.logDebug("g",
                    "canShowBlendedModeInterstitial - blocker in place");
            AdLog.logToRemote("g",
                    "canShowBlendedModeInterstitial - blocked");
            return false;
        }

        if (context == null) {
            AdLog.logDebug("g",
                    "canShowBlendedModeInterstitial - context null");
            return false;
        }

        if (! isBackoffElapsed(context)) {
            AdLog.logDebug("g",
                    "canShowBlendedModeInterstitial - backoff not elapsed");
            AdLog.logToRemote("g",
                    "canShowBlendedModeInterstitial - in backoff");
            return false;
        }

        if (hasJustShownInterstitial(context)) {
            AdLog.logDebug("g",
                    "canShowBlendedModeInterstitial - hasJustShownInterstitial");
            AdLog.logToRemote("g",
                    "canShowBlendedModeInterstitial - too soon");
            return false;
        }

        AdLog.logToRemote("g",
                "canShowBlendedModeInterstitial - allowed");
        return true;
    }

    /**
     * Only queues a preload (app.config.DispatchRunnable, branch 11). A destroyed activity, or a
     * call inside the throttler's window, is dropped without calling the callback.
     */
    public final void preLoadCampaign(FragmentActivity context, RefreshListener callback)
    {
        AdLog.logDebug("g", "preLoadCampaign");

        if (context != null && !context.isDestroyed()) {
            if (this.throttler.isRateLimited("preLoadCampaign")) {
                AdLog.logDebug("g",
                        "preLoadCampaign called too quickly, abort");
            } else {
                AdLog.logToRemote("g",
                        "preLoadCampaign - preload interstitial blended");
                // Uses the app.config DispatchRunnable with an (manager, activity, callback)
                // constructor, a different class from the one imported for showCampaignNow.
                RemoteConfig.getInstance().enqueue(new app.config.DispatchRunnable(this,
                        context, callback));
            }
        } else {
            AdLog.logDebug("g",
                    "preLoadCampaign activity was dead, abort");
        }
    }

    /**
     * Chooses among three cases for currentAd. A loaded ad past its cache expiry gets a brand-new
     * manager and a fresh load. A loaded, unexpired ad, or one still loading, is kept and the
     * preload is skipped. Otherwise the existing manager is asked to load. The online flag is only
     * logged, and b is the caller's bundle, used as is for the analytics events.
     */
    public final void preloadAction(FragmentActivity context, RefreshListener callback, Bundle b, boolean online)
    {
        AdLog.logDebug("g", "preloadAction, from connection online [" + online + "]");

        if (this.throttler.isRateLimited("preloadAction")) {
            AdLog.logDebug("g", "preloadAction called too quickly, abort");
        } else {
            InterstitialManager ad = this.currentAd;

            // With no manager yet, one is created with this as its listener, and the code below
            // then inspects the new manager's state.
            if (ad == null) {
                AdLog.logDebug("g", "preloadAction create new interstitial");
                AdLog.logToRemote("g",
                        "preloadAction - request new interstitial");
                this.currentAd = new InterstitialManager(this);
            }

            InterstitialManager manager = this.currentAd;
            InterstitialAd loadedAd = manager.ad;
            if (loadedAd != null
                    || manager.loading) {

                // This branch is also reached when loading is true; a null loadedAd there means a
                // load is in flight, which falls through to the skip branch.
                if (loadedAd != null
                        && manager.isCacheExpired()) {
                    AdLog.logDebug("g",
                            "preloadAction old ad. get new interstitial");
                    AdLog.logToRemote("g",
                            "preloadAction - old ad. get new interstitial");
                    this.currentAd = new InterstitialManager(this);
                    this.currentAd.requestLoad(context, callback);
                } else {
                    AdLog.logDebug("g",
                            "preloadAction skip preload, already loading");
                    AdLog.logToRemote("g",
                            "preloadAction - skip, already loading");
                    Analytics.logEvent(b,
                            "Ads_Interstitial_Preload_Skip");
                }
            } else {
                AdLog.logDebug("g", "preloadAction get new interstitial");
                AdLog.logToRemote("g",
                        "preloadAction - request interstitial from existing");
                Analytics.logEvent(b, "Ads_Interstitial_Request_New");
                this.currentAd.requestLoad(context, callback);
            }
        }
    }

    /**
     * Drops the call if the activity is gone or the throttler rejects it; otherwise it queues the
     * show on RemoteConfig's queue, passing the source label through. It does not run the timing
     * gates itself; both callers here run canShowBlendedModeInterstitial first.
     */
    public final void showCampaignNow(FragmentActivity context, RefreshListener callback, String source)
    {
        AdLog.logDebug("g",
                ("showCampaignNow source[" + source + "]"));

        if (context == null || context.isDestroyed()) {
            AdLog.logDebug("g",
                    "showCampaignNow activity was dead, abort");
        } else if (this.throttler.isRateLimited("showCampaignNow")) {
            AdLog.logDebug("g",
                    "showCampaignNow called too quickly, abort");
        } else {
            AdLog.logToRemote("g",
                    "showCampaignNow interstitial blended");
            RemoteConfig.getInstance().enqueue(new DispatchRunnable(
                    this, source, context, callback, 5));
        }
    }

    /**
     * Every type other than BLOCKED_MODE clears the blocker before the show checks, so a minor or
     * major interaction right after a block can still lead to a show. BLOCKED_MODE sets the
     * blocker and matches neither branch below.
     */
    public final void handleUserInteraction(FragmentActivity context, InteractionType type, RefreshListener callback)
    {
        Bundle localBundle;

        if (type == InteractionType.BLOCKED_MODE) {
            AdLog.logDebug("g", "userInteraction - blocker in place");
            AdLog.logToRemote("g",
                    "userInteraction - block mode triggered");
            this.blocked = true;
        } else {
            AdLog.logDebug("g", "userInteraction - blocker removed");
            AdLog.logToRemote("g",
                    "userInteraction - block mode removed");
            this.blocked = false;
        }

        // Minor and major interactions follow the same path with source "interaction"; only the
        // minor event's bundle also carries type=blended.
        if (type == InteractionType.MINOR_INTERACTION) {
            localBundle = new Bundle();
            localBundle.putString("type", "blended");
            localBundle.putString("trigger", "interaction");
            AdLog.logToRemote("g",
                    "userInteraction - minor interaction");
            Analytics.logEvent(localBundle, "Blended_Ads_Trigger");
            HomeActivity hp = this.activity;
            if (hp != null) {
                hp.showInteractionIndicator(InteractionType.MINOR_INTERACTION);
            }
            if (canShowBlendedModeInterstitial(context)) {
                AdLog.logDebug("g",
                        "userInteraction - major - can show ad");
                showCampaignNow(context, callback, "interaction");
            }
        }

        if (type == InteractionType.MAJOR_INTERACTION) {
            localBundle = new Bundle();
            localBundle.putString("trigger", "interaction");
            AdLog.logToRemote("g",
                    "userInteraction - major interaction");
            Analytics.logEvent(localBundle, "Blended_Ads_Trigger");
            HomeActivity hp = this.activity;
            if (hp != null) {
                hp.showInteractionIndicator(InteractionType.MAJOR_INTERACTION);
            }
            if (canShowBlendedModeInterstitial(context)) {
                AdLog.logDebug("g",
                        "userInteraction - major - can show ad");
                showCampaignNow(context, callback, "interaction");
            }
        }
    }

    /**
     * Returns true when the time since LAST_CAMPAIGN_TIME exceeds InterstitialBackoff, which is
     * read as seconds and scaled by 1000. With a stored 600 the threshold is 600,000 ms, so a
     * campaign 5 minutes ago (diff 300,000) has not elapsed. With nothing stored, the default
     * gives 600,000,000 ms. A missing LAST_CAMPAIGN_TIME reads as 0, so diff is then the whole
     * current epoch time.
     */
    public static boolean isBackoffElapsed(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences("g", 0);

        long lastShown = prefs.getLong("LAST_CAMPAIGN_TIME", 0L);

        long diff = (new Date()).getTime() - (new Date(lastShown)).getTime();

        RefreshManager.getInstance();
        AdLog.logDebug("g", "BACKOFF MILLI'S -------- "
                + diff + " vs " +
                (context.getSharedPreferences("AdvertisingPreferencesBlended", 0)
                        .getLong("InterstitialBackoff", 600000L) * 1000L));

        RefreshManager.getInstance();
        // The comparison is strict: a diff exactly equal to the threshold still counts as not
        // elapsed.
        if (diff > (context.getSharedPreferences("AdvertisingPreferencesBlended", 0)
                .getLong("InterstitialBackoff", 600000L)
                * 1000L)) {
            AdLog.logDebug("g",
                    "BACKOFF ----- back off has elapsed");
            return true;
        } else {
            AdLog.logDebug("g",
                    "BACKOFF ----- back off has NOT elapsed");
            return false;
        }
    }

    /**
     * True when the last campaign was under 30,000 ms ago; for example, one shown 10 s ago gives
     * diff 10,000. A stored 0 or a missing key means no campaign is recorded, so the result is
     * false. A timestamp later than now gives a negative diff, which also returns true.
     */
    public static boolean hasJustShownInterstitial(Context context)
    {
        AdLog.logDebug("g",
                "hasJustShownInterstitial check we've not just shown an interstitial");
        SharedPreferences prefs = context.getSharedPreferences("g", 0);

        long last = prefs.getLong("LAST_CAMPAIGN_TIME", 0L);
        if (last > 0L) {
            long diff = (new Date()).getTime() - (new Date(last)).getTime();
            if (diff < 30000L) {
                AdLog.logDebug("g",
                        "hasJustShownInterstitial shown in last 30 seconds");
                return true;
            }

            AdLog.logDebug("g",
                    "hasJustShownInterstitial not shown recently (diff "
                            + diff + "s)");
        }

        return false;
    }

    /**
     * Fixed at true for this implementation.
     */
    @Override
    public final boolean isBlendedEnabled()
    {
        return true;
    }

    /**
     * currentAd is stored before the activity check, so a loaded ad is kept even when the activity
     * has died; preloadAction then finds it and skips a new load until it expires. When show is
     * false or showing is not allowed, the ad is held for a later show.
     */
    @Override
    public final void onInterstitialReady(FragmentActivity context, InterstitialManager ad, boolean show)
    {
        Bundle b = new Bundle();
        b.putString("type", "blended");
        Analytics.logEvent(b, "Ads_Interstitial_Ready");
        AdLog.logToRemote("g", "onInterstitialReady");

        this.currentAd = ad;

        if (context == null || context.isDestroyed()) {
            AdLog.logInfo("g",
                    "onInterstitialReady activity has died");
            return;
        }

        if (show && canShowInterstitial()) {
            AdLog.logToRemote("g",
                    "onInterstitialReady - show");
            this.currentAd.showLoadedAd(context);
        } else {
            Analytics.logEvent(b, "Ads_Interstitial_Hold");
        }
    }

    /**
     * Clearing currentAd makes the next preloadAction build a new manager instead of reusing the
     * failed one.
     */
    @Override
    public final void onInterstitialFailed()
    {
        AdLog.logDebug("g", "onInterstitialFailed");
        this.currentAd = null;

        Bundle b = new Bundle();
        b.putString("type", "blended");

        AdLog.logToRemote("g", "onInterstitialFailed");
        Analytics.logEvent(b, "Ads_Interstitial_Failed");
    }

    /**
     * Clears currentAd because a shown ad is consumed, then runs StartupTask with code 4 on the
     * pool, using the given context.
     */
    @Override
    public final void onInterstitialShown(Context context)
    {
        AdLog.logDebug("g", "onInterstitialShown");

        AdLog.logToRemote("g", "onInterstitialShown");
        this.currentAd = null;
        AdLog.logDebug("g", "saveLastInterstitialTime");

        StartupTask task = new StartupTask(context, 4);
        executor.execute(task);

        Bundle b = new Bundle();
        b.putString("type", "blended");

        Analytics.logEvent(b, "Ads_Interstitial_Impressed");
    }

    /**
     * Unlike onInterstitialShown, leaves currentAd as it is, and runs the same StartupTask code 4.
     */
    @Override
    public final void onInterstitialDismissed(Context context)
    {
        AdLog.logDebug("g", "onInterstitialDismissed");
        AdLog.logToRemote("g", "onInterstitialDismissed");
        AdLog.logDebug("g", "saveLastInterstitialTime");
        StartupTask task = new StartupTask(context, 4);
        executor.execute(task);
        Bundle b = new Bundle();
        b.putString("type", "blended");

        Analytics.logEvent(b, "Ads_Interstitial_Closed");
    }
}
