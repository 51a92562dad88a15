/*
 * Distinguishes two upsell kinds: the subscription screen and the free-trial screen.
 */
package com.melvovio.subscription.library;

public enum SubscriptionUpsellManager$UpsellType {
    SUBSCRIPTION_SCREEN,
    FREE_TRIAL_SCREEN
}
