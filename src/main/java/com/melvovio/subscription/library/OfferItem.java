/*
 * Immutable: all four fields are final and set once by a constructor. The no-argument constructor
 * fills in fixed free-trial resources, drawableRes 0 and the name free_trial.
 */
package com.melvovio.subscription.library;

/**
 * One page of a subscription screen's feature pager: an icon, a title and a text (resource ids)
 * and the feature's analytics name. The page without arguments is the free-trial page, which
 * has no icon and so shows as a text page.
 */
public final class OfferItem {
    public final int drawableRes;
    public final int titleRes;
    public final int textRes;
    public final String name;

    public OfferItem() {
        // 0 is not a valid Android resource id, so it can mark the missing icon.
        this(0, R.string.free_trial_page_title, R.string.free_trial_page_text, "free_trial");
    }

    public OfferItem(int drawableRes, int titleRes, int textRes, String name) {
        this.drawableRes = drawableRes;
        this.titleRes = titleRes;
        this.textRes = textRes;
        this.name = name;
    }
}
