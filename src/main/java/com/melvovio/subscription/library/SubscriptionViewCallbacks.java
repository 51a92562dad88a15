/*
 * Contract that BaseSubscriptionFragment stores in bindView and calls for paywall display, insets,
 * button state after purchase events, and reset on completion.
 */
package com.melvovio.subscription.library;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

public interface SubscriptionViewCallbacks {
    void applyInsets();

    void bindViews(BaseSubscriptionFragment fragment, View rootView, PurchaseOverlay overlay);

    void showPaywall(FragmentActivity activity, ViewGroup layout, boolean darkStatusBar);

    void updateButtons(boolean showButtons, boolean animate);

    void reset();
}
