/*
 * Free-trial eligibility callback whose mode, set by whoever starts the check, decides what the
 * onboarding fragment does with the answer. DeferredAction uses modes 1 and 3, and
 * OnboardingClickListener uses mode 2. Mode 3, and any mode other than 1 or 2, takes the default
 * branch, which only sets view visibility and does not navigate. Used as an Observer, onChanged
 * ignores both mode and the value it receives.
 */
package app.listeners;

import app.ui.UpsellManager;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;

import com.melvovio.subscription.library.FreeTrialCallback;

import uk.co.teldera.isubway.utils.AppUtils;

/**
 * Receives the free-trial eligibility result and updates the onboarding
 * fragment accordingly; as an observer it re-applies the fragment's inset
 * margins
 */
public final class TrialEligibilityCallback implements Observer, FreeTrialCallback {
    /**
     * Only 1 and 2 have their own branches; the constructor accepts any int.
     */
    public final int mode;
    public final PrivacyOnboardingFragment host;

    public TrialEligibilityCallback(PrivacyOnboardingFragment privacyOnboardingFragment, int i) {
        this.mode = i;
        this.host = privacyOnboardingFragment;
    }

    @Override
    public void onFreeTrialCheck(boolean b) {
        PrivacyOnboardingFragment privacyOnboardingFragment = this.host;
        switch (this.mode) {
            // Eligible users open the subscription screen tagged OnBoard_Free; ineligible users
            // are recorded as having had a free trial, and the onboarding is dismissed.
            case 1: {
                AppUtils.logDebug("k", "canUserHaveFreeTrail allowed [" + b + "]");
                if (b) {
                    privacyOnboardingFragment.openSubscriptions("OnBoard_Free");
                    return;
                }
                UpsellManager instance = UpsellManager.getInstance();
                Context context = privacyOnboardingFragment.getContext();
                UpsellManager.saveUserHasHadFreeTrial(context);
                AppUtils.logDebug("k", "canUserHaveFreeTrail user is not eligible for a free trial, open app");
                privacyOnboardingFragment.dismissOnboarding();
                return;
            }
            case 2:
                AppUtils.logDebug("k", "canUserHaveFreeTrail allowed [" + b + "]");
                // Outcome by eligible and isOfferFreeTrialAfterOnboarding: true and true opens
                // OnBoard_Free; true and false opens OnBoard; false and true dismisses; false and
                // false opens OnBoard. Ineligible users are also recorded as having had a trial.
                if (b) {
                    if (com.melvovio.subscription.library.SubscriptionManager.isOfferFreeTrialAfterOnboarding()) {
                        privacyOnboardingFragment.openSubscriptions("OnBoard_Free");
                        return;
                    } else {
                        privacyOnboardingFragment.openSubscriptions("OnBoard");
                        return;
                    }
                } else {
                    UpsellManager instance = UpsellManager.getInstance();
                    Context context = privacyOnboardingFragment.getContext();
                    UpsellManager.saveUserHasHadFreeTrial(context);
                    AppUtils.logDebug("k", "canUserHaveFreeTrail user is not eligible for a free trial, open app");
                    if (com.melvovio.subscription.library.SubscriptionManager.isOfferFreeTrialAfterOnboarding()) {
                        privacyOnboardingFragment.dismissOnboarding();
                    } else {
                        privacyOnboardingFragment.openSubscriptions("OnBoard");
                    }
                    return;
                }
            default:
                AppUtils.logDebug("k", "canUserHaveFreeTrail allowed [" + b + "]");
                if (b) {
                    // completed holds the eligibility result, which the upsell check below reads.
                    privacyOnboardingFragment.completed = true;
                } else {
                    UpsellManager instance = UpsellManager.getInstance();
                    FragmentActivity activity = privacyOnboardingFragment.getActivity();
                    UpsellManager.saveUserHasHadFreeTrial(activity);
                    privacyOnboardingFragment.completed = false;
                }
                // With the upsell enabled, the upsell card replaces the actions layout; if the
                // free trial is also offered after onboarding but the user is not eligible, only
                // the subscribe card stays visible. Without the upsell, the actions, the three
                // texts and both option cards are shown.
                if (com.melvovio.subscription.library.SubscriptionManager.isSubscriptionUpsellEnabled()) {
                    privacyOnboardingFragment.upsellCard.setVisibility(0);
                    privacyOnboardingFragment.actionsLayout.setVisibility(8);
                    com.melvovio.subscription.library.SubscriptionManager.getInstance();
                    if (com.melvovio.subscription.library.SubscriptionManager.isOfferFreeTrialAfterOnboarding() && !privacyOnboardingFragment.completed) {
                        privacyOnboardingFragment.subtitleView.setVisibility(8);
                        privacyOnboardingFragment.hintView.setVisibility(8);
                        privacyOnboardingFragment.messageView.setVisibility(8);
                        privacyOnboardingFragment.upsellCard.setVisibility(8);
                        privacyOnboardingFragment.subscribeCard.setVisibility(0);
                    }
                } else {
                    privacyOnboardingFragment.actionsLayout.setVisibility(0);
                    privacyOnboardingFragment.upsellCard.setVisibility(8);
                    privacyOnboardingFragment.subtitleView.setVisibility(0);
                    privacyOnboardingFragment.hintView.setVisibility(0);
                    privacyOnboardingFragment.messageView.setVisibility(0);
                    privacyOnboardingFragment.primaryCard.setVisibility(0);
                    privacyOnboardingFragment.secondaryCard.setVisibility(0);
                }
                // Every path through this branch ends by hiding the progress bar and showing the
                // options layout.
                privacyOnboardingFragment.progressBar.setVisibility(8);
                privacyOnboardingFragment.optionsLayout.setVisibility(0);
                return;
        }
    }

    @Override
    public void onChanged(Object result) {
        // Recomputes the fragment's inset margins whatever the observed value is.
        this.host.applyInsetMargins();
    }
}
