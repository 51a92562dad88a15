/*
 * Handles both eligibility results, free trial and offers, in the same way. When allowed, it
 * builds the offers dialog from the stored arguments and shows it on the activity. Otherwise it
 * logs and opens the regular subscriptions screen. Because it implements both callbacks, one
 * object can be passed to checkFreeTrialEligibility or checkOffersEligibility.
 */
package com.melvovio.subscription.library;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import app.ui.UpsellManager;

public final class OffersUpsellCallback implements FreeTrialCallback, OffersCallback {

    public final FragmentActivity activity;
    public final UpsellManager subscriptionHelper;
    public final Bundle args;

    public OffersUpsellCallback(UpsellManager subscriptionHelper, Bundle args,
                                FragmentActivity activity) {
        this.subscriptionHelper = subscriptionHelper;
        this.args = args;
        this.activity = activity;
    }

    @Override
    public void onFreeTrialCheck(final boolean allowed) {
        Logger.debug("Q", "showOffersUpsell allowed [" + allowed + "]");
        FragmentActivity activity = this.activity;
        if (allowed) {
            DialogFragment offersDialogFragment = BaseSubscriptionFragment.newInstance(this.args);
            // RESUMED is the highest lifecycle state, so compareTo >= 0 means exactly RESUMED.
            // Showing a fragment after the state is saved throws, so a late result is dropped with
            // no fallback.
            if (activity != null && activity.getLifecycle().getCurrentState().compareTo(Lifecycle.State.RESUMED) >= 0) {
                offersDialogFragment.show(activity.getSupportFragmentManager(), "w");
            }
        } else {
            Logger.debug("Q", "showOffersUpsell user is not eligible for the offer, show subscriptions instead");
            UpsellManager.showSubscriptions(activity);
        }
    }

    @Override
    public void onOffersCheck(boolean allowed) {
        Logger.debug("Q", "showOffersUpsell allowed [" + allowed + "]");
        FragmentActivity activity = this.activity;
        if (allowed) {
            DialogFragment offersDialogFragment = BaseSubscriptionFragment.newInstance(this.args);
            if (activity != null && activity.getLifecycle().getCurrentState().compareTo(Lifecycle.State.RESUMED) >= 0) {
                offersDialogFragment.show(activity.getSupportFragmentManager(), "w");
            }
        } else {
            Logger.debug("Q", "showOffersUpsell user is not eligible for the offer, show subscriptions instead");
            UpsellManager.showSubscriptions(activity);
        }
    }
}
