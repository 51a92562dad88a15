/*
 * Callback receiving whether the user may be offered a free trial.
 */
package com.melvovio.subscription.library;

public interface FreeTrialCallback {
    void onFreeTrialCheck(boolean allowed);
}
