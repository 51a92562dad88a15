/*
 * Click handler for the free-trial screen's buttons; the action code given at construction picks
 * its behaviour. Action 0 buys the host's current offer. Once the click gate allows it, the
 * handler records the click and sends an analytic event with the offer's product, base-plan and
 * offer IDs. It then opens the purchase overlay with the offer's product details and offer token.
 * Any other action dismisses the host without a trial.
 */
package com.melvovio.subscription.library;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

public final class FreeTrialClickListener implements View.OnClickListener {
    public final FreeTrialButtons host;
    public final int action;

    public FreeTrialClickListener(FreeTrialButtons host, int action) {
        this.action = action;
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        FreeTrialButtons host = this.host;
        switch (action) {
            case 0:
                // The click is registered only after the check passes, so a rejected tap leaves
                // the gate unchanged.
                if (host.clickGate.isClickAllowed()) {
                    host.clickGate.registerClick();
                    Bundle bundle = new Bundle();
                    bundle.putString("product_id", host.currentOffer.productId);
                    bundle.putString("base_plan_id", host.currentOffer.basePlanId);
                    bundle.putString("offer_id", host.currentOffer.offerId);
                    SubscriptionHelper.sendAnalytic(bundle, "Welcome_Privacy_Free_Trial");

                    // The overlay needs an activity, so nothing opens while the host fragment is
                    // detached, even though the analytic event has already been sent.
                    if (host.hostFragment != null) {
                        FragmentActivity activity = host.hostFragment.getActivity();
                        if (activity != null) {
                            if (host.currentOffer != null) {
                                SubscriptionHelper.vibrateShort(view.getContext());
                                StringBuilder sb = new StringBuilder("startSubscriptionFlow [");
                                Logger.debug("h", sb.append(host.currentOffer.productId).append("] ").toString());
                                PurchaseOverlay mOverlayHandler = host.callbacks;
                                FragmentActivity activity2 = host.hostFragment.getActivity();
                                PurchaseCardPopulator skuDetails = host.currentOffer;
                                mOverlayHandler.showOverlay(activity2, skuDetails.productDetails, skuDetails.offerToken);
                            }
                        }
                    }
                }
                break;
            default:
                host.dismissWithoutTrial();
                break;
        }
    }
}
