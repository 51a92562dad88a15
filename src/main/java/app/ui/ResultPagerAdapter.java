/*
 * Supplies the fragments for a ViewPager2 from one of three kinds of source, chosen by kind.
 * createFragment and getItemCount both switch on kind in the same way to read source. For kind 0,
 * source is a list of ready-made fragments that is returned as is. For kind 1 and other kinds, a
 * FeatureInfoFragment is built from the host screen's offer list and the current pager height.
 */
package app.ui;

import java.util.ArrayList;

import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.melvovio.subscription.library.BaseSubscriptionFragment;
import com.melvovio.subscription.library.FeatureInfoFragment;
import com.melvovio.subscription.library.Logger;
import com.melvovio.subscription.library.OfferItem;
import com.melvovio.subscription.library.SubscriptionDialogFragment;

/**
 * {@link FragmentStateAdapter} for ViewPager2 pages: a mutable fragment list for the route-planner
 * result screen (kind 0), or feature pages of the subscription screens (other kinds).
 */
public final class ResultPagerAdapter extends FragmentStateAdapter {

    public final int kind;
    /**
     * Holds a fragment list for kind 0, or the host subscription fragment for other kinds, so any
     * kind other than 1 must come with a BaseSubscriptionFragment.
     */
    public final java.lang.Object source;

    /**
     * Stores the dialog itself as source, so it must be given kind 1 or a BaseSubscriptionFragment
     * host; kind 0 would fail the list cast in both overrides.
     */
    public ResultPagerAdapter(androidx.fragment.app.DialogFragment activity, int kind) {
        super(activity);
        this.kind = kind;
        this.source = activity;
    }

    /**
     * Starts an empty list that the owner fills with pages through source before setting the
     * adapter, because ViewPager2 reads the size from it.
     */
    public ResultPagerAdapter(RoutePlannerResultFragment fragment) {
        super(fragment);
        this.kind = 0;
        this.source = new ArrayList<>();
    }

    @Override
    @SuppressWarnings({"unchecked", "SuspiciousMethodCalls", "rawtypes"})
    public androidx.fragment.app.Fragment createFragment(int position) {
        java.lang.Object source = this.source;
        switch (kind) {
            case 0:
                return (androidx.fragment.app.Fragment) ((ArrayList) source).get(position);
            case 1: {
                SubscriptionDialogFragment dialogFragment = (SubscriptionDialogFragment) source;
                Logger.debug("t", "getItem height ["
                        + dialogFragment.pager.getHeight() + "]");
                // Reads the pager's height at the moment each page is created and passes it with
                // the offer at the same position.
                return FeatureInfoFragment.newInstance((OfferItem) dialogFragment.features.get(position),
                        dialogFragment.pager.getHeight());
            }
            default: {
                BaseSubscriptionFragment baseFragment = (BaseSubscriptionFragment) source;
                Logger.debug("w", "getItem height ["
                        + baseFragment.pager.getHeight() + "]");
                return FeatureInfoFragment.newInstance((OfferItem) baseFragment.items.get(position),
                        baseFragment.pager.getHeight());
            }
        }
    }

    @Override
    @SuppressWarnings({"rawtypes", "SuspiciousMethodCalls", "unchecked"})
    public int getItemCount() {
        java.lang.Object source = this.source;
        switch (kind) {
            case 0:
                // The list size sets the page count, so pages added after setAdapter are not seen
                // unless the adapter is notified.
                return ((ArrayList) source).size();
            case 1:
                return ((SubscriptionDialogFragment) source).features.size();
            default:
                return ((BaseSubscriptionFragment) source).items.size();
        }
    }
}
