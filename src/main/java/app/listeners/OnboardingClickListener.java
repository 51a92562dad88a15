/*
 * Click handler whose action, fixed at construction, picks one onboarding step; the eligibility
 * paths finish later, in TrialEligibilityCallback.
 */
package app.listeners;

import com.melvovio.subscription.library.SubscriptionManager;

import app.config.OnboardingConsent;
import app.remoteconfig.RemoteConfig;

import android.content.Context;
import android.view.View;

import uk.co.teldera.isubway.R;

/**
 * Handles taps on the onboarding fragment: dismisses it, checks free-trial
 * eligibility, or opens the subscription screen
 */
public final class OnboardingClickListener implements View.OnClickListener {
    public final int action;
    public final PrivacyOnboardingFragment host;

    public OnboardingClickListener(PrivacyOnboardingFragment privacyOnboardingFragment, int i) {
        this.action = i;
        this.host = privacyOnboardingFragment;
    }

    @Override
    public final void onClick(View view) {
        PrivacyOnboardingFragment privacyOnboardingFragment = this.host;
        switch (this.action) {
            case 0:
                privacyOnboardingFragment.dismissOnboarding();
                return;
            case 1:
                SubscriptionManager instance = SubscriptionManager.getInstance();
                // Mode 2 opens the free or standard subscription screen, or dismisses, depending
                // on eligibility and isOfferFreeTrialAfterOnboarding.
                TrialEligibilityCallback trialEligibilityCallback = new TrialEligibilityCallback(privacyOnboardingFragment, 2);
                SubscriptionManager.checkFreeTrialEligibility(trialEligibilityCallback);
                return;
            case 2:
                OnboardingConsent instance2 = OnboardingConsent.getInstance();
                Context activity = privacyOnboardingFragment.getActivity();
                // Mode 0 is MODE_PRIVATE; an absent has_been_sub key reads as false, so the
                // remote-config path is the default.
                if (activity.getSharedPreferences(activity.getString(R.string.PREFERENCE_ON_BOARDING_KEY), 0).getBoolean("has_been_sub", false)) {
                    privacyOnboardingFragment.dismissOnboarding();
                    return;
                } else {
                    // Waits for remote config, then DeferredAction's default branch runs the
                    // eligibility check with callback mode 1.
                    RemoteConfig.getInstance().runWhenReady(new DeferredAction(privacyOnboardingFragment, 2));
                    return;
                }
            default:
                // Any action other than 0, 1 or 2 opens subscriptions tagged OnBoard.
                privacyOnboardingFragment.openSubscriptions("OnBoard");
                return;
        }
    }
}
