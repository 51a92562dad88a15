/*
 * Rebuilds a subscription screen's feature pages only when the measured pager height differs from
 * the one last stored on the fragment.
 */
package com.google.android.material.carousel;

import android.view.View;

import com.melvovio.subscription.library.BaseSubscriptionFragment;
import com.melvovio.subscription.library.SubscriptionDialogFragment;

/**
 * The app's own lambda holder (the shrinker placed it in this package); kind selects the lambda.
 * When a subscription screen's feature pager changes height, the pages are built again for the
 * new height (kind 1: SubscriptionDialogFragment, kind 2: BaseSubscriptionFragment).
 */
public final class a_2 implements View.OnLayoutChangeListener {
    public final Object target;
    public final int kind;

    public a_2(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only height is compared, so a width change with the same height triggers nothing.
        int height = bottom - top;
        if (kind == 1) {
            SubscriptionDialogFragment fragment = (SubscriptionDialogFragment) target;
            if (height != fragment.pagerHeight) {
                // Stored before posting, so the layout caused by the rebuild sees an equal height
                // and does not post again.
                fragment.pagerHeight = height;
                // Posting defers the rebuild until after this layout callback returns.
                view.post(fragment::refreshPagerAdapter);
            }
        } else {
            BaseSubscriptionFragment fragment = (BaseSubscriptionFragment) target;
            if (height != fragment.pageHeight) {
                fragment.pageHeight = height;
                view.post(fragment::refreshPagerAdapter);
            }
        }
    }
}
