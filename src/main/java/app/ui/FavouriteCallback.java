/*
 * Routes every click on the journey detail screen through one listener class, with the mode fixed
 * at construction choosing the action. Each case reads the fragment's activity, view model,
 * context and views when the click happens, not when the listener is built.
 */
package app.ui;

import android.view.View;

import app.route2.RoutePlannerState;
import uk.co.teldera.isubway.model.FavouriteManager;
import uk.co.teldera.isubway.ui.HomeActivity;

/**
 * Clicks on the journey detail screen. Mode 0 (toolbar back) leaves the screen, 1 (the floating
 * button) shows the journey on the map, 2 (the offer button) opens the subscription screen for
 * carriage exits, and 3 (undo on the favourite snackbar) reverses the last add or remove
 * without a second snackbar.
 */
public final class FavouriteCallback implements View.OnClickListener {
    /**
     * Read on every click for its activity, view model, context, toolbar view and favourite
     * button.
     */
    public final RouteResultFragment fragment;
    public final int mode;

    public FavouriteCallback(RouteResultFragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 0:
                fragment.navigateToMap();
                return;
            // The cast requires the hosting activity to be a HomeActivity, in this case and the
            // next; any other host throws ClassCastException.
            case 1:
                ((HomeActivity) fragment.getActivity()).showFragment("RoutePlannerResultMapFragment", null, null);
                return;
            case 2:
                ((HomeActivity) fragment.getActivity()).showSubscriptionUpsell("CarriageExit");
                return;
            default:
                // Any mode above 2 lands here, not only 3. The selected value is cast to
                // RoutePlannerState, so it must hold one when undo is tapped.
                RoutePlannerState state = (RoutePlannerState) fragment.viewModel.selectedLocation.getValue();
                // Hands toggleFavourite the current state, the context, both views and this same
                // listener.
                FavouriteManager.toggleFavourite(true, state, fragment.getContext(), fragment.toolbarView, fragment.favouriteButton, this);
        }
    }
}
