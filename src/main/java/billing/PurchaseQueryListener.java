/*
 * Handles Play Billing responses for BillingManager. A consume result goes to the manager's
 * listener as the token and response code. An in-app purchase result either leads on to a
 * subscription query or is processed on its own.
 */
package billing;

import app.ui.MultiCallback;

import android.util.Log;

import com.melvovio.billing.BillingManager;

import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;

import java.util.List;

public final class PurchaseQueryListener implements PurchasesResponseListener, ConsumeResponseListener {
   public final BillingManager billingManager;

   public PurchaseQueryListener(BillingManager billingManager) {
      this.billingManager = billingManager;
   }

   @Override
   public void onConsumeResponse(BillingResult result, String token) {
      BillingManager manager = this.billingManager;
      int responseCode = result.getResponseCode();
      manager.listener.onConsumeFinished(token, responseCode);
   }

   @Override
   public void onQueryPurchasesResponse(BillingResult result, List purchases) {
      BillingManager manager = this.billingManager;
      Log.i("BillingManager", "queryPurchases Querying iap result code: " + result.getResponseCode());
      // When subscriptions are supported, the subscription query always runs and takes the in-app
      // list along to MultiCallback, whatever code the in-app query returned.
      if (manager.areSubscriptionsSupported()) {
         BillingClient client = manager.billingClient;
         QueryPurchasesParams.Builder params = QueryPurchasesParams.newBuilder();
         params.setProductType("subs");
         client.queryPurchasesAsync(params.build(), new MultiCallback(manager, purchases));
      } else if (result.getResponseCode() == 0) {
         Log.i("BillingManager", "queryPurchases Skipped subscription purchases query since they are not supported");
         manager.processQueriedPurchases(purchases);
      } else {
         // On any other code the in-app list is not processed.
         Log.w("BillingManager", "queryPurchases Querying iap got an error response code: " + result.getResponseCode());
      }

   }
}
