/*
 * Callback receiving whether the user is eligible for the offers upsell.
 */
package com.melvovio.subscription.library;

public interface OffersCallback {
    void onOffersCheck(boolean allowed);
}
