/*
 * Decides what follows a remote upsell trigger once free-trial eligibility is known. The
 * free-trial dialog is built only when the user is eligible, the "known_free_trial" preference is
 * unset and SubscriptionManager holds no purchase; in all other cases
 * onSubscriptionScreenDismissed is called so the upsell flow moves on. The status and navigation
 * bar heights given here reach the dialog through its argument bundle.
 */
package com.melvovio.subscription.library;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import app.ui.UpsellManager;

public final class RemoteUpsellCallback implements FreeTrialCallback {

    public final FragmentActivity activity;
    public final UpsellManager subscriptionHelper;
    public final int navigationBarHeight;
    public final int statusBarHeight;
    public final boolean remoteUpsellFlag;

    public RemoteUpsellCallback(UpsellManager subscriptionHelper, FragmentActivity activity,
                                int statusBarHeight, int navigationBarHeight, boolean remoteUpsellFlag) {
        this.subscriptionHelper = subscriptionHelper;
        this.activity = activity;
        this.statusBarHeight = statusBarHeight;
        this.navigationBarHeight = navigationBarHeight;
        this.remoteUpsellFlag = remoteUpsellFlag;
    }

    @Override
    public final void onFreeTrialCheck(final boolean allowed) {
        Logger.debug("Q", "showFreeTrialIfAllowedAfterRemoteUpsellTrigger allowed [" + allowed + "]");
        if (allowed) {
            FragmentActivity activity = this.activity;
            if (!activity.getSharedPreferences("subprefs", 0).getBoolean("known_free_trial", false)
                    && !SubscriptionManager.getInstance().hasAnyPurchase()) {
                // With the upsell enabled but billing disabled, the dialog is skipped even for a
                // first-time user, and the flow is told the screen was dismissed.
                if (SubscriptionManager.isSubscriptionUpsellEnabled() && !SubscriptionManager.isBillingEnabled) {
                    UpsellManager.getInstance().onSubscriptionScreenDismissed();
                } else {
                    Logger.debug("Q", "showFreeTrialIfAllowedAfterRemoteUpsellTrigger user hasn't had a free trial before, show the free trial screen");
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("fromOnboarding", false);
                    bundle.putBoolean("offerFreeTrial", true);
                    bundle.putBoolean("fromRemoteUpsell", true);
                    bundle.putInt("statusBarHeight", statusBarHeight);
                    bundle.putInt("navigationBarHeight", navigationBarHeight);
                    // Sets the shared static before the dialog is created. UpsellScreenFragment
                    // reads it in onViewCreated to decide whether to add its footer inset
                    // listener.
                    SubscriptionHelper.restoreInProgress = remoteUpsellFlag;
                    DialogFragment freeTrialDialogFragment = SubscriptionDialogFragment.newInstance(bundle);
                    // If the activity is not resumed, the dialog is dropped and no dismissal
                    // callback is sent.
                    if (activity.getLifecycle().getCurrentState().compareTo(Lifecycle.State.RESUMED) >= 0) {
                        freeTrialDialogFragment.show(activity.getSupportFragmentManager(), "t");
                    }
                }
            } else {
                Logger.debug("Q", "showFreeTrialIfAllowedAfterRemoteUpsellTrigger user has had a free trial before, skip the free trial screen");
                UpsellManager.getInstance().onSubscriptionScreenDismissed();
            }
        } else {
            Logger.debug("Q", "showFreeTrialIfAllowedAfterRemoteUpsellTrigger user is not eligible for a free trial, skip the screen");
            UpsellManager.getInstance().onSubscriptionScreenDismissed();
        }
    }
}
