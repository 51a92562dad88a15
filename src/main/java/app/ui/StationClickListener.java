/*
 * Handles the station information screen's buttons by a code fixed at construction. Codes 0 and 1
 * toggle the shown location as the home or work favourite. Codes 2, 3 and any other code log
 * analytics and open the departure boards, street map or bus stop screen for the station. All
 * branches work on state held by the shared StationInfoFragment2, such as its search result,
 * station id, params map and view model.
 */
package app.ui;

import android.os.Bundle;
import android.view.View;

import java.util.HashMap;

import app.analytics.Analytics;
import uk.co.teldera.isubway.model.FavouriteLocationManager;
import uk.co.teldera.isubway.model.FavouriteManager;
import uk.co.teldera.isubway.ui.HomeActivity;

public final class StationClickListener implements View.OnClickListener {
    public final int action;
    public final StationInfoFragment2 fragment;

    public StationClickListener(StationInfoFragment2 stationInfoFragment2, int i) {
        this.action = i;
        this.fragment = stationInfoFragment2;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        StationInfoFragment2 stationInfoFragment2 = this.fragment;
        switch (this.action) {
            case 0:
                // If this search result is already stored under the home key it is removed;
                // otherwise it is tagged with the key and added. Removal goes by the key alone.
                if (FavouriteLocationManager.isFavourite(stationInfoFragment2.searchResult, FavouriteManager.homeKey, stationInfoFragment2.getContext())) {
                    FavouriteLocationManager.removeFavourite(stationInfoFragment2.getContext(), FavouriteManager.homeKey);
                } else {
                    stationInfoFragment2.searchResult.setLocationTag(FavouriteManager.homeKey);
                    FavouriteLocationManager.addFavourite(stationInfoFragment2.searchResult, stationInfoFragment2.getContext());
                }
                // Status views are refreshed and the navigator notified after either outcome of
                // the toggle.
                stationInfoFragment2.refreshStatusViews();
                stationInfoFragment2.navigator.onFavouritesChanged();
                return;
            case 1:
                // Same toggle as above, with the work key in place of the home key.
                if (FavouriteLocationManager.isFavourite(stationInfoFragment2.searchResult, FavouriteManager.workKey, stationInfoFragment2.getContext())) {
                    FavouriteLocationManager.removeFavourite(stationInfoFragment2.getContext(), FavouriteManager.workKey);
                } else {
                    stationInfoFragment2.searchResult.setLocationTag(FavouriteManager.workKey);
                    FavouriteLocationManager.addFavourite(stationInfoFragment2.searchResult, stationInfoFragment2.getContext());
                }
                stationInfoFragment2.refreshStatusViews();
                stationInfoFragment2.navigator.onFavouritesChanged();
                return;
            case 2:
                // A fresh params map each time holds just station_name for the events that follow.
                stationInfoFragment2.params = new HashMap<>();
                stationInfoFragment2.params.put("station_name", stationInfoFragment2.dataManager.getStationName(stationInfoFragment2.getContext(), stationInfoFragment2.stationId));
                Analytics.logEventWithParams("Station Information Status & Departures", stationInfoFragment2.params);
                // Both events are logged with the same params and before the click gate, so they
                // are recorded even when navigation is refused.
                Analytics.logEventWithParams("Station Information Departure", stationInfoFragment2.params);
                Bundle bundle = new Bundle();
                bundle.putInt("station-id", stationInfoFragment2.stationId);
                // activeMap is a static field, shared by every instance of the fragment.
                bundle.putInt("active-map", StationInfoFragment2.activeMap);
                bundle.putString("station-status-response", (String) stationInfoFragment2.viewModel.query.getValue());
                if (stationInfoFragment2.isClickAllowed()) {
                    ((HomeActivity) stationInfoFragment2.getActivity()).showFragment("DepartureBoardsFragment", bundle, null);
                    return;
                }
                return;
            case 3:
                stationInfoFragment2.getClass();
                // Onward travel, and bus stops below, follow the departures pattern: log first,
                // then navigate only if isClickAllowed permits, passing just the station id.
                stationInfoFragment2.params = new HashMap<>();
                stationInfoFragment2.params.put("station_name", stationInfoFragment2.dataManager.getStationName(stationInfoFragment2.getContext(), stationInfoFragment2.stationId));
                Analytics.logEventWithParams("Station Information Onward Travel", stationInfoFragment2.params);
                Bundle bundle2 = new Bundle();
                bundle2.putInt("station-id", stationInfoFragment2.stationId);
                if (stationInfoFragment2.isClickAllowed()) {
                    ((HomeActivity) stationInfoFragment2.getActivity()).showFragment("StreetMapFragment", bundle2, null);
                    return;
                }
                return;
            default:
                stationInfoFragment2.getClass();
                stationInfoFragment2.params = new HashMap<>();
                stationInfoFragment2.params.put("station_name", stationInfoFragment2.dataManager.getStationName(stationInfoFragment2.getContext(), stationInfoFragment2.stationId));
                Analytics.logEventWithParams("Station Information Bus Stops", stationInfoFragment2.params);
                Bundle bundle3 = new Bundle();
                bundle3.putInt("station-id", stationInfoFragment2.stationId);
                if (stationInfoFragment2.isClickAllowed()) {
                    ((HomeActivity) stationInfoFragment2.getActivity()).showFragment("BusStopFragment", bundle3, null);
                    return;
                }
                return;
        }
    }
}
