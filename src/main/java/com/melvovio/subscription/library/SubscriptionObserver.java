/*
 * Connects a SubscriptionFragment to its purchase data. As a PurchaseCallback, it passes the
 * subscription and in-app SKU lists it receives to SubscriptionManager, which queries the
 * available subscriptions for that fragment. As a LiveData Observer, it redraws each plan's
 * purchase option and the continue button whenever the observed selection changes. Its only state
 * is the fragment reference given to the constructor.
 */
package com.melvovio.subscription.library;

import app.ui.compat.ActivitySearchBinding;

import androidx.lifecycle.Observer;

import android.view.View;

import java.util.ArrayList;

public final class SubscriptionObserver implements Observer, PurchaseCallback {

   public final SubscriptionFragment view;

   public SubscriptionObserver(SubscriptionFragment view) {
      this.view = view;
   }

   @Override
   public final void onResult(ActivitySearchBinding skus) {
      Logger.debug("B", "queryInventory onSkusAvailable [" + skus + "]");
      // The raw ArrayList casts require both SKU fields of the result to hold ArrayList instances;
      // any other list type throws ClassCastException.
      SubscriptionManager.getInstance().queryAvailableSubscriptions(view, (ArrayList) skus.subscriptionSkus, (ArrayList) skus.inAppSkus);
   }

   // Called with the newly selected purchase option; refreshes the purchase and upgrade buttons.
   @Override
   public final void onChanged(Object selected) {
      PurchaseOptionPopulator selectedOption = (PurchaseOptionPopulator) selected;
      try {
         Logger.debug("B", "refreshButtons");
         for (PurchaseOptionPopulator option : view.plans) {
            if (option != null) {
               if (option.sku != null) {
                  Logger.debug("B", "refreshButtons valid sku, populate");
                  // Each option is redrawn from the fragment's current selectedPlan value, not
                  // from the argument passed in.
                  option.populatePurchaseScreen((PurchaseOptionPopulator) view.selectedPlan.getValue(), view.layout.getContext());
               } else {
                  Logger.debug("B", "refreshButtons invalid sku, populate");
                  View buttonView = option.itemView;
                  if (buttonView != null) {
                     buttonView.setVisibility(View.GONE);
                  }
               }
            }
         }
         // The progress bar is cleared only on this branch. Without SKU details, only the continue
         // button is hidden.
         if (view.hasSkuDetails()) {
            Logger.debug("B", "upgradeButton visible");
            view.progressBar.setVisibility(View.GONE);
            view.continueButton.setVisibility(View.VISIBLE);
            view.continueButton.setText(2131952692);
         } else {
            Logger.debug("B", "upgradeButton gone, invalid subs");
            view.continueButton.setVisibility(View.GONE);
         }
      } catch (Exception e) {
         e.printStackTrace();
         View upgradeButton = view.continueButton;
         if (upgradeButton != null) {
            upgradeButton.setVisibility(View.GONE);
         }
      }
   }

}
