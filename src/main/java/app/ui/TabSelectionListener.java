package app.ui;

import com.google.android.material.tabs.TabLayout;

import app.departures.ui.LineStatusAdapter;

/**
 * Selection and unselection are forwarded, and reselecting a tab does nothing.
 */
public final class TabSelectionListener implements TabLayout.OnTabSelectedListener {
    public final LineStatusFragment fragment;

    public TabSelectionListener(LineStatusFragment lineStatusFragment) {
        this.fragment = lineStatusFragment;
    }

    @Override
    public final void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public final void onTabSelected(TabLayout.Tab tab) {
        this.fragment.selectTab(tab.getPosition());
    }

    @Override
    public final void onTabUnselected(TabLayout.Tab tab) {
        LineStatusAdapter lineStatusAdapter = this.fragment.adapter;
        lineStatusAdapter.getClass();
        // pending is static on LineStatusAdapter, so clearing it affects every instance, not only
        // this fragment's adapter.
        LineStatusAdapter.pending.clear();
    }
}
