/*
 * Dispatches clicks for a SubscriptionFragment2 by the index given at construction. Index 0
 * subscribes, 1 marks the subscription pages as seen and refreshes the screen, and 2, 3 and any
 * other value act on the left, center and right product cards.
 */
package com.melvovio.subscription.library;

import android.os.Bundle;
import android.view.View;

import app.ui.UpsellManager;
import app.upsell.UpsellController;

public final class SubscriptionClickListener implements View.OnClickListener {
    public final int index;
    public final SubscriptionFragment2 owner;

    public SubscriptionClickListener(SubscriptionFragment2 owner, int index) {
        this.index = index;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        int open = this.index;
        SubscriptionFragment2 ss = this.owner;
        switch (open) {
            case 0:
                ss.onSubscribeClicked(view);
                return;
            // Nothing happens unless a refresh listener is registered; the saved flag for the
            // fragment's context is written only when that context exists, while the click is
            // registered and the refresh runs either way.
            case 1:
                ss.getClass();
                if (UpsellController.instance.refreshListener != null) {
                    if (ss.fragment != null && ss.fragment.getContext() != null) {
                        UpsellManager.getInstance().getClass();
                        UpsellManager.saveUserSeenSubscriptionPages(ss.fragment.getContext());
                    }
                    ss.clickGuard.registerClick();
                    ((UpsellManager)UpsellController.instance.upsellManager).markSubscriptionPagesSeen();
                    ((ScreenRefreshListener)UpsellController.instance.refreshListener).refresh();
                }
                return;
            case 2:
                ss.getClass();
                Bundle leftBundle = new Bundle();
                PurchaseCardPopulator left = ss.leftProduct;
                leftBundle.putString("product_id", left.productId);
                leftBundle.putString("base_plan_id", left.basePlanId);
                // The event name is the offer label added to a prefix chosen by welcomeFlow, for
                // example Welcome_Privacy_Subscribe_X in the welcome flow and Sub_PurchaseScreen_X
                // otherwise.
                if(ss.welcomeFlow) {
                    SubscriptionHelper.sendAnalytic(leftBundle, "Welcome_Privacy_Subscribe_" + left.offerLabel);
                }else SubscriptionHelper.sendAnalytic(leftBundle, "Sub_PurchaseScreen_" + left.offerLabel);
                // A first tap on a card selects it and vibrates; a tap on the card that is already
                // selected starts the subscription. selectedSku must hold a value here.
                if(ss.selectedSku.getValue().equals(left)){
                    ss.onSubscribeClicked(ss.leftCard);
                } else {
                    ss.selectedSku.setValue(left);
                    SubscriptionHelper.vibrateShort(ss.leftCard.getContext());
                }
                return;
            case 3:
                ss.getClass();
                Bundle centerBundle = new Bundle();
                PurchaseCardPopulator center = ss.centerProduct;
                centerBundle.putString("product_id", center.productId);
                centerBundle.putString("base_plan_id", center.basePlanId);
                if(ss.welcomeFlow) {
                    SubscriptionHelper.sendAnalytic(centerBundle, "Welcome_Privacy_Subscribe_" + center.offerLabel);
                }else SubscriptionHelper.sendAnalytic(centerBundle, "Sub_PurchaseScreen_" + center.offerLabel);
                if(ss.selectedSku.getValue().equals(center)){
                    ss.onSubscribeClicked(ss.centerCard);
                } else {
                    ss.selectedSku.setValue(center);
                    SubscriptionHelper.vibrateShort(ss.centerCard.getContext());
                }
                return;
            // Every index above 3, not just 4, lands on the right card.
            default:
                ss.getClass();
                Bundle rightBundle = new Bundle();
                PurchaseCardPopulator right = ss.rightProduct;
                rightBundle.putString("product_id", right.productId);
                rightBundle.putString("base_plan_id", right.basePlanId);
                if(ss.welcomeFlow) {
                    SubscriptionHelper.sendAnalytic(rightBundle, "Welcome_Privacy_Subscribe_" + right.offerLabel);
                }else SubscriptionHelper.sendAnalytic(rightBundle, "Sub_PurchaseScreen_" + right.offerLabel);
                if(ss.selectedSku.getValue().equals(right)){
                    ss.onSubscribeClicked(ss.rightCard);
                } else {
                    ss.selectedSku.setValue(right);
                    SubscriptionHelper.vibrateShort(ss.rightCard.getContext());
                }
        }
    }
}
