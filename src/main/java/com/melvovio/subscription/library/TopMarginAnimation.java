/*
 * Moves the overlay's loading view from a starting top margin linearly down to 0 as the animation
 * runs. The view's layout params must be RelativeLayout.LayoutParams.
 */
package com.melvovio.subscription.library;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

public final class TopMarginAnimation extends Animation {
    public final int topMargin;
    public final PurchaseOverlay overlay;

    public TopMarginAnimation(PurchaseOverlay purchaseOverlay, int startMargin) {
        this.overlay = purchaseOverlay;
        this.topMargin = startMargin;
    }

    @Override // android.view.animation.Animation
    public final void applyTransformation(float f, Transformation transformation) {
        PurchaseOverlay purchaseOverlay = this.overlay;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ((View) purchaseOverlay.loadingView).getLayoutParams();
        // The margin is start + (0 − start) × f, truncated to an int. For example, a start of 200
        // at f = 0.25 gives 200 − 50 = 150, and f = 1 gives 0.
        layoutParams.topMargin = this.topMargin + ((int) ((0 - this.topMargin) * f));
        ((View) purchaseOverlay.loadingView).setLayoutParams(layoutParams);
    }
}
