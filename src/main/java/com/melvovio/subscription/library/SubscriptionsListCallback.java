/*
 * Result callback for a product details query: either the list or unavailability.
 */
package com.melvovio.subscription.library;

import java.util.ArrayList;

public interface SubscriptionsListCallback {
    void onSubscriptionsAvailable(ArrayList subscriptions);
    void onSubscriptionsUnavailable();
}
