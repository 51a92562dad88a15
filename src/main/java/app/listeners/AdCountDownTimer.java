/*
 * Countdown timer for two owners, with the constructor deciding which one: a 20-second timer for
 * the privacy onboarding fragment and a caller-timed timer for the interstitial refresh scheduler.
 * Ticks are ignored, and all work happens in onFinish, which casts the stored owner back according
 * to mode: the fragment gets a UI refresh and loses its billing listener, while the scheduler
 * shows its campaign if the activity is still alive and then has its own timer cancelled.
 */
package app.listeners;

import com.melvovio.subscription.library.SubscriptionManager;

import android.os.CountDownTimer;

import androidx.fragment.app.FragmentActivity;

import java.lang.ref.Reference;

import app.consent.AdLog;
import app.consent.InterstitialRefreshScheduler;
import app.analytics.Analytics;

import uk.co.teldera.isubway.utils.AppUtils;

public final class AdCountDownTimer extends CountDownTimer {
    /**
     * 0 means owner is a PrivacyOnboardingFragment and 1 an InterstitialRefreshScheduler; the
     * casts in onFinish rely on this pairing.
     */
    public final int mode;
    public final Object owner;

    public AdCountDownTimer(InterstitialRefreshScheduler interstitialRefreshScheduler, long j) {
        // Runs for j milliseconds, ticking once a second.
        super(j, 1000L);
        this.mode = 1;
        this.owner = interstitialRefreshScheduler;
    }

    private void startTick(long j) {
    }

    private void stopTick(long j) {
    }

    @Override
    public final void onFinish() {
        Object obj = this.owner;
        switch (this.mode) {
            case 0:
                PrivacyOnboardingFragment privacyOnboardingFragment = (PrivacyOnboardingFragment) obj;
                try {
                    AppUtils.logDebug("k", "CountDownTimer finish");
                    // Any exception from the UI refresh or the listener removal is printed and
                    // swallowed, so a failure in updateUi also skips removing the listener.
                    privacyOnboardingFragment.updateUi();
                    SubscriptionManager.getInstance().removeListener(privacyOnboardingFragment.billingListener);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            default:
                AdLog.logDebug("x", "interstitialCountDownTimer onFinish");
                AdLog.logToRemote("x", "interstitialCountDownTimer onFinish");
                Analytics.logEvent("Ads_Interstitial_Refresh_Count_Finish");
                InterstitialRefreshScheduler interstitialRefreshScheduler = (InterstitialRefreshScheduler) obj;
                Reference weakReference = interstitialRefreshScheduler.activityRef;
                // The campaign is shown only when the weak reference exists, still points to an
                // activity and a campaign is set; if any of these is absent, only a skip is
                // logged.
                if (weakReference != null && weakReference.get() != null && interstitialRefreshScheduler.campaign != null) {
                    if (!((FragmentActivity) interstitialRefreshScheduler.activityRef.get()).isDestroyed()) {
                        AdLog.logDebug("x", "interstitialCountDownTimer Show ad");
                        AdLog.logToRemote("x", "interstitialCountDownTimer Show ad");
                        interstitialRefreshScheduler.showCampaignNow();
                    } else {
                        AdLog.logDebug("x", "interstitialCountDownTimer skipped ad, destroyed activity");
                    }
                } else {
                    AdLog.logDebug("x", "interstitialCountDownTimer skipped ad, null activity or listener");
                }
                // Runs whether or not the ad was shown.
                CountDownTimer countDownTimer = interstitialRefreshScheduler.countDownTimer;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    return;
                }
                return;
        }
    }

    @Override
    public final void onTick(long j) {
        switch (this.mode) {
            default:
                return;
        }
    }

    public AdCountDownTimer(PrivacyOnboardingFragment privacyOnboardingFragment) {
        // 20000 ms with a 1000 ms interval gives a 20-second countdown.
        super(20000L, 1000L);
        this.mode = 0;
        this.owner = privacyOnboardingFragment;
    }
}
