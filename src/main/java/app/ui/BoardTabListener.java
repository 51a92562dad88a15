/*
 * Keeps a search list fragment's board type in step with its tab bar and reloads the boards as
 * tabs are picked. Selecting a tab sets the board type from the tab's position, then refreshes the
 * views and loads the boards. Reselecting only reloads the boards with the current type, and
 * unselecting only logs.
 */
package app.ui;

import com.google.android.material.tabs.TabLayout;

import uk.co.teldera.isubway.model.rail.BoardType;
import uk.co.teldera.isubway.utils.AppUtils;

/**
 * This class will handle some actions on Tab Selected Listener
 */
public final class BoardTabListener implements TabLayout.OnTabSelectedListener {
    public final SearchListFragment owner;

    public BoardTabListener(SearchListFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onTabReselected(TabLayout.Tab tab) {
        AppUtils.logDebug("y0", "onTabReselected " + tab.getPosition());
        this.owner.loadBoards();
    }

    @Override
    public final void onTabSelected(TabLayout.Tab tab) {
        AppUtils.logDebug("y0", "onTabSelected " + tab.getPosition());
        SearchListFragment fragment = this.owner;
        // Position 0 means departures and any other position, such as 1, means arrivals; the type
        // is set before refreshViews and loadBoards so both of them read the new value.
        fragment.boardType = tab.getPosition() == 0 ? BoardType.DEPARTURES : BoardType.ARRIVALS;
        fragment.refreshViews();
        fragment.loadBoards();
    }

    @Override
    public final void onTabUnselected(TabLayout.Tab tab) {
        AppUtils.logDebug("y0", "onTabUnselected " + tab.getPosition());
    }
}
