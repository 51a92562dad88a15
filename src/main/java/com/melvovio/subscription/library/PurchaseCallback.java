/*
 * Single-method callback interface that passes an ActivitySearchBinding to its implementer.
 */
package com.melvovio.subscription.library;

import app.ui.compat.ActivitySearchBinding;

public interface PurchaseCallback {
    void onResult(ActivitySearchBinding activitySearchBinding);
}
