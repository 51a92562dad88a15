/*
 * Drives timer- and resume-triggered interstitials as a lazily created singleton that holds the
 * activity weakly; activityRef and permissionListener must be set before any method does work.
 * checkRefreshState runs its gates, tracks a backoff period in the AdvertisingPreferencesBlended
 * preferences and calls showInterstitial. showInterstitial passes the BlendedInterstitialManager
 * gate and calls showCampaignNow with this as the callback. Results come back through the
 * RefreshListener methods: a failure retries every 5 seconds up to five times, and a dismissal
 * advances the per-period ad count and posts a follow-up task after 4 seconds.
 */
package app.consent;

import app.analytics.Analytics;
import permissions.AdPermissionListener;
import app.callback2.MultiTaskRunnable;
import app.press.RetryTimerTask;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;

import com.melvovio.advertising.BlendedInterstitialManager.InteractionType;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import uk.co.teldera.isubway.ui.HomeActivity;

public final class RefreshManager implements RefreshListener
{
    public static RefreshManager instance;
    public AdPermissionListener permissionListener;
    public RetryTimerTask retryTask;
    /**
     * Created on the first retry and reused afterwards; each retry needs a new RetryTimerTask
     * because a TimerTask cannot be scheduled twice.
     */
    public Timer retryTimer;
    /**
     * Consecutive failures counted by onInterstitialFailed; reset to 0 when the fifth failure is
     * reached.
     */
    public long retryCount;
    /**
     * Set by onInterstitialShown and consumed by the next checkRefreshState, which skips once and
     * clears it.
     */
    public boolean interstitialShown;
    /**
     * Held weakly so this long-lived singleton does not keep a finished activity in memory;
     * checkRefreshState and showInterstitial cast its value to FragmentActivity.
     */
    public WeakReference<Context> activityRef;

    public static RefreshManager getInstance()
    {
        if (instance == null) {
            instance = new RefreshManager();
            instance.retryCount = 0L;
            instance.interstitialShown = false;
        }

        return instance;
    }

    /**
     * Checks its gates in this order: live activity, listener, listener permission, 30-second
     * window, then the one-shot interstitialShown skip. A DateOfPrimaryInterstitialForPeriod of -1
     * (never set) starts a period and returns without showing. Otherwise, an elapsed backoff with
     * the activity resumed resets the count to 1 and shows.
     */
    public final void checkRefreshState()
    {
        AdLog.logDebug("h", "checkRefreshState");
        Context context = activityRef != null ? activityRef.get() : null;

        if (context == null) {
            AdLog.logError("h", "checkRefreshState null activity, abort");
            return;
        }
        if (permissionListener == null) {
            AdLog.logError("h", "checkRefreshState null listener, abort");
            return;
        }
        if (! permissionListener.canShowInterstitial()) {
            AdLog.logError("h", "checkRefreshState permission to show declined, abort");
            return;
        }
        if (BlendedInterstitialManager.hasJustShownInterstitial(context)) {
            AdLog.logError("h", "checkRefreshState have shown one too recently, skip");
            return;
        }
        if (interstitialShown) {
            AdLog.logDebug("h", "checkRefreshState has see onResume interstitial, abort");
            interstitialShown = false;
            return;
        }

        Date now = new Date();
        SharedPreferences prefs = context.getSharedPreferences("AdvertisingPreferencesBlended", 0);
        long timestamp = prefs.getLong("DateOfPrimaryInterstitialForPeriod", -1L);

        SharedPreferences backoffPrefs = context.getSharedPreferences("AdvertisingPreferencesBlended", 0);
        long adWait = backoffPrefs.getLong("InterstitialBackoff", 600000L);
        AdLog.logDebug("h", ("checkRefreshState adBackoff [" + adWait + "]"));

        // On the first run, the period start is set just before now (now minus 5 ms) and the count
        // to 1, so the next check falls through to the backoff test.
        if (timestamp == -1L) {
            AdLog.logDebug("h", "checkRefreshState First time user");
            AdLog.logDebug("h", "checkRefreshState Reset number of interstitials for backoff period");

            SharedPreferences editPrefs = context.getSharedPreferences("AdvertisingPreferencesBlended", 0);
            editPrefs.edit().putLong("DateOfPrimaryInterstitialForPeriod", now.getTime() - 5L).apply();

            setNumberOfAdsThisPeriod(context, 1L);
            AdLog.logDebug("h", "checkRefreshState, abort");
            return;
        }

        // This value is only logged; the decision below uses isBackoffElapsed, not this difference
        // or adWait.
        long timeSinceFirstAdInBackoffPeriodSeen = new Date().getTime() - timestamp;
        AdLog.logDebug("h", "checkRefreshState timeSinceFirstAdInBackoffPeriodSeen [" + timeSinceFirstAdInBackoffPeriodSeen + "]");

        if (BlendedInterstitialManager.getInstance().isBackoffElapsed(context)) {
            FragmentActivity act = (FragmentActivity) activityRef.get();
            Lifecycle lc = act.getLifecycle();

            LifecycleRegistry registry = (LifecycleRegistry) lc;
            Lifecycle.State s = registry.getCurrentState();
            // RESUMED is the highest Lifecycle.State, so this is true only when the activity is
            // resumed; a merely started activity waits for a later check.
            boolean resumed = s.compareTo(Lifecycle.State.RESUMED) >= 0;

            if (resumed) {
                AdLog.logDebug("h", "checkRefreshState Backoff has elapsed");
                AdLog.logDebug("h", "checkRefreshState Reset number of interstitials for backoff period");
                setNumberOfAdsThisPeriod(context, 1L);

                Analytics.logSimpleEvent("Ads_Interstitial_Refresh_Req_Immediate");
                AdLog.logDebug("h", "checkRefreshState Show ad now");
                showInterstitial();
            } else {
                AdLog.logDebug("h", "checkRefreshState Activity not in resumed state even though backoff met");
            }
        } else {
            AdLog.logDebug("h", "checkRefreshState User has seen max number of ads for this backoff period");
        }
    }

    /**
     * Advances the period's ad count, and moves the period start to now when the dismissed ad was
     * the period's first (count 1). For example, count 1 updates the date and becomes 2, while
     * count 2 becomes 3 and leaves the date unchanged. MultiTaskRunnable code 9 then runs on the
     * main thread 4,000 ms later.
     */
    @Override
    public final void onInterstitialDismissed()
    {
        AdLog.logDebug("h", "onInterstitialDismissed");

        Context activity = activityRef != null ? activityRef.get() : null;
        if (activity == null) {
            AdLog.logDebug("h", "onInterstitialDismissed null activity, abort");
            return;
        }

        SharedPreferences sp = activity.getSharedPreferences("AdvertisingPreferencesBlended", 0);
        long ads = sp.getLong("NumberOfAdsForInterstitialPeriod", 0L);

        if (ads == 1L) {
            AdLog.logDebug("h", "onInterstitialDismissed Ad dismissed - First ad of backoff period seen, update the date of the primary ad");
            Date d2 = new Date();
            Context context = (Context) activityRef.get();

            long action = d2.getTime();
            SharedPreferences sp2 = context.getSharedPreferences("AdvertisingPreferencesBlended", 0);
            sp2.edit().putLong("DateOfPrimaryInterstitialForPeriod", action).apply();
        }

        ads++;
        Context activity2 = (Context) activityRef.get();
        setNumberOfAdsThisPeriod(activity2, ads);

        (new Handler(Looper.getMainLooper())).postDelayed(new MultiTaskRunnable(
                this, 9), 4000L);
    }

    /**
     * Retries after 5,000 ms while fewer than five consecutive failures have occurred. Failures
     * one to four each schedule a RetryTimerTask; the fifth resets the count to 0 and calls
     * showInterstitial at once.
     */
    @Override
    public final void onInterstitialFailed()
    {
        AdLog.logDebug("h", "onInterstitialFailed");

        Context activityContext = activityRef != null ? activityRef.get() : null;
        if (activityContext == null || permissionListener == null) {
            AdLog.logDebug("h", "onInterstitialFailed null activity or listener");
            return;
        }

        AdLog.logDebug("h", "onInterstitialFailed interstitialAdRetryLimit = 5");

        this.retryCount = this.retryCount + 1;

        AdLog.logDebug("h", "onInterstitialFailed retryCount [" + this.retryCount + "]");
        AdLog.logToRemote("h", "onInterstitialFailed retryCount [" + this.retryCount + "]");

        if (retryCount < 5L) {
            AdLog.logDebug("h", "onInterstitialFailed - Retry count < retry limit");
            // Cancelling any pending retry keeps at most one scheduled, so rapid failures do not
            // stack retries.
            TimerTask pending = retryTask;
            if (pending != null) {
                pending.cancel();
            }

            retryTask = new RetryTimerTask(this, 1);

            if (retryTimer == null) {
                retryTimer = new Timer();
            }

            retryTimer.schedule(retryTask, 5 * 1000L);
        } else {
            retryCount = 0L;
            AdLog.logDebug("h", "onInterstitialFailed Retry count is over or equal to the limit");
            AdLog.logToRemote("h", "onInterstitialFailed Retry count is over or equal to the limit");

            showInterstitial();
        }
    }

    /**
     * Needs a live, undestroyed FragmentActivity and a listener, then the
     * BlendedInterstitialManager gate. If that passes, the timer trigger is shown and logged, and
     * the show is requested only while AdState is not in the background. Passing this as the
     * callback routes the outcome to this class's RefreshListener methods.
     */
    public final void showInterstitial()
    {
        Context context = activityRef != null ? activityRef.get() : null;

        if (context == null || permissionListener == null) {
            AdLog.logDebug("h", "interstitialCountDownTimer skipped ad, null activity or listener");
            return;
        }
        if (((FragmentActivity) context).isDestroyed()) {
            AdLog.logDebug("h", "interstitialCountDownTimer skipped ad, destroyed activity");
            return;
        }

        boolean can = BlendedInterstitialManager.getInstance().canShowBlendedModeInterstitial(
                (Context) activityRef.get());

        if (can) {
            AdLog.logDebug("h", "interstitialCountDownTimer Show ad");
            HomeActivity activity = BlendedInterstitialManager.getInstance().activity;
            if (activity != null) {
                activity.showInteractionIndicator(InteractionType.TIMER);
            }

            Bundle b = new Bundle();
            b.putString("trigger", "timer");
            b.putString("type", "blended");
            Analytics.logEvent(b, "Blended_Ads_Trigger");

            AdLog.logToRemote("h", "interstitialCountDownTimer showCampaignNow");
            AdLog.logDebug("h", "refreshmanager showCampaignNow");

            if (! AdState.getInstance().inBackground) {
                AdLog.logDebug("h", "refreshmanager showCampaignNow - is in foreground");
                AdLog.logToRemote("h", "refreshmanager showCampaignNow - is in foreground");
                Analytics.logSimpleEvent("Ads_Interstitial_Refresh_Req");
                AdLog.logDebug("h", "refreshmanager showCampaignNow - should trigger show campaign now");
                BlendedInterstitialManager.getInstance().showCampaignNow((FragmentActivity) this.activityRef.get(), this, "Refresh");
            } else {
                AdLog.logDebug("h", "refreshmanager showCampaignNow - is not in foreground");
                AdLog.logToRemote("h", "refreshmanager showCampaignNow - is in background, skip");
                Analytics.logSimpleEvent("Ads_Interstitial_Refresh_Background_Req");
            }
        }
    }

    /**
     * Writes with apply, so the in-memory value updates at once and the disk write happens
     * asynchronously; onInterstitialDismissed reads it back as NumberOfAdsForInterstitialPeriod.
     */
    public static void setNumberOfAdsThisPeriod(Context context, long val)
    {
        AdLog.logToRemote("h", "setNumberOfAdsThisPeriod [" + val + "]");
        SharedPreferences prefs = context.getSharedPreferences("AdvertisingPreferencesBlended", 0);
        prefs.edit().putLong("NumberOfAdsForInterstitialPeriod", val).apply();
    }

    /**
     * Only raises the flag that makes the next checkRefreshState skip once.
     */
    @Override
    public final void onInterstitialShown()
    {
        AdLog.logDebug("h", "onInterstitialShown");
        interstitialShown = true;
    }
}
