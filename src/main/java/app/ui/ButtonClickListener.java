/*
 * Dispatches each click to the fragment by mode; modes 1 and 2 share one call and differ only in
 * the flag that marks an undo. Any mode other than 0 to 3 moves right.
 */
package app.ui;

import android.view.View;

import app.route2.RoutePlannerState;
import uk.co.teldera.isubway.model.FavouriteManager;

/**
 * Buttons of the journey map screen. Mode 0 (toolbar back) leaves it, 1 (the heart) adds or
 * removes the journey as a favourite, 2 (undo on that snackbar) reverses it without a second
 * snackbar, 3 and 4 step back and forward through the journey.
 */
public final class ButtonClickListener implements View.OnClickListener {
    public final RoutePlannerResultFragment fragment;
    public final int mode;

    public ButtonClickListener(RoutePlannerResultFragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        // Read on every click, whatever the mode, and may be null when the view model holds no
        // value; only the favourite modes pass it on.
        RoutePlannerState state = (RoutePlannerState) fragment.viewModel.selectedLocation.getValue();
        switch (mode) {
            case 0:
                fragment.navigateToMap();
                return;
            case 1:
            case 2:
                // mode == 2 passes true, so the toggle treats the call as reversing the last
                // change.
                FavouriteManager.toggleFavourite(mode == 2, state, fragment.getContext(), fragment.mapCard, fragment.closeButton, fragment.secondaryAction);
                return;
            case 3:
                fragment.moveLeft();
                return;
            default:
                fragment.moveRight();
        }
    }
}
