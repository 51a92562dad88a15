/*
 * Handles clicks on the favourite-route controls, with the mode fixed at construction choosing
 * what happens on the owning FavouriteRoutesFragment. Mode 0 handles home and mode 1 handles work.
 * Each shows its saved station on the map when one is stored and the view model's
 * startAtHomeLocation is not TRUE, and otherwise opens station picking for that slot. Mode 2
 * always picks a home station, and any other mode always picks a work station.
 */
package uk.co.teldera.isubway.ui;

import android.view.View;

import uk.co.teldera.isubway.model.FavouriteLocationManager;

public final class FavouriteRoutesClickListener implements View.OnClickListener{
    public final int mode;
    public final FavouriteRoutesFragment fragment;

    public FavouriteRoutesClickListener(FavouriteRoutesFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        FavouriteRoutesFragment fragment;
        switch (mode) {
            case 0:
                java.lang.Boolean newRoute = java.lang.Boolean.TRUE;
                fragment = this.fragment;
                // A null startAtHomeLocation counts as not TRUE, so a saved home location is
                // shown. If the value is TRUE, the click falls through to pickStation(HOME) even
                // when a home location is saved.
                if (!newRoute.equals(fragment.favouritesViewModel.startAtHomeLocation.getValue()) && uk.co.teldera.isubway.model.FavouriteLocationManager.getHomeLocation(fragment.getContext()) != null) {
                    fragment.showStationOnMap(FavouriteLocationManager.getHomeLocation(
                        fragment.
                        getContext())
                    );
                } else {
                    fragment.pickStation(uk.co.teldera.isubway.ui.FavouriteRoutesFragment.StationType.HOME);
                }
                    break;
            case 1:
                java.lang.Boolean newRoute_ = java.lang.Boolean.TRUE;
                fragment = this.fragment;
                // Follows the same rule as mode 0, but checks the saved work location while still
                // reading the startAtHomeLocation flag.
                if (!newRoute_.equals(fragment.favouritesViewModel.startAtHomeLocation.getValue()) && uk.co.teldera.isubway.model.FavouriteLocationManager.getWorkLocation(fragment.getContext()) != null) {
                    fragment.showStationOnMap(FavouriteLocationManager.getWorkLocation(
                        fragment.
                        getContext())
                    );
                } else {
                    fragment.pickStation(uk.co.teldera.isubway.ui.FavouriteRoutesFragment.StationType.WORK);
                }
                    break;
            case 2:
                final FavouriteRoutesFragment.StationType stationType = FavouriteRoutesFragment.StationType.HOME;
                this.fragment.pickStation(stationType);
                break;
            // Any mode other than 0, 1 or 2 lands here and picks a work station.
            default:
                final FavouriteRoutesFragment.StationType stationType2;
                stationType2 = FavouriteRoutesFragment.StationType.WORK;
                this.fragment.pickStation(stationType2);
                break;
        }
    }
}
