package billing;

import android.util.Log;

import com.melvovio.billing.BillingManager;

import g1.a_2;
import g1.c_2;

/**
 * Kind 0 reports successful setup and then queries purchases; any other kind queries in-app
 * purchases, continuing in PurchaseQueryListener.
 */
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
            // The listener hears that setup finished before the inventory query starts.
            manager.listener.onBillingClientSetupFinished(true);
            Log.d("BillingManager", "Setup successful. Querying inventory.");
            manager.queryPurchases();
            break;
         default:
            BillingManager billingManager = this.billingManager;
            c_2 client = billingManager.billingClient;
            a_2 params = new a_2();
            params.a = "inapp";
            client.b(params.a(), new PurchaseQueryListener(billingManager));
      }

   }
}
