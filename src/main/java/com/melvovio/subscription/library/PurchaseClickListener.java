/*
 * Click listener for FreeTrialButtons. Action 0 starts the free-trial purchase and any other
 * action calls dismissWithTrial. The trial path is gated by clickGate: a click that isClickAllowed
 * rejects does nothing, and an accepted click is registered before anything else runs.
 */
package com.melvovio.subscription.library;

import android.os.Bundle;
import android.view.View;

public final class PurchaseClickListener implements View.OnClickListener {

    public final int action;
    public final FreeTrialButtons owner;

    public PurchaseClickListener(FreeTrialButtons fragment, int action) {

        this.action = action;
        owner = fragment;
    }

    @Override
    public final void onClick(View v) {
        final FreeTrialButtons fragment = owner;
        switch (action) {
            case 0:
                if (fragment.clickGate.isClickAllowed()) {

                    fragment.clickGate.registerClick();

                    Bundle params = new Bundle();

                    params.putString("product_id", fragment.currentOffer.productId);
                    params.putString("base_plan_id", fragment.currentOffer.basePlanId);
                    params.putString("offer_id", fragment.currentOffer.offerId);
                    // The analytics event is sent even when the overlay below is not shown.
                    SubscriptionHelper.sendAnalytic(params, "Welcome_Privacy_Free_Trial");

                    // The overlay opens only when the host fragment has an activity.
                    if (fragment.hostFragment != null && fragment.hostFragment.getActivity() != null && fragment.currentOffer != null) {
                        SubscriptionHelper.vibrateShort(v.getContext());

                        Logger.debug("h", "startSubscriptionFlow [" + fragment.currentOffer.productId + "] ");

                        // Hands the offer's product details and offer token to the callbacks,
                        // which show the purchase overlay.
                        fragment.callbacks.showOverlay(
                                fragment.hostFragment.getActivity(),
                                fragment.currentOffer.productDetails,
                                fragment.currentOffer.offerToken
                        );
                    }
                }
                break;
            default:
                fragment.dismissWithTrial();
                break;
        }
    }
}
