/*
 * Switches the home screen to the route-planner tab and fills in its origin and destination. It is
 * built as a Runnable so it can be run after it is created. The expanded flag sets the planner's
 * pendingCalculation flag.
 */
package app.ui;

import uk.co.teldera.isubway.R;
import uk.co.teldera.isubway.model.StationSearchResult;
import uk.co.teldera.isubway.ui.HomeActivity;
import uk.co.teldera.isubway.ui.RoutePlannerFragment;

/**
 * Switches the home screen to the Route Planner tab and pre-fills its origin and destination.
 * When {@code expanded} is set, the planner's {@code expanded} flag is raised as well.
 *
 * Both {@code kind} branches do the same work.
 */
public final class RoutePlannerOpener implements Runnable {

    public final int kind;
    public final HomeActivity activity;
    public final StationSearchResult origin;
    public final StationSearchResult destination;
    public final boolean expanded;

    public RoutePlannerOpener(HomeActivity activity, StationSearchResult origin,
                              StationSearchResult destination, boolean expanded, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.origin = origin;
        this.destination = destination;
        this.expanded = expanded;
    }

    @Override
    public void run() {
        boolean expanded = this.expanded;
        StationSearchResult destination = this.destination;
        StationSearchResult origin = this.origin;
        HomeActivity activity = this.activity;
        switch (kind) {
            case 0: {
                // The task may run after the activity is gone, so fragment work is skipped on a
                // destroyed activity.
                if (activity.isDestroyed()) {
                    return;
                }
                // Marks the drawer item first so that the drawer shows the same tab that is about
                // to be opened.
                activity.mxDrawerLayout.setSelectedMenuItem(R.id.drawer_plan_route);
                // The cast relies on the planner tab's fragment being a RoutePlannerFragment; no
                // arguments are passed, so the stations are set on the instance instead.
                RoutePlannerFragment fragment =
                        (RoutePlannerFragment) activity.showMenuFragment(R.id.drawer_plan_route, null);
                fragment.setOrigin(origin);
                fragment.setDestination(destination);
                // Only sets the flag when it is true; a false value leaves any earlier pending
                // request on the fragment as it was.
                if (expanded) fragment.pendingCalculation = true;
                return;
            }
            default: {
                if (activity.isDestroyed()) {
                    return;
                }
                activity.mxDrawerLayout.setSelectedMenuItem(R.id.drawer_plan_route);
                RoutePlannerFragment fragment =
                        (RoutePlannerFragment) activity.showMenuFragment(R.id.drawer_plan_route, null);
                fragment.setOrigin(origin);
                fragment.setDestination(destination);
                if (expanded) fragment.pendingCalculation = true;
                return;
            }
        }
    }
}
