/*
 * Starts the Play Billing purchase flow for one product as soon as an attached animation starts.
 * Subscriptions go through billingManager with the first stored purchase's token when
 * SubscriptionManager already holds purchases, and without one otherwise. One-time products always
 * use the call without a token. The end, cancel and repeat callbacks do nothing.
 */
package com.melvovio.subscription.library;

import android.animation.Animator;

import com.android.billingclient.api.Purchase;

import com.android.billingclient.api.ProductDetails;

public final class PurchaseStarter implements Animator.AnimatorListener {
        public final androidx.fragment.app.FragmentActivity activity;
        public final ProductDetails productDetails;
        /**
         * Passed to every initiatePurchaseFlow call, including the one-time product path.
         */
        public final String offerToken;

        public PurchaseStarter(androidx.fragment.app.FragmentActivity activity, ProductDetails productDetails, String offerToken) {
            this.activity = activity;
            this.productDetails = productDetails;
            this.offerToken = offerToken;
        }

        @Override
        public final void onAnimationStart(Animator animation) {
            String tag = SubscriptionManager.TAG;
            if(SubscriptionHelper.isSubscription(this.productDetails)) {
                SubscriptionManager manager = SubscriptionManager.getInstance();
                Logger.debug(tag, "makeSubPurchase sku[" + this.productDetails + "] ");
                // replace the existing purchase when there is one
                if (manager.purchases.size() > 0) {
                    // Only the first entry in purchases supplies the old token, even when several
                    // purchases are held.
                    manager.billingManager.initiatePurchaseFlow(this.activity, this.productDetails, this.offerToken,
                            ((Purchase) manager.purchases.get(0)).getPurchaseToken());
                }
                else {
                    manager.billingManager.initiatePurchaseFlow(this.activity, this.productDetails, this.offerToken);
                }
            }
            else {
                SubscriptionManager manager = SubscriptionManager.getInstance();
                Logger.debug(tag, "makeIapPurchase sku[" + this.productDetails + "] ");
                manager.billingManager.initiatePurchaseFlow(this.activity, this.productDetails, this.offerToken);
            }
        }

        @Override
        public final void onAnimationEnd(Animator animation) {

        }

        @Override
        public final void onAnimationCancel(Animator animation) {

        }

        @Override
        public final void onAnimationRepeat(Animator animation) {

        }
    }
