/*
 * Routes tab events to one of two screens. Exactly one of the two fields is set, by whichever
 * constructor was used, and the select and unselect callbacks check the result screen first.
 */
package app.ui;

import com.google.android.material.tabs.TabLayout;

import app.departures.ui.LineStatusAdapter;

public final class TabSelectionListener implements TabLayout.OnTabSelectedListener {
    public final LineStatusFragment fragment;
    /** The journey map screen, whose tabs are the journey's steps. */
    public final RoutePlannerResultFragment resultFragment;

    public TabSelectionListener(LineStatusFragment lineStatusFragment) {
        this.fragment = lineStatusFragment;
        this.resultFragment = null;
    }

    public TabSelectionListener(RoutePlannerResultFragment resultFragment) {
        this.fragment = null;
        this.resultFragment = resultFragment;
    }

    @Override
    public final void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public final void onTabSelected(TabLayout.Tab tab) {
        if (resultFragment != null) {
            // A tapped step becomes the current one, as the step buttons do.
            resultFragment.index = tab.getPosition();
            resultFragment.refreshUi();
            return;
        }
        // The line status screen switches to the tab at the same position.
        this.fragment.selectTab(tab.getPosition());
    }

    @Override
    public final void onTabUnselected(TabLayout.Tab tab) {
        if (resultFragment != null) {
            return;
        }
        // On the line status screen, leaving any tab clears the adapter's shared static pending
        // list. getClass() throws first if the fragment has no adapter.
        LineStatusAdapter lineStatusAdapter = this.fragment.adapter;
        lineStatusAdapter.getClass();
        LineStatusAdapter.pending.clear();
    }
}
