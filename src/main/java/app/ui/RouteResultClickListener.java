/*
 * Handles clicks on the route planner results screen. Mode 0 opens the route on the map, and every
 * other mode logs an analytics event and toggles the favourite state of the fragment's current
 * search.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

import app.analytics.Analytics;
import uk.co.teldera.isubway.model.FavouriteManager;

public final class RouteResultClickListener implements View.OnClickListener {
    public final int mode;
    public final RoutePlannerResultsFragment planner;

    /**
     * The fragment is held by reference, so each click reads its state at click time.
     */
    public RouteResultClickListener(RoutePlannerResultsFragment planner, int mode) {
        this.mode = mode;
        this.planner = planner;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                this.planner.navigateToMap();
                return;
            default:
                RoutePlannerResultsFragment fragment = this.planner;
                Analytics.trackEvent("Route Planner Result Undo Favourite");
                FavouriteManager.getInstance();
                Context context = fragment.getContext();
                View headerView = fragment.headerView;
                ImageButton saveRouteButton = fragment.saveRouteButton;
                // Uses the search request, header view and save button the fragment holds when the
                // click happens, not when this listener was built.
                FavouriteManager.toggleFavourite(true, fragment.searchRequest, context, headerView, saveRouteButton, fragment.listener);
                return;
        }
    }
}
