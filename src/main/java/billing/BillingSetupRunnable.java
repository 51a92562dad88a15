/*
 * Runnable that either reports successful billing setup and starts the purchase query (kind 0) or
 * queries in-app purchases directly.
 */
package billing;

import android.util.Log;

import com.melvovio.billing.BillingManager;

import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.BillingClient;

public final class BillingSetupRunnable implements Runnable {
   public final int kind;
   public final BillingManager billingManager;

   public BillingSetupRunnable(BillingManager billingManager, int kind) {
      this.kind = kind;
      this.billingManager = billingManager;
   }

   @Override
   public final void run() {
      switch (this.kind) {
         case 0:
            BillingManager manager = this.billingManager;
            // The listener hears of setup before any purchases are queried.
            manager.listener.onBillingClientSetupFinished(true);
            Log.d("BillingManager", "Setup successful. Querying inventory.");
            manager.queryPurchases();
            break;
         default:
            BillingManager billingManager = this.billingManager;
            BillingClient client = billingManager.billingClient;
            QueryPurchasesParams.Builder params = QueryPurchasesParams.newBuilder();
            params.setProductType("inapp");
            // The result goes to PurchaseQueryListener, which may go on to query subscriptions.
            client.queryPurchasesAsync(params.build(), new PurchaseQueryListener(billingManager));
      }

   }
}
