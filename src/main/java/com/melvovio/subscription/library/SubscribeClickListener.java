/*
 * Click handler for a FreeTrialScreen in which mode selects the action: 0 starts the trial
 * purchase for the screen's trialProduct, and any other value completes the free trial.
 */
package com.melvovio.subscription.library;

import android.os.Bundle;
import android.view.View;

public final class SubscribeClickListener implements View.OnClickListener {
    public final int mode;
    public final FreeTrialScreen owner;

    public SubscribeClickListener(FreeTrialScreen screen, int i) {
        this.mode = i;
        this.owner = screen;
    }

    @Override
    public final void onClick(View view) {
        FreeTrialScreen screen = this.owner;
        switch (this.mode) {
            case 0:
                if (view != null) {
                    // The guard is checked and then told about this click before any work, so taps
                    // it rejects do nothing.
                    if (screen.visibilityGuard.isClickAllowed()) {
                        screen.visibilityGuard.registerClick();

                        if (screen.trialProduct != null) {
                            Bundle params = new Bundle();
                            params.putString("product_id", screen.trialProduct.productId);
                            params.putString("base_plan_id", screen.trialProduct.basePlanId);
                            params.putString("offer_id", screen.trialProduct.offerId);
                            // The analytics event is sent whenever a trial product exists, even
                            // when the overlay below is skipped for lack of a host activity.
                            SubscriptionHelper.sendAnalytic(params, "Welcome_Privacy_Free_Trial");

                            if (screen.host != null && screen.host.getActivity() != null && screen.trialProduct != null) {
                                SubscriptionHelper.vibrateShort(view.getContext());
                                Logger.debug("N", "startSubscriptionFlow [" + screen.trialProduct.productId + "] ");
                                // Hands the product details and offer token to the callback, which
                                // shows the purchase overlay over the host's activity.
                                screen.callback.showOverlay(screen.host.getActivity(), screen.trialProduct.productDetails, screen.trialProduct.offerToken);
                            }
                        }
                    }
                }

                break;
            default:
                screen.completeFreeTrial();
                break;
        }
    }
}
