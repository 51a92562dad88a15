/*
 * Hooks a subscription dialog uses to toggle loading, show the purchase screen, dismiss, report a
 * cancelled purchase and launch billing for a clicked button.
 */
package com.melvovio.subscription.library;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

public interface SubscriptionFlowCallbacks {
    void setLoading(boolean loading, boolean cancellable);
    void showPurchaseScreen(FragmentActivity activity, ViewGroup layout, boolean isFreeTrial);
    void dismiss2();
    void onPurchaseCancelled();
    void launchBillingFlow(SubscriptionDialogFragment subscriptionFragment, View buttonClicked, PurchaseOverlay overlay);
}
