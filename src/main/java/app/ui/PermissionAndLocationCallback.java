/*
 * Serves SearchFragment as three kinds of callback in one type: a LiveData observer, a
 * permission-result callback and a location success listener. The index set at construction picks
 * the behaviour in onChanged and onSuccess, while onActivityResult ignores it. The observers drive
 * the search list from the query, the search-active flag and result lists. The permission result
 * decides whether to show the location prompt or load the last known location, and a successful
 * location lookup then loads nearby stations.
 */
package app.ui;

import android.location.Location;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;
import androidx.transition.AutoTransition;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.List;
import java.util.Map;

import app.analytics.Analytics;
import androidx.core.content.ContextCompat;
import app.databinding.FragmentSearchBinding;
import androidx.activity.result.ActivityResultCallback;
import uk.co.teldera.isubway.ui.SearchFragment;

public final class PermissionAndLocationCallback implements ActivityResultCallback, OnSuccessListener, Observer {
    public final int index;
    public final SearchFragment mapFragment;

    public PermissionAndLocationCallback(SearchFragment searchFragment, int i) {
        this.index = i;
        this.mapFragment = searchFragment;
    }

    @Override
    public void onChanged(Object obj) {
        SearchFragment searchFragment = this.mapFragment;
        switch (this.index) {
            // Query text changes update results only while search is active; the flag is unboxed,
            // so a null value would throw.
            case 3:
                String str = (String) obj;
                if (((Boolean) searchFragment.viewModel.searchActive.getValue()).booleanValue()) {
                    searchFragment.searchAdapter.searchText = str;
                    searchFragment.updateResults(str);
                    return;
                }
                return;
            case 4:
                // Turning search on reapplies the current query; turning it off clears the results
                // by passing an empty string.
                Boolean bool = (Boolean) obj;
                searchFragment.getClass();
                if (bool.booleanValue()) {
                    searchFragment.searchAdapter.searchText = (String) searchFragment.viewModel.query.getValue();
                    searchFragment.updateResults((String) searchFragment.viewModel.query.getValue());
                    return;
                }
                searchFragment.updateResults("");
                return;
            case 5:
                // Refreshes nearby stations, favourites and places and asks for location, then
                // opens the nearby section and closes the other four.
                searchFragment.loadNearbyStations();
                searchFragment.favouritesAdapter.setItems(searchFragment.results);
                searchFragment.loadNearbyPois();
                searchFragment.requestLocationAccess();
                FragmentSearchBinding binding = searchFragment.binding;
                TextView textView = binding.nearbyHeader;
                // Visibility 0 is View.VISIBLE; this change comes before beginDelayedTransition,
                // so it appears at once while the collapses below animate.
                binding.nearbyContent.setVisibility(0);
                textView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, ContextCompat.getDrawable(searchFragment.getContext(), 2131231037), null);
                LinearLayout linearLayout = searchFragment.binding.sectionsLayout;
                Transition transition = new AutoTransition();
                transition.setDuration(searchFragment.getResources().getInteger(android.R.integer.config_shortAnimTime));
                // The transition captures the layout at this call, so only later changes, the four
                // collapses, animate over the system short animation time.
                TransitionManager.beginDelayedTransition(linearLayout, transition);
                binding = searchFragment.binding;
                searchFragment.collapseSection(binding.recentHeader, binding.recentContent);
                binding = searchFragment.binding;
                searchFragment.collapseSection(binding.favouritesHeader, binding.favouritesContent);
                binding = searchFragment.binding;
                searchFragment.collapseSection(binding.linesHeader, binding.linesContent);
                binding = searchFragment.binding;
                searchFragment.collapseSection(binding.placesHeader, binding.placesContent);
                searchFragment.updateResults((String) searchFragment.viewModel.query.getValue());
                searchFragment.searchAdapter.searchText = (String) searchFragment.viewModel.query.getValue();
                return;
            default:
                // Indexes other than 3, 4 and 5 treat the value as a result list and hand it to
                // the search adapter.
                searchFragment.searchAdapter.setItems((List) obj);
                return;
        }
    }

    @Override
    public void onActivityResult(Object obj) {
        SearchFragment searchFragment = this.mapFragment;
        Map map = (Map) obj;
        Boolean bool = Boolean.FALSE;
        // A permission missing from the map counts as denied through the FALSE default, and a null
        // value is also treated as denied.
        Boolean fineGranted = (Boolean) map.getOrDefault("android.permission.ACCESS_FINE_LOCATION", bool);
        Boolean coarseGranted = (Boolean) map.getOrDefault("android.permission.ACCESS_COARSE_LOCATION", bool);
        // Either grant is enough. With fine denied but coarse granted, the prompt is hidden (8 is
        // View.GONE) and the last known location is loaded; only when both are denied is the
        // prompt shown.
        if (fineGranted == null || !fineGranted.booleanValue()) {
            if (coarseGranted == null || !coarseGranted.booleanValue()) {
                searchFragment.showLocationPermissionPrompt();
            } else {
                searchFragment.binding.locationPermissionView.setVisibility(8);
                searchFragment.loadLastKnownLocation();
            }
        } else {
            searchFragment.binding.locationPermissionView.setVisibility(8);
            searchFragment.loadLastKnownLocation();
        }
        Analytics.trackLocationPermission(searchFragment.getActivity());
    }

    @Override
    public void onSuccess(Object obj) {
        SearchFragment searchFragment = this.mapFragment;
        int i = this.index;
        Location location = (Location) obj;
        searchFragment.getClass();
        switch (i) {
            case 1:
                // A null location is ignored. Index 1 also stores the fix in the static
                // SearchFragment.lastLocation, shared by every fragment instance, before loading
                // stations.
                if (location != null) {
                    SearchFragment.lastLocation = location;
                    searchFragment.loadStationsNear(new LatLng(location.getLatitude(), location.getLongitude()));
                    return;
                }
                return;
            default:
                if (location != null) {
                    searchFragment.loadStationsNear(new LatLng(location.getLatitude(), location.getLongitude()));
                    return;
                }
                return;
        }
    }
}
