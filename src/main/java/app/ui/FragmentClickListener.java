/*
 * One click listener serves the favourites screen's buttons, with the mode chosen at construction.
 * The navigation modes hand off to HomeActivity's menu. The edit modes go through setEditing,
 * which switches the adapter flag, the redraw, dragging and the view model's mode together.
 */
package app.ui;

import android.view.View;

import uk.co.teldera.isubway.R;
import uk.co.teldera.isubway.model.FavouriteManager;
import uk.co.teldera.isubway.ui.FavouriteRoutesFragment;
import uk.co.teldera.isubway.ui.HomeActivity;

/**
 * Buttons of the favourites screen. Modes 0 (search), 1 (add, on the empty list) and 2 (add
 * another) open the route planner, where a journey is saved from its detail; 3 starts editing
 * (rows show their remove area and can be dragged), 4 ends it and saves the order.
 */
public final class FragmentClickListener implements View.OnClickListener {
    public final FavouriteRoutesFragment fragment;
    public final int mode;

    public FragmentClickListener(FavouriteRoutesFragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 0:
            case 1:
            case 2:
                ((HomeActivity) fragment.getActivity()).showMenuFragment(R.id.drawer_plan_route, null);
                return;
            case 3:
                setEditing(true);
                return;
            // Any mode above 3 ends editing, not only 4.
            default:
                setEditing(false);
                // Saved after setEditing(false), so the stored order is the one the list holds
                // once dragging is off.
                FavouriteManager.saveFavourites(fragment.routesAdapter.items, fragment.getContext());
        }
    }

    private void setEditing(boolean editing) {
        // expandAll reaches every row through the full notifyDataSetChanged that follows, which
        // rebinds the rows already on screen.
        fragment.routesAdapter.expandAll = editing;
        fragment.routesAdapter.notifyDataSetChanged();
        fragment.setDragEnabled(editing);
        // Set last, so observers of modeActive see the adapter and drag state already switched.
        fragment.favouritesViewModel.modeActive.setValue(editing);
    }
}
