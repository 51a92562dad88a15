/*
 * One click listener class serves several views of SubscriptionFragment, and action chooses the
 * behaviour. Action 0 starts a purchase for the clicked view, 1 closes the paywall through
 * UpsellController's active dialog, and 2, 3 and 4 handle the left, centre and right plan cards.
 * Any other value handles the bottom card. A plan-card click logs an analytics event whose name
 * depends on fromPrivacy. On the first click the card's plan becomes selectedPlan with a short
 * vibration, and a click on the card already selected starts the purchase.
 */
package com.melvovio.subscription.library;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.ui.UpsellManager;
import app.upsell.UpsellController;

public final class PlanClickListener implements android.view.View.OnClickListener {
    /**
     * Fixed at construction. Values other than 0 to 4, including negatives, fall to the
     * bottom-card branch.
     */
    public final int action;
    public final SubscriptionFragment owner;

    public PlanClickListener(SubscriptionFragment subscriptionFragment, int action) {
        this.action = action;
        this.owner = subscriptionFragment;
    }

    @Override
    public final void onClick(View v) {
        int i = this.action;
        SubscriptionFragment owner = this.owner;
        switch (i) {
            case 0:
                owner.onPurchaseClick(v);
                return;
            case 1:
                // Closes only when UpsellController has an active dialog. That dialog must
                // implement ScreenRefreshListener, or the cast below throws.
                if (((DialogFragment) UpsellController.instance.refreshListener) != null) {
                    // The seen state is saved to storage only when the host fragment is attached;
                    // it is marked on the controller's manager either way.
                    Fragment hostFragment = owner.hostFragment;
                    if (hostFragment != null && hostFragment.getContext() != null) {
                        UpsellManager.getInstance().saveUserSeenSubscriptionPages(owner.hostFragment.getContext());
                    }
                    owner.lifecycleHelper.release();
                    ((UpsellManager) UpsellController.instance.upsellManager).markSubscriptionPagesSeen();
                    ((ScreenRefreshListener) ((DialogFragment) UpsellController.instance.refreshListener)).refresh();
                }
                return;
            case 2:
                Bundle params = new Bundle();
                PurchaseOptionPopulator leftOffer = owner.leftPlan;
                // product_id carries the plan's subscriptionPeriod field, and the sku goes into
                // the event name instead. With fromPrivacy true and a sku of "monthly", the event
                // is "Welcome_Privacy_Subscribe_monthly".
                params.putString("product_id", leftOffer.subscriptionPeriod);
                params.putString("base_plan_id", leftOffer.basePlanId);
                if (owner.fromPrivacy) {
                    SubscriptionHelper.sendAnalytic(params, "Welcome_Privacy_Subscribe_" + leftOffer.sku);
                } else {
                    SubscriptionHelper.sendAnalytic(params, "Sub_PurchaseScreen_" + leftOffer.sku);
                }
                androidx.lifecycle.MutableLiveData leftSelection = owner.selectedPlan;
                // selectedPlan must already hold a plan before any card is clicked, because its
                // value is dereferenced for equals. A match means this is a second click on the
                // chosen card.
                if (((PurchaseOptionPopulator) leftSelection.getValue()).equals(leftOffer)) {
                    owner.onPurchaseClick(owner.leftCard);
                    return;
                }
                // First click on this card: select it instead of buying. setValue runs on the main
                // thread, where click events arrive.
                leftSelection.setValue(leftOffer);
                SubscriptionHelper.vibrateShort(owner.leftCard.getContext());
                return;
            // Same steps as the left card, for the centre plan and card.
            case 3:
                Bundle params2 = new Bundle();
                PurchaseOptionPopulator centreOffer = owner.centrePlan;
                params2.putString("product_id", centreOffer.subscriptionPeriod);
                params2.putString("base_plan_id", centreOffer.basePlanId);
                if (owner.fromPrivacy) {
                    SubscriptionHelper.sendAnalytic(params2, "Welcome_Privacy_Subscribe_" + centreOffer.sku);
                } else {
                    SubscriptionHelper.sendAnalytic(params2, "Sub_PurchaseScreen_" + centreOffer.sku);
                }
                androidx.lifecycle.MutableLiveData centreSelection = owner.selectedPlan;
                if (((PurchaseOptionPopulator) centreSelection.getValue()).equals(centreOffer)) {
                    owner.onPurchaseClick(owner.centreCard);
                    return;
                }
                centreSelection.setValue(centreOffer);
                SubscriptionHelper.vibrateShort(owner.centreCard.getContext());
                return;
            // Same steps again, for the right plan and card.
            case 4:
                Bundle params3 = new Bundle();
                PurchaseOptionPopulator rightOffer = owner.rightPlan;
                params3.putString("product_id", rightOffer.subscriptionPeriod);
                params3.putString("base_plan_id", rightOffer.basePlanId);
                if (owner.fromPrivacy) {
                    SubscriptionHelper.sendAnalytic(params3, "Welcome_Privacy_Subscribe_" + rightOffer.sku);
                } else {
                    SubscriptionHelper.sendAnalytic(params3, "Sub_PurchaseScreen_" + rightOffer.sku);
                }
                androidx.lifecycle.MutableLiveData rightSelection = owner.selectedPlan;
                if (((PurchaseOptionPopulator) rightSelection.getValue()).equals(rightOffer)) {
                    owner.onPurchaseClick(owner.rightCard);
                    return;
                }
                rightSelection.setValue(rightOffer);
                SubscriptionHelper.vibrateShort(owner.rightCard.getContext());
                return;
            // Catch-all branch for the bottom plan and card, using the same steps.
            default:
                Bundle params4 = new Bundle();
                PurchaseOptionPopulator bottomOffer = owner.bottomPlan;
                params4.putString("product_id", bottomOffer.subscriptionPeriod);
                params4.putString("base_plan_id", bottomOffer.basePlanId);
                if (owner.fromPrivacy) {
                    SubscriptionHelper.sendAnalytic(params4, "Welcome_Privacy_Subscribe_" + bottomOffer.sku);
                } else {
                    SubscriptionHelper.sendAnalytic(params4, "Sub_PurchaseScreen_" + bottomOffer.sku);
                }
                androidx.lifecycle.MutableLiveData bottomSelection = owner.selectedPlan;
                if (((PurchaseOptionPopulator) bottomSelection.getValue()).equals(bottomOffer)) {
                    owner.onPurchaseClick(owner.bottomCard);
                    return;
                }
                bottomSelection.setValue(bottomOffer);
                SubscriptionHelper.vibrateShort(owner.bottomCard.getContext());
                return;
        }
    }
}
