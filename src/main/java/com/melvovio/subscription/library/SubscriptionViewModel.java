package com.melvovio.subscription.library;

public class SubscriptionViewModel extends androidx.lifecycle.U {

    public androidx.lifecycle.C_2 purchaseLiveData;
    public androidx.lifecycle.C_2 subscriptionsLiveData;

    /**
     * Both getters create their holder on first access, so every caller on one view model shares
     * the same instance.
     */
    public final androidx.lifecycle.C_2 getPurchaseLiveData() {
        if (purchaseLiveData == null) {
            purchaseLiveData = new androidx.lifecycle.C_2();
            purchaseLiveData.j(0);
        }
        return purchaseLiveData;
    }

    public final androidx.lifecycle.C_2 getSubscriptionsLiveData() {
        if (subscriptionsLiveData == null) {
            subscriptionsLiveData = new androidx.lifecycle.C_2();
            subscriptionsLiveData.j(0);
        }
        return subscriptionsLiveData;
    }
}
