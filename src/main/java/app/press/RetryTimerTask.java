/*
 * A TimerTask whose run() branches on an integer kind to act on an untyped target. Kind 0 expects
 * a LineStatusView, kind 1 a RefreshManager and any other kind an InterstitialRefreshScheduler, so
 * a mismatched pairing throws ClassCastException. run() executes on the Timer's thread, so each
 * branch hands its UI work to runOnUiThread through a DispatchRunnable or MultiTaskRunnable built
 * around this task. The two ad branches mirror each other and differ only in the log tag, the
 * analytics "type" value and the runnable mode.
 */
package app.press;

import app.callback2.MultiTaskRunnable;
import app.consent.AdLog;
import app.consent.InterstitialRefreshScheduler;
import app.consent.RefreshManager;
import app.ui.DispatchRunnable;
import app.ui.HomeActivityCallbacks;
import app.analytics.Analytics;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import java.util.TimerTask;

import permissions.AdPermissionListener;

public final class RetryTimerTask extends TimerTask {
    public final int kind;
    public final Object target;

    public RetryTimerTask(Object ref_target, int ref_kind) {
        super();
        this.kind = ref_kind;
        this.target = ref_target;
    }

    @Override
    public void run() {
        Object target = this.target;
        switch (this.kind) {
            case 0:
                // The view's context must be an Activity for the cast. A null context means
                // nothing is posted.
                LineStatusView view = (LineStatusView) target;
                if (view.getContext() != null) {
                    ((Activity) view.getContext()).runOnUiThread(new DispatchRunnable(this, 9));
                    break;
                }

                break;
            case 1:
                RefreshManager manager = (RefreshManager) target;
                // Both the reference and what it holds are checked before use. The listener must
                // also exist and allow an interstitial before anything is logged.
                if (manager.activityRef != null && manager.activityRef.get() != null) {
                    AdPermissionListener callbacks = manager.permissionListener;
                    if (callbacks != null && callbacks.canShowInterstitial()) {
                        String message = "onInterstitialFailed Timer Show ad";
                        AdLog.logDebug("h", message);
                        AdLog.logToRemote("h", message);
                        // A destroyed activity skips both the analytics event and the UI post. The
                        // manager's retryCount is reported as "count".
                        if (!((FragmentActivity) manager.activityRef.get()).isDestroyed()) {
                            Bundle bundle = new Bundle();
                            bundle.putLong("count", manager.retryCount);
                            bundle.putString("type", "blended");
                            Analytics.logEvent(bundle, "Ads_Interstitial_Refresh_Retry");
                            ((FragmentActivity) manager.activityRef.get()).runOnUiThread(new MultiTaskRunnable(this, 10));
                        }
                    }
                }
                break;
            default:
                // Same checks and steps as kind 1, but using the scheduler's campaign callbacks,
                // the "x" tag, type "normal" and runnable mode 11.
                InterstitialRefreshScheduler scheduler = (InterstitialRefreshScheduler) target;
                if (scheduler.activityRef != null && scheduler.activityRef.get() != null) {
                    HomeActivityCallbacks callbacks = scheduler.campaign;
                    if (callbacks != null && callbacks.canShowInterstitial()) {
                        String message = "onInterstitialFailed Timer Show ad";
                        AdLog.logDebug("x", message);
                        AdLog.logToRemote("x", message);
                        if (!((FragmentActivity) scheduler.activityRef.get()).isDestroyed()) {
                            Bundle bundle = new Bundle();
                            bundle.putLong("count", scheduler.retryCount);
                            bundle.putString("type", "normal");
                            Analytics.logEvent(bundle, "Ads_Interstitial_Refresh_Retry");
                            ((FragmentActivity) scheduler.activityRef.get()).runOnUiThread(new MultiTaskRunnable(this, 11));
                        }
                    }
                }
        }
    }
}
