/*
 * Reacts to scroll changes in one of two ways, chosen by the action code fixed at construction.
 * For actions 0 to 4 the owner is an ImageView. It becomes visible once the vertical offset passes
 * SubscriptionHelper.getDensityScaledSize() and is hidden again at or below it. Any other action
 * treats the owner as a SearchFragment and hides the soft keyboard on every scroll event. The
 * owner is stored untyped and cast on each event, so its type must suit the action.
 */
package com.melvovio.subscription.library;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import uk.co.teldera.isubway.ui.SearchFragment;

public final class ScrollVisibilityListener implements View.OnScrollChangeListener {
    /**
     * Cast on each scroll event; an owner of the wrong type for the action throws
     * ClassCastException at that point.
     */
    public final Object owner;
    public final int action;

    public ScrollVisibilityListener(Object owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onScrollChange(View view, int scrollX, int scrollY,
                                     int oldScrollX, int oldScrollY) {
        Object o = this.owner;
        // Cases 0 to 4 run identical code, so any of those codes gives the same show-or-hide
        // behaviour.
        switch (this.action) {
            case 0:
                // The comparison is strict, so a scrollY exactly equal to the scaled size hides
                // the view.
                if ((float) scrollY > SubscriptionHelper.getDensityScaledSize()) {
                    ImageView backToTopButton = (ImageView) o;
                    // Only GONE is switched to VISIBLE, so a view set INVISIBLE elsewhere stays
                    // invisible past the threshold.
                    if (backToTopButton.getVisibility() == View.GONE) {
                        backToTopButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    ((ImageView) o).setVisibility(View.GONE);
                }
                return;
            case 1:
                if ((float) scrollY > SubscriptionHelper.getDensityScaledSize()) {
                    ImageView backToTopButton = (ImageView) o;
                    if (backToTopButton.getVisibility() == View.GONE) {
                        backToTopButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    ((ImageView) o).setVisibility(View.GONE);
                }
                return;
            case 2:
                if ((float) scrollY > SubscriptionHelper.getDensityScaledSize()) {
                    ImageView backToTopButton = (ImageView) o;
                    if (backToTopButton.getVisibility() == View.GONE) {
                        backToTopButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    ((ImageView) o).setVisibility(View.GONE);
                }
                return;
            case 3:
                if ((float) scrollY > SubscriptionHelper.getDensityScaledSize()) {
                    ImageView backToTopButton = (ImageView) o;
                    if (backToTopButton.getVisibility() == View.GONE) {
                        backToTopButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    ((ImageView) o).setVisibility(View.GONE);
                }
                return;
            case 4:
                if ((float) scrollY > SubscriptionHelper.getDensityScaledSize()) {
                    ImageView backToTopButton = (ImageView) o;
                    if (backToTopButton.getVisibility() == View.GONE) {
                        backToTopButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    ((ImageView) o).setVisibility(View.GONE);
                }
                return;
            default:
                SearchFragment fragment = (SearchFragment) o;
                // A fragment with no context is skipped, so no system service lookup is attempted.
                if (fragment.getContext() != null) {
                    ((InputMethodManager) fragment.getContext().getSystemService(
                            android.content.Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                            view.getWindowToken(), 0);
                }
        }
    }

}
