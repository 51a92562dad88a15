/*
 * Lists three initialisation states in order: none, requested, ready.
 */
package com.melvovio.subscription.library;

public enum BillingHandler$InitialisationState {

    STATE_NONE,
    STATE_REQUESTED,
    STATE_READY

}
