/*
 * Handles clicks for the station info buttons, choosing by the action code passed in at
 * construction. Code 0 opens fragment "V" with this station and the active map; any other code
 * opens route planning with this station as the starting point.
 */
package app.ui;

import android.os.Bundle;
import android.view.View;

import app.viewmodel.SearchViewModel;
import app.analytics.Analytics;
import uk.co.teldera.isubway.R;
import uk.co.teldera.isubway.ui.HomeActivity;

public final class StationClickListener2 implements View.OnClickListener {

    public final StationInfoHoldFragment fragment;
    public final int action;

    public StationClickListener2(StationInfoHoldFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // Case 0 casts the fragment's activity to HomeActivity without a null check.
        switch (action) {
            case 0:
                Bundle bundle = new Bundle();
                bundle.putInt("station-id", this.fragment.stationId);

                bundle.putInt("active-map", StationInfoHoldFragment.activeMap);

                HomeActivity homeActivity = (HomeActivity) this.fragment.getActivity();

                homeActivity.showFragment("V", bundle, null);
                break;

            default:

                // The default branch runs only while an activity is attached. It selects the route
                // menu item, clears any earlier origin and destination, and passes the station id
                // and active map.
                if (fragment.getActivity() != null) {
                    HomeActivity activity = (HomeActivity) fragment.getActivity();

                    activity.selectMenuItem(R.id.drawer_plan_route);

                    // The SearchViewModel is scoped to the activity, so clearing it here resets
                    // the search state that other screens of the activity share.
                    SearchViewModel searchViewModel = (SearchViewModel) new androidx.lifecycle.ViewModelProvider((androidx.lifecycle.ViewModelStoreOwner) fragment.getActivity()).get(SearchViewModel.class);
                    searchViewModel.origin = null;
                    searchViewModel.destination = null;

                    Bundle bundle1 = new Bundle();
                    bundle1.putInt("from_station_id", fragment.stationId);
                    bundle1.putInt("selected_timezone", StationInfoHoldFragment.activeMap);
                    activity.showFragment("d", bundle1, null);
                    Analytics.logEvent("MapView_StationInfo_Route");
                }
                break;
        }
    }
}
