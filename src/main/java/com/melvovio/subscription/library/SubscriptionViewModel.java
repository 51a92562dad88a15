/*
 * ViewModel holding two LiveData values. Each is created on first access with an initial value of
 * 0, so observers receive a value at once.
 */
package com.melvovio.subscription.library;

public class SubscriptionViewModel extends androidx.lifecycle.ViewModel {

    public androidx.lifecycle.MutableLiveData purchaseLiveData;
    public androidx.lifecycle.MutableLiveData subscriptionsLiveData;

    public final androidx.lifecycle.MutableLiveData getPurchaseLiveData() {
        if (purchaseLiveData == null) {
            purchaseLiveData = new androidx.lifecycle.MutableLiveData();
            // setValue must run on the main thread, so the first call to either getter must happen
            // there.
            purchaseLiveData.setValue(0);
        }
        return purchaseLiveData;
    }

    public final androidx.lifecycle.MutableLiveData getSubscriptionsLiveData() {
        if (subscriptionsLiveData == null) {
            subscriptionsLiveData = new androidx.lifecycle.MutableLiveData();
            subscriptionsLiveData.setValue(0);
        }
        return subscriptionsLiveData;
    }
}
