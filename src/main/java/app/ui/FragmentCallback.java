/*
 * One callback class serves two fragments. target is cast to RoutePlannerFragment in the observer
 * and location paths and to FavouriteRoutesFragment in the scroll path, so the fragment passed in
 * must match the interface the instance is registered for. Picked locations flow from the search
 * view model into the route view model and the planner's fields, and every planner path ends by
 * refreshing the plan button. The scroll path walks the adapter's items and acts only on rows that
 * are laid out and on screen.
 */
package app.ui;

import android.graphics.Rect;
import android.location.Location;
import android.view.View;

import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.Observer;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnSuccessListener;

import app.departures.ui.FavouriteRoutesAdapter;
import datasource.LineRepository;
import uk.co.teldera.isubway.model.SearchableLocation;
import uk.co.teldera.isubway.model.favourites.FavouriteRoute;
import uk.co.teldera.isubway.ui.FavouriteRoutesFragment;
import uk.co.teldera.isubway.ui.RoutePlannerFragment;

/**
 * Callbacks of the route planner and the favourites screen; target and kind pick the work.
 * Route planner: kind 0 takes the device's last location as the start, kind 1 puts the location
 * picked in the search results into the field being edited (requestCode 23346 start, 363
 * destination), kind 2 brings the plan button up to date. Favourites: scrolling resolves the
 * journeys of the routes that have come into view.
 */
public final class FragmentCallback implements Observer<Object>, OnSuccessListener<Object>,
        NestedScrollView.OnScrollChangeListener {
    /**
     * Cast again on each callback to the fragment type that callback serves; a mismatch throws
     * ClassCastException.
     */
    public final Object target;
    public final int kind;

    public FragmentCallback(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onChanged(Object value) {
        RoutePlannerFragment planner = (RoutePlannerFragment) target;
        if (kind == 1) {
            // Null, and any value that is not a SearchableLocation, ends the call without touching
            // the fields or the plan button.
            if (!(value instanceof SearchableLocation)) {
                return;
            }
            SearchableLocation location = (SearchableLocation) value;
            // Taken once: the field's text watcher would otherwise apply it again on each setText.
            planner.searchViewModel.stationResult.setValue(null);
            // Only 363 selects the destination; 23346, or any other request code, fills the start.
            if (planner.requestCode == 363) {
                planner.routeViewModel.destination = location;
                planner.setEndLocation(location);
            } else {
                // Both the view model's origin and the visible start field are set, which keeps
                // the two in step.
                planner.routeViewModel.origin = location;
                planner.setStartLocation(location);
                // Focus moves on to the destination field only while no end location is chosen.
                if (planner.endLocation == null) {
                    planner.endLocationInput.requestFocus();
                }
            }
            planner.updatePlanButton();
        } else if (planner.planCard != null) {
            planner.updatePlanButton();
        }
    }

    @Override
    public void onSuccess(Object result) {
        RoutePlannerFragment planner = (RoutePlannerFragment) target;
        // Drops results that are not a Location, and results that arrive once the fragment no
        // longer has a context.
        if (result instanceof Location && planner.getContext() != null) {
            Location location = (Location) result;
            // The fix becomes a LatLng and is wrapped by buildCurrentLocation before it is set as
            // the start.
            planner.setStartLocation(planner.buildCurrentLocation(new LatLng(location.getLatitude(), location.getLongitude())));
            planner.updatePlanButton();
        }
    }

    @Override
    public void onScrollChange(NestedScrollView view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        FavouriteRoutesFragment fragment = (FavouriteRoutesFragment) target;
        FavouriteRoutesAdapter adapter = fragment.routesAdapter;
        // Does nothing until the adapter, the list and its layout manager all exist.
        if (adapter == null || fragment.routesList == null || fragment.routesList.getLayoutManager() == null) {
            return;
        }
        Rect visible = new Rect();
        // Item i is paired with the view at list position i, so the adapter's item order must
        // match the list's positions.
        for (int i = 0; i < adapter.items.size(); i++) {
            FavouriteRoute route = (FavouriteRoute) adapter.items.get(i);
            View row = fragment.routesList.getLayoutManager().findViewByPosition(i);
            // getGlobalVisibleRect returns false for rows scrolled out of view, and
            // findViewByPosition gives null for rows not laid out. Routes that already have an
            // offlineJourney are skipped.
            if (route.offlineJourney == null && row != null && row.getGlobalVisibleRect(visible)) {
                // Runs for each matching row on every scroll event; the count passed in is the
                // settings view model's current value.
                adapter.resolveRoute(fragment.getContext(), LineRepository.getInstance(), fragment.settingsViewModel.getCount().getValue(), route);
            }
        }
    }
}
