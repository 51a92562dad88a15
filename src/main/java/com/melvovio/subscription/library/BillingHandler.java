/*
 * Only scopes InitialisationState; the private constructor stops instances. The stages carry no
 * data beyond their name and ordinal.
 */
package com.melvovio.subscription.library;

/**
 * Holds the billing initialisation stages that SubscriptionManager.state moves through.
 */
public final class BillingHandler {

    private BillingHandler() {
    }

    /**
     * Initialisation stages in declaration order. Reordering them changes their ordinals.
     */
    public enum InitialisationState {
        STATE_NONE,
        STATE_REQUESTED,
        STATE_READY
    }
}
