package billing;

import app.ui.MultiCallback;

import android.util.Log;

import com.melvovio.billing.BillingManager;

import g1.a_2;
import g1.c_2;
import g1.f_2;
import g1.n_2;

import java.util.List;

public final class PurchaseQueryListener implements n_2 {
   public final BillingManager billingManager;

   public PurchaseQueryListener(BillingManager billingManager) {
      this.billingManager = billingManager;
   }

   /**
    * Passes the consume token and the response code to the manager's listener.
    */
   public void onConsumeFinished(f_2 result, String token) {
      BillingManager manager = this.billingManager;
      int responseCode = result.a;
      manager.listener.onConsumeFinished(token, responseCode);
   }

   @Override
   public void b(f_2 result, List purchases) {
      BillingManager manager = this.billingManager;
      Log.i("BillingManager", "queryPurchases Querying iap result code: " + result.a);
      // When subscriptions are supported they are queried too, and the in-app list is carried
      // along whatever the in-app result code was.
      if (manager.areSubscriptionsSupported()) {
         c_2 client = manager.billingClient;
         a_2 params = new a_2();
         params.a = "subs";
         client.b(params.a(), new MultiCallback(manager, purchases));
      } else if (result.a == 0) {
         Log.i("BillingManager", "queryPurchases Skipped subscription purchases query since they are not supported");
         manager.processQueriedPurchases(purchases);
      } else {
         // On error without subscription support, nothing is processed.
         Log.w("BillingManager", "queryPurchases Querying iap got an error response code: " + result.a);
      }

   }
}
