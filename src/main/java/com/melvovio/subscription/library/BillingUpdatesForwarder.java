/*
 * Relays billing events from BillingManager to the PurchaseListeners registered on the shared
 * SubscriptionManager, logging each event first. The two purchase callbacks also write into that
 * manager. They store the purchase list and set its state to STATE_READY before any listener runs,
 * so a listener that reads the manager sees the new data. Setup, error, cancel and consume events
 * pass straight through.
 */
package com.melvovio.subscription.library;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.melvovio.billing.BillingManager;

import java.util.List;

public final class BillingUpdatesForwarder implements BillingManager.BillingUpdatesListener {

    public final SubscriptionManager manager;

    public BillingUpdatesForwarder(SubscriptionManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onBillingClientSetupFinished(boolean responseCode) {
        Logger.debug(SubscriptionManager.TAG, "onBillingClientSetupFinished [" + responseCode + "]");

        // A false flag is reported as a billing-not-supported analytic event; listeners are told
        // setup finished in both cases.
        if (!responseCode) {
            SubscriptionHelper.sendAnalyticEvent("WARNING_billing_not_supported");
        }

        synchronized (manager.listeners) {
            for (PurchaseListener purchaseListener : manager.listeners) {
                purchaseListener.onBillingSetupFinished();
            }
        }
    }

    @Override
    public final void onPurchasesUpdated(List purchases) {
        Logger.debug(SubscriptionManager.TAG, "onPurchasesUpdated size[" + purchases.size() + "]");

        for (Purchase purchase : (List<Purchase>) purchases) {
            Logger.debug(SubscriptionManager.TAG, "onPurchasesUpdated [" + purchase.getProducts() + "] purchased");
        }

        // Replaces the cache unconditionally, even with an empty list, so hasAnyPurchase turns
        // false when an update carries no purchases.
        manager.purchases = purchases;
        manager.state = BillingHandler.InitialisationState.STATE_READY;

        synchronized (manager.listeners) {
            // Iterates over a copy so a listener can add or remove itself inside its callback. The
            // list's lock is reentrant, so changing the original mid-loop on this thread would
            // throw ConcurrentModificationException.
            for (PurchaseListener purchaseListener : new java.util.ArrayList<>(manager.listeners)) {
                purchaseListener.onPurchasesUpdated(purchases);
            }
        }
    }

    @Override
    public final void onPurchasesQueried(List purchases) {
        Logger.debug(SubscriptionManager.TAG, "onPurchasesQueried size[" + purchases.size() + "]");

        for (Purchase purchase : (List<Purchase>) purchases) {
            Logger.debug(SubscriptionManager.TAG, "onPurchasesQueried [" + purchase.getProducts() + "] purchased");
        }

        // Keeps the larger list: the query result replaces the cache only if there is none or it
        // has at least as many entries. For example, cached 2 and queried 3 replaces the cache,
        // while cached 3 and queried 1 keeps the 3. Listeners get the queried list either way.
        if (manager.purchases == null || manager.purchases.size() <= purchases.size()) {
            manager.purchases = purchases;
        }

        manager.state = BillingHandler.InitialisationState.STATE_READY;

        synchronized (manager.listeners) {
            for (PurchaseListener purchaseListener : new java.util.ArrayList<>(manager.listeners)) {
                purchaseListener.onPurchasesUpdated(purchases);
            }
        }
    }

    @Override
    public final void onConsumeFinished(String token, int result) {
        Logger.debug(SubscriptionManager.TAG, "Consumption finished. Purchase token: " + token + ", result: " + result);

        // Every response code other than OK is reported to listeners as a failed consume.
        if (result == BillingClient.BillingResponseCode.OK) {
            for (PurchaseListener purchaseListener : manager.listeners) {
                purchaseListener.onConsumeResult(true);
            }
        } else {
            for (PurchaseListener purchaseListener : manager.listeners) {
                purchaseListener.onConsumeResult(false);
            }
        }
    }

    @Override
    public final void onPurchaseError(int errorCode) {
        Logger.debug(SubscriptionManager.TAG, "onPurchaseError code[" + errorCode + "]");

        synchronized (manager.listeners) {
            for (PurchaseListener purchaseListener : manager.listeners) {
                purchaseListener.onPurchaseError(errorCode);
            }
        }
    }

    @Override
    public final void onUserCancelledPurchaseFlow() {
        Logger.debug(SubscriptionManager.TAG, "onUserCancelledPurchaseFlow");

        synchronized (manager.listeners) {
            for (PurchaseListener purchaseListener : manager.listeners) {
                purchaseListener.onPurchaseCancelled();
            }
        }
    }
}
