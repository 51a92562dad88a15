/*
 * Runs one piece of HomeActivity work per instance, selected by the mode given at construction;
 * callers post a new UiTask with the mode they need. Most cases act directly on the activity's
 * fields and helpers. Some first check that the activity or its drawer still exists, because the
 * task can run after the screen has been destroyed.
 */
package app.ui;

import com.google.firebase.inappmessaging.FirebaseInAppMessaging;

import app.config.OnboardingConsent;
import app.consent.InterstitialRefreshScheduler;
import app.remoteconfig.RemoteConfig;
import uk.co.teldera.isubway.R;
import uk.co.teldera.isubway.ui.HomeActivity;
import uk.co.teldera.isubway.utils.AppUtils;

/**
 * Work that the home screen posts to the main thread, chosen by mode:
 * 0 starts the interstitial refresh timer and 4 checks the blended refresh state (both once remote
 * config is ready); 1 closes the screen after a plan-route intent with unusable co-ordinates;
 * 2 shows the free-trial upsell of a notification or deep link; 3 and 14 rebuild the drawer
 * (its rows and order come from remote config: 14 runs when it is ready, 3 four seconds after
 * creation in any case); 5 tries the consent form again; 8 and 9 let a waiting in-app message
 * show (after billing set-up and after an interstitial); 10 continues once the ads are ready;
 * 12 marks the map in the drawer again after the subscription screen closed; 13 starts onboarding
 * when the user has not yet seen it, and otherwise the consent check.
 */
public final class UiTask implements Runnable {
    public final HomeActivity activity;
    public final int mode;

    public UiTask(HomeActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void run() {
        HomeActivity activity = this.activity;
        switch (mode) {
            case 0: {
                InterstitialRefreshScheduler refresher = activity.getInterstitialRefresher();
                // A remote backoff replaces the scheduler's own; 0 (unset) keeps it.
                long backoff = RemoteConfig.getInstance().config.getLong("ad_interstitial_backoff_seconds");
                if (backoff > 0) {
                    refresher.backoffSeconds = backoff;
                }
                // Starts from the possibly replaced value, so a remote backoff of 600 starts the
                // timer at 600 seconds.
                refresher.startTimerToNextRefresh(refresher.backoffSeconds);
                return;
            }
            case 1:
                // Logs before finishing, then finish closes HomeActivity itself.
                AppUtils.logError("HomeActivity", "plan route intent with invalid co-ordinates");
                activity.finish();
                return;
            case 2:
                // Uses the free-trial path with isYearly set and IAM as the sku name.
                UpsellManager.getInstance().showSubscriptionUpsellFromOnboarding(activity, true, true, "IAM");
                return;
            case 4:
                activity.getBlendedRefresher().checkRefreshState();
                return;
            case 5:
                // The waiting flag is cleared before setupAdvertising is called again.
                activity.waitingForConsentForm = false;
                activity.setupAdvertising();
                return;
            case 8:
            case 9:
                // Both modes fire the same app_launch trigger.
                FirebaseInAppMessaging.getInstance().triggerEvent("app_launch");
                return;
            case 10:
                activity.onPostConsent();
                return;
            case 12:
                // The drawer may not exist yet; the map item is selected either way.
                if (activity.mxDrawerLayout != null) {
                    activity.mxDrawerLayout.refreshMenu();
                }
                activity.selectMenuItem(R.id.drawer_map);
                return;
            case 13:
                // Does nothing once the activity is destroyed or while onboarding is already on
                // screen, so a late or repeated post cannot start it twice.
                if (activity.isDestroyed() || OnboardingConsent.isCurrentlyDisplaying()) {
                    return;
                }
                if (!OnboardingConsent.checkConsentSeen(activity)) {
                    OnboardingConsent.startOnboarding(activity, false);
                } else {
                    // Keeps the result of checkConsentAndAds in consentFlowStarted.
                    activity.consentFlowStarted = activity.checkConsentAndAds();
                }
                return;
            case 3:
            case 14:
            // Unlisted modes such as 6, 7 and 11 fall through to here and rebuild the drawer as
            // well.
            default:
                // Skipped when the activity is destroyed or the drawer is missing, since the
                // four-second post can outlive the screen.
                if (!activity.isDestroyed() && activity.mxDrawerLayout != null) {
                    activity.mxDrawerLayout.refreshMenu();
                }
        }
    }
}
