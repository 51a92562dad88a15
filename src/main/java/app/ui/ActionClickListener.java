/*
 * Maps a numeric action code chosen at construction to one step on the bus stop screen: action 0
 * shows the map, actions 1 to 3 open the bus app, and any other value reloads the stops. Each call
 * works on the fragment passed in.
 */
package app.ui;

import android.view.View;

import uk.co.teldera.isubway.utils.AppUtils;

public final class ActionClickListener implements View.OnClickListener {

    public final int action;
    public final BusStopFragment fragment;

    public ActionClickListener(BusStopFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                fragment.navigateToMap();
                break;
            case 1:
                AppUtils.openBusLondonApp(fragment.getContext());
                break;
            case 2:
                AppUtils.openBusLondonApp(fragment.getContext());
                break;
            case 3:
                AppUtils.openBusLondonApp(fragment.getContext());
                break;
            // Any code outside 0 to 3, negatives included, reaches this branch and reloads the
            // stops.
            default:
                fragment.loadBusStops();
        }

    }
}
