/*
 * Connects SKU lookup and card refresh to a SubscriptionFragment2. onResult forwards the SKU lists
 * from a binding to SubscriptionManager with the fragment as callback. onChanged ignores the value
 * it receives and redraws every product card and the action buttons from the fragment's own state.
 */
package com.melvovio.subscription.library;

import java.util.ArrayList;

import app.ui.compat.ActivitySearchBinding;

public final class InventoryObserver implements androidx.lifecycle.Observer, PurchaseCallback {
    public final SubscriptionFragment2 owner;

    public InventoryObserver(SubscriptionFragment2 owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(ActivitySearchBinding skuLists) {
        this.owner.getClass();
        Logger.debug("Q".concat(""), "queryInventory onSkusAvailable [" + skuLists + "]");
        // Both lists are passed on as they are, subscriptions first and in-app items second.
        SubscriptionManager.getInstance().queryAvailableSubscriptions(this.owner, (ArrayList) skuLists.subscriptionSkus, (ArrayList) skuLists.inAppSkus);
    }

    @Override  // androidx.lifecycle.Observer
    public void onChanged(Object selected) {
        int gone = 8;
        SubscriptionFragment2 fragment = this.owner;
        fragment.getClass();
        try {
            Logger.debug("Q".concat(""), "refreshButtons");
            // Cards with product details are populated against the current selection; cards
            // without details are hidden (8 is View.GONE).
            for (PurchaseCardPopulator product : fragment.products) {
                if (product != null) {
                    if (product.productDetails != null) {
                        Logger.debug("Q".concat(""), "refreshButtons valid sku, populate");
                        product.populatePurchaseScreen((PurchaseCardPopulator) fragment.selectedSku.getValue());
                    } else {
                        Logger.debug("Q".concat(""), "refreshButtons invalid sku, populate");
                        if (product.itemView != null) {
                            product.itemView.setVisibility(gone);
                        }
                    }
                }
            }

            if (fragment.hasLoadedSkus()) {
                Logger.debug("Q".concat(""), "upgradeButton visible");
                fragment.progressBar.setVisibility(gone);
                fragment.subscribeButton.setVisibility(0);
                fragment.subscribeButton.setText(2131952692);
                // The condition reduces to "not both welcomeFlow and upsell enabled": the
                // secondary button stays only when the welcome flow runs with upsell enabled, and
                // is hidden in the other three cases.
                if (!fragment.welcomeFlow && SubscriptionManager.isSubscriptionUpsellEnabled() || !SubscriptionManager.isSubscriptionUpsellEnabled()) {
                    fragment.secondaryButton.setVisibility(8);
                }
                return;
            }

            Logger.debug("Q".concat(""), "upgradeButton gone, invalid subs");
            fragment.subscribeButton.setVisibility(8);
            if (!fragment.welcomeFlow && SubscriptionManager.isSubscriptionUpsellEnabled() || !SubscriptionManager.isSubscriptionUpsellEnabled()) {
                fragment.secondaryButton.setVisibility(8);
            }
        }
        catch(Exception e) {
            // Any failure while refreshing hides the subscribe button, but only when it has been
            // bound.
            e.printStackTrace();
            if (fragment.subscribeButton != null) {
                fragment.subscribeButton.setVisibility(gone);
                if (!fragment.welcomeFlow && SubscriptionManager.isSubscriptionUpsellEnabled() || !SubscriptionManager.isSubscriptionUpsellEnabled()) {
                    fragment.secondaryButton.setVisibility(8);
                }
            }
        }
    }
}
