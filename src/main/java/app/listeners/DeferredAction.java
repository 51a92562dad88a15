/*
 * Runnable that performs one of three deferred steps on the privacy onboarding fragment, chosen by
 * action. Action 0 binds the continue and subscribe cards in an order set by remote config; action
 * 1 chooses between the subscribe-only layout and a free-trial check; any other action starts a
 * free-trial check whose answer goes to TrialEligibilityCallback mode 1. Actions 0 and 1 do
 * nothing while the fragment has no context.
 */
package app.listeners;

import com.melvovio.subscription.library.BillingHandler;
import com.melvovio.subscription.library.SubscriptionManager;

import app.remoteconfig.RemoteConfig;

public final class DeferredAction implements Runnable {
    /**
     * Any value other than 0 or 1 takes the default branch; OnboardingClickListener posts 2
     * through RemoteConfig.runWhenReady.
     */
    public final int action;
    public final PrivacyOnboardingFragment host;

    public DeferredAction(PrivacyOnboardingFragment privacyOnboardingFragment, int i) {
        this.action = i;
        this.host = privacyOnboardingFragment;
    }

    @Override
    public final void run() {
        PrivacyOnboardingFragment privacyOnboardingFragment = this.host;
        switch (this.action) {
            case 0:
                if (privacyOnboardingFragment.getContext() != null) {
                    // When welcome_privacy_free_on_right is true, continue goes on the secondary
                    // card and subscribe on the primary; when it is false they swap, so both cards
                    // are bound in either case.
                    if (RemoteConfig.getInstance().config.getBoolean("welcome_privacy_free_on_right")) {
                        privacyOnboardingFragment.bindContinueCard(privacyOnboardingFragment.secondaryCard, privacyOnboardingFragment.descriptionView, privacyOnboardingFragment.secondIcon);
                        privacyOnboardingFragment.bindSubscribeCard(privacyOnboardingFragment.primaryCard, privacyOnboardingFragment.titleView, privacyOnboardingFragment.firstIcon);
                        return;
                    } else {
                        privacyOnboardingFragment.bindContinueCard(privacyOnboardingFragment.primaryCard, privacyOnboardingFragment.titleView, privacyOnboardingFragment.firstIcon);
                        privacyOnboardingFragment.bindSubscribeCard(privacyOnboardingFragment.secondaryCard, privacyOnboardingFragment.descriptionView, privacyOnboardingFragment.secondIcon);
                        return;
                    }
                } else {
                    return;
                }
            case 1:
                if (privacyOnboardingFragment.getContext() != null) {
                    // Users who already have a purchase, or whose billing is not yet STATE_READY,
                    // skip the eligibility check and see only the subscribe card and the options
                    // layout (0 is VISIBLE, 8 is GONE).
                    if (SubscriptionManager.getInstance().hasAnyPurchase() || SubscriptionManager.getInstance().state != BillingHandler.InitialisationState.STATE_READY) {
                        privacyOnboardingFragment.subscribeCard.setVisibility(0);
                        privacyOnboardingFragment.subtitleView.setVisibility(8);
                        privacyOnboardingFragment.hintView.setVisibility(8);
                        privacyOnboardingFragment.messageView.setVisibility(8);
                        privacyOnboardingFragment.primaryCard.setVisibility(8);
                        privacyOnboardingFragment.secondaryCard.setVisibility(8);
                        privacyOnboardingFragment.upsellCard.setVisibility(8);
                        privacyOnboardingFragment.progressBar.setVisibility(8);
                        privacyOnboardingFragment.optionsLayout.setVisibility(0);
                        return;
                    }
                    privacyOnboardingFragment.subscribeCard.setVisibility(8);
                    SubscriptionManager instance = SubscriptionManager.getInstance();
                    // Mode 3 reaches the callback's default branch, which sets card visibility
                    // from the eligibility result instead of navigating.
                    TrialEligibilityCallback trialEligibilityCallback = new TrialEligibilityCallback(privacyOnboardingFragment, 3);
                    SubscriptionManager.checkFreeTrialEligibility(trialEligibilityCallback);
                    return;
                }
                return;
            default:
                // Unlike actions 0 and 1, this branch runs without checking getContext first.
                SubscriptionManager instance2 = SubscriptionManager.getInstance();
                TrialEligibilityCallback trialEligibilityCallback2 = new TrialEligibilityCallback(privacyOnboardingFragment, 1);
                SubscriptionManager.checkFreeTrialEligibility(trialEligibilityCallback2);
                return;
        }
    }
}
