/*
 * Receiver of billing setup, error, purchase, cancel and consume events sent by
 * BillingUpdatesForwarder.
 */
package com.melvovio.subscription.library;

import java.util.List;

public interface PurchaseListener {
    void onBillingSetupFinished();
    void onPurchaseError(int error);
    void onPurchasesUpdated(List purchases);
    void onPurchaseCancelled();
    void onConsumeResult(boolean result);
}
