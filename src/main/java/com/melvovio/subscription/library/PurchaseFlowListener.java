/*
 * Callbacks for the end of a purchase flow; PurchaseOverlay.reset calls onHidden.
 */
package com.melvovio.subscription.library;

public interface PurchaseFlowListener {
    void onComplete();

    void onHidden();
}
