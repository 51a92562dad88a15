package com.melvovio.subscription.library;

import app.ui.compat.ActivitySearchBinding;

import androidx.lifecycle.Observer;

import android.view.View;

import java.util.ArrayList;

/**
 * Passes inventory query results and purchase-option selection changes on to the subscription
 * fragment.
 */
public final class SubscriptionObserver implements Observer, PurchaseCallback {

   public final SubscriptionFragment view;

   public SubscriptionObserver(SubscriptionFragment view) {
      this.view = view;
   }

   @Override
   public final void onResult(ActivitySearchBinding skus) {
      SubscriptionLogger.log("B", "queryInventory onSkusAvailable [" + skus + "]");
      SubscriptionManager.getInstance().updateSkus(view, (ArrayList) skus.skuDetails, (ArrayList) skus.purchases);
   }

   // Called with the newly selected purchase option; refreshes the purchase and upgrade buttons.
   @Override
   public final void onChanged(Object selected) {
      // This cast sits outside the try block, so a wrong argument type throws to the caller.
      PurchaseOptionPopulator selectedOption = (PurchaseOptionPopulator) selected;
      try {
         SubscriptionLogger.log("B", "refreshButtons");
         // Null entries are skipped. Options without a sku have their button hidden rather than
         // populated.
         for (PurchaseOptionPopulator option : view.purchaseOptions) {
            if (option != null) {
               if (option.sku != null) {
                  SubscriptionLogger.log("B", "refreshButtons valid sku, populate");
                  option.populate((PurchaseOptionPopulator) view.selectedOption.getValue(), view.rootView.getContext());
               } else {
                  SubscriptionLogger.log("B", "refreshButtons invalid sku, populate");
                  View buttonView = option.buttonView;
                  if (buttonView != null) {
                     buttonView.setVisibility(View.GONE);
                  }
               }
            }
         }
         // An existing valid subscription swaps the purchase layout for the upgrade button.
         if (view.hasValidSubscriptions()) {
            SubscriptionLogger.log("B", "upgradeButton visible");
            view.purchaseLayout.setVisibility(View.GONE);
            view.upgradeButton.setVisibility(View.VISIBLE);
            view.upgradeButton.setText(2131952692);
         } else {
            SubscriptionLogger.log("B", "upgradeButton gone, invalid subs");
            view.upgradeButton.setVisibility(View.GONE);
         }
      } catch (Exception e) {
         e.printStackTrace();
         // After any refresh failure the upgrade button is hidden rather than left in a
         // half-updated state.
         View upgradeButton = view.upgradeButton;
         if (upgradeButton != null) {
            upgradeButton.setVisibility(View.GONE);
         }
      }
   }

}
