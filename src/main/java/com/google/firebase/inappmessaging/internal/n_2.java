/*
 * Implements four callback interfaces in one class, and a holder is registered as the one its kind
 * matches. No method looks at kind, so each method behaves the same for every holder.
 */
package com.google.firebase.inappmessaging.internal;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

/**
 * The app's own lambda holder (the shrinker placed it in this package); kind selects the lambda.
 * Kind 15 configures a feature pager's tab dot and leaves it as it is; kinds 16 and 18 keep a
 * subscription screen's restore area above the navigation bar and gesture area by padding it.
 * Kind 21 ends the in-app review flow (MultiCallback): the flow has finished, and the review API does
 * not say whether the user reviewed, so nothing follows. Kind 20 takes the offers check made when the
 * side menu links hold a sub_offer entry (MultiTaskRunnable): an eligible user's purchase uses the offer.
 */
public final class n_2 implements TabLayoutMediator.TabConfigurationStrategy, OnApplyWindowInsetsListener, OnCompleteListener<Void>,
        com.melvovio.subscription.library.OffersCallback {
    public final int kind;

    public n_2(int kind) {
        this.kind = kind;
    }

    @Override
    public void onConfigureTab(TabLayout.Tab tab, int position) {
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets) {
        // OR-ing the types gives, on each side, the larger of the navigation bar inset and the
        // mandatory gesture inset.
        Insets bottom = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars() | WindowInsetsCompat.Type.mandatorySystemGestures());
        // Left and top padding are set to 0, replacing any padding the view had there.
        view.setPadding(0, 0, bottom.right, bottom.bottom);
        // The insets are returned as received, not consumed.
        return windowInsets;
    }

    @Override
    public void onComplete(Task<Void> task) {
    }

    @Override
    public void onOffersCheck(boolean allowed) {
        // A static flag, so the choice applies to every later purchase until another check changes
        // it.
        com.melvovio.subscription.library.SubscriptionHelper.preferOffers = allowed;
    }
}
