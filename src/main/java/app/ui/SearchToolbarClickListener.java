/*
 * Handles taps on a toolbar view of the home location screen: mode 0 goes to the map through
 * navigateToMap, and any other mode starts a search of type TYPE_MAP_CENTER through launchSearch.
 */
package app.ui;

import android.view.View;

import uk.co.teldera.isubway.ui.HomeLocationFragment;
import uk.co.teldera.isubway.ui.SearchActivity;

public final class SearchToolbarClickListener implements View.OnClickListener {
    public final int mode;
    public final HomeLocationFragment activity;

    public SearchToolbarClickListener(HomeLocationFragment act, int mode) {
        this.mode = mode;
        this.activity = act;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 0:
                activity.navigateToMap();
                break;
            default:
                SearchActivity.SearchType type = SearchActivity.SearchType.TYPE_MAP_CENTER;
                activity.launchSearch(type);
                break;
        }
    }
}
