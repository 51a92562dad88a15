/*
 * One Runnable class whose run switches on kind. Target and payload change meaning in each case
 * and are cast without checks, so a holder must be built with the pair its kind expects.
 */
package com.applovin.impl.sdk.nativeAd;

import android.view.animation.Animation;
import android.widget.Button;

import androidx.viewpager2.widget.ViewPager2;

import com.melvovio.subscription.library.BaseSubscriptionFragment;
import com.melvovio.subscription.library.FreeTrialScreen;
import com.melvovio.subscription.library.SubscriptionDialogFragment;
import com.melvovio.subscription.library.SubscriptionFragment2;

/**
 * The app's own lambda holder (the shrinker placed it in this package); kind selects the lambda.
 * Kinds 11 and 12 turn a subscription screen's feature pager to its next page, back to the first
 * after the last (11: SubscriptionDialogFragment, 12: BaseSubscriptionFragment). Kinds 15 and 16
 * play the button animation (15: on a FreeTrialScreen's content, 16: on a SubscriptionFragment2's
 * subscribe button). Kind 29 makes a departure row's button usable again.
 */
public final class e_2 implements Runnable {
    public final int kind;
    public final Object target;
    public final Object payload;

    public e_2(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public void run() {
        switch (kind) {
            case 11: {
                SubscriptionDialogFragment fragment = (SubscriptionDialogFragment) target;
                // Wraps around: with 4 features and currentPage 3, 3 + 1 is not below 4, so the
                // pager returns to 0; with currentPage 1 it moves to 2.
                int next = fragment.currentPage + 1 < fragment.features.size() ? fragment.currentPage + 1 : 0;
                ((ViewPager2) payload).setCurrentItem(next, true);
                return;
            }
            case 12: {
                BaseSubscriptionFragment fragment = (BaseSubscriptionFragment) target;
                // Same wrap as kind 11, but read from pageIndex and items.
                int next = fragment.pageIndex + 1 < fragment.items.size() ? fragment.pageIndex + 1 : 0;
                ((ViewPager2) payload).setCurrentItem(next, true);
                return;
            }
            // startAnimation restarts the animation on the view each time this runs.
            case 15:
                ((FreeTrialScreen) target).contentView.startAnimation((Animation) payload);
                return;
            case 16:
                ((SubscriptionFragment2) target).subscribeButton.startAnimation((Animation) payload);
                return;
            // Every kind not listed above, not just 29, lands here and needs a Button payload.
            default:
                ((Button) payload).setEnabled(true);
        }
    }
}
