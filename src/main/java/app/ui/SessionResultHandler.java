/*
 * Passes a route-planning result back to the results fragment. On success it reports "single" when
 * mode is 0 and "multi" for any other mode, together with errorMessage. On failure it shows
 * offline results. The parsed result object is not passed on.
 */
package app.ui;

import app.journey.JourneyResultParser;
import app.route2.RouteCallback;

public final class SessionResultHandler implements RouteCallback {
    public final int mode;
    public final RoutePlannerResultsFragment host;

    public SessionResultHandler(RoutePlannerResultsFragment host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public final void onResult(
            JourneyResultParser result,
            boolean isSuccessful,
            String errorMessage) {
        if (mode == 0) {
            if (isSuccessful) {
                host.onRouteResultsReceived("single", errorMessage);
            } else {
                host.showOfflineResults();
            }
        } else {
            var fragment = host;
            if (isSuccessful) {
                fragment.onRouteResultsReceived("multi", errorMessage);
            } else {
                fragment.showOfflineResults();
            }
        }
    }
}
