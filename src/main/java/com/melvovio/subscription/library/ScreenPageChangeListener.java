/*
 * Watches the feature carousel's ViewPager2 for the owning subscription fragment. Variant 0 treats
 * the owner as a SubscriptionDialogFragment, and any other value treats it as a
 * BaseSubscriptionFragment. The two branches apply the same logic to that fragment's timer, page
 * list and page index. Dragging stops the fragment's auto-scroll Timer, and returning to idle
 * starts a new one. Each page selected inside the list's bounds is recorded and logged as an
 * analytics event with the page's offer name.
 */
package com.melvovio.subscription.library;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager2.widget.ViewPager2;

import com.applovin.impl.sdk.nativeAd.e_2;

import java.util.Timer;


public final class ScreenPageChangeListener extends ViewPager2.OnPageChangeCallback {
    public final DialogFragment owner;
    public final ViewPager2 pager;
    /**
     * Decides which fragment type owner is cast to in every callback; a wrong value throws
     * ClassCastException.
     */
    public final int variant;

    public ScreenPageChangeListener(DialogFragment fragment, ViewPager2 viewPager2, int variant) {
        this.variant = variant;
        this.owner = fragment;
        this.pager = viewPager2;
    }

    private final void onScrollProgress(float offset, int position, int offsetPixels) {
    }

    private final void onScrollSettle(float offset, int position, int offsetPixels) {
    }

    @Override // ViewPager2.OnPageChangeCallback
    public final void onPageScrollStateChanged(int state) {
        // State 1 is SCROLL_STATE_DRAGGING and 0 is SCROLL_STATE_IDLE. A drag cancels the timer
        // and sets it to null. Idle starts a timer only when the field is null, so repeated idle
        // events never stack timers. The new timer first fires after 2500 ms and then every 2500
        // ms. Other states, such as settling, change nothing.
        switch (this.variant) {
            case 0:
                SubscriptionDialogFragment subscriptionDialogFragment = (SubscriptionDialogFragment) this.owner;
                if (state == 1 && subscriptionDialogFragment.timer != null) {
                    subscriptionDialogFragment.timer.cancel();
                    subscriptionDialogFragment.timer = null;
                    return;
                } else if (state == 0 && subscriptionDialogFragment.timer == null) {
                    // Kind 11 here pairs with ScrollTask kind 0, which posts this runnable to the
                    // fragment's mainHandler.
                    e_2 scrollRunnable = new e_2(11, subscriptionDialogFragment, this.pager);
                    subscriptionDialogFragment.timer = new Timer();
                    subscriptionDialogFragment.timer.schedule(new ScrollTask(0, subscriptionDialogFragment, scrollRunnable), 2500L, 2500L);
                    return;
                } else {
                    return;
                }
            default:
                BaseSubscriptionFragment baseSubscriptionFragment = (BaseSubscriptionFragment) this.owner;
                if (state == 1 && baseSubscriptionFragment.timer != null) {
                    baseSubscriptionFragment.timer.cancel();
                    baseSubscriptionFragment.timer = null;
                    return;
                } else if (state == 0 && baseSubscriptionFragment.timer == null) {
                    // Kind 12 pairs with ScrollTask kind 1, which posts through the fragment's
                    // handler.
                    e_2 scrollRunnable2 = new e_2(12, baseSubscriptionFragment, this.pager);
                    baseSubscriptionFragment.timer = new Timer();
                    baseSubscriptionFragment.timer.schedule(new ScrollTask(1, baseSubscriptionFragment, scrollRunnable2), 2500L, 2500L);
                    return;
                } else {
                    return;
                }
        }
    }

    @Override // ViewPager2.OnPageChangeCallback
    public final void onPageScrolled(int position, float offset, int offsetPixels) {
        // No variant handles scroll offsets; the switch has no cases.
        switch (this.variant) {
        }
    }

    @Override // ViewPager2.OnPageChangeCallback
    public final void onPageSelected(int position) {
        // Only positions from 0 to one less than the page list's size are handled. For example,
        // with 3 features, positions 0 to 2 update currentPage and send
        // "Sub_PurchaseScreen_FeatureDetails" with that OfferItem's name, while position 3 or -1
        // is ignored.
        switch (this.variant) {
            case 0:
                if (position >= 0) {
                    SubscriptionDialogFragment subscriptionDialogFragment = (SubscriptionDialogFragment) this.owner;
                    if (position < subscriptionDialogFragment.features.size()) {
                        subscriptionDialogFragment.currentPage = position;
                        OfferItem offerItem = (OfferItem) subscriptionDialogFragment.features.get(position);
                        Bundle bundle = new Bundle();
                        bundle.putString("name", offerItem.name);
                        SubscriptionHelper.sendAnalytic(bundle, "Sub_PurchaseScreen_FeatureDetails");
                        return;
                    }
                    return;
                }
                return;
            default:
                if (position >= 0) {
                    BaseSubscriptionFragment baseSubscriptionFragment = (BaseSubscriptionFragment) this.owner;
                    if (position < baseSubscriptionFragment.items.size()) {
                        baseSubscriptionFragment.pageIndex = position;
                        OfferItem offerItem2 = (OfferItem) baseSubscriptionFragment.items.get(position);
                        Bundle bundle2 = new Bundle();
                        bundle2.putString("name", offerItem2.name);
                        SubscriptionHelper.sendAnalytic(bundle2, "Sub_PurchaseScreen_FeatureDetails");
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
