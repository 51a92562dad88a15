package uk.co.teldera.isubway.ui;

import android.os.Bundle;
import android.view.View;

import uk.co.teldera.isubway.model.FavouriteLocationManager;
import uk.co.teldera.isubway.model.SearchableLocation;

/**
 * The home (modes 0 and 2) and work (1 and 3) cards of the favourites screen. A card plans a route
 * from the current location to its station; with no station saved yet, or while editing, it
 * picks one through station search, as its change button (modes 2 and 3) does.
 */
public final class StationCardClickListener implements View.OnClickListener {
    public final FavouriteRoutesFragment fragment;
    public final int mode;

    public StationCardClickListener(FavouriteRoutesFragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        boolean home = mode == 0 || mode == 2;
        FavouriteRoutesFragment.StationType type = home ? FavouriteRoutesFragment.StationType.HOME : FavouriteRoutesFragment.StationType.WORK;
        SearchableLocation station = home ? FavouriteLocationManager.getHomeLocation(fragment.getContext())
                : FavouriteLocationManager.getWorkLocation(fragment.getContext());
        if (mode > 1 || station == null || Boolean.TRUE.equals(fragment.favouritesViewModel.modeActive.getValue())) {
            fragment.pickStation(type);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("from_station_id", -2);
        bundle.putInt("to_station_id", station.getIdentifier());
        bundle.putInt("selected_timezone", 0);
        ((HomeActivity) fragment.getActivity()).showFragment("d", bundle, null);
    }
}
