/*
 * Runnable that either asks BillingManager to start its service connection with a task (kind 0) or
 * connects the manager's billing client directly.
 */
package billing;

import app.ui.compat.ActivitySearchBinding;

import com.melvovio.billing.BillingManager;

public final class BillingRunnable implements Runnable {
   public final int kind;
   public final BillingManager billingManager;
   public final Runnable task;

   public BillingRunnable(BillingManager billingManager, Runnable task, int kind) {
      this.kind = kind;
      this.billingManager = billingManager;
      this.task = task;
   }

   @Override
   public final void run() {
      switch (this.kind) {
         case 0:
            this.billingManager.startServiceConnection(this.task);
            return;
         default:
            Runnable task = this.task;
            BillingManager manager = this.billingManager;

            // Connect the client; a client in an illegal state is ended and dropped
            try {
               // The listener gets the manager and the task so it can act once the connection
               // finishes.
               manager.billingClient.startConnection(new ActivitySearchBinding(3, manager, task));
            } catch (IllegalStateException e) {
               // Ends the client and then clears the field, so the failed client is not reused.
               manager.billingClient.endConnection();
               manager.billingClient = null;
            }

      }
   }
}
