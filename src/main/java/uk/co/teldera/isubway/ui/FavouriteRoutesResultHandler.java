/*
 * Handles the result of the search screen that the favourite routes fragment opens, and turns it
 * into navigation or changes to favourites. It first logs an analytics event (only in blended
 * mode) and triggers an interstitial. It then checks the result code against a chain of resource
 * codes and runs only the first branch that matches. The branches open the plan-route, map or
 * favourites screens, show a changed route, relaunch search for a home or work slot, save a picked
 * home or work location, or rename matching routes. The fragment's pendingSlot field links two
 * results: the favourite branch sets it before relaunching search, and a later result whose code
 * matches none of the earlier codes is saved into that slot. Favourites are then synced unless the
 * result is RESULT_OK and carries a ShowAlertDialog extra.
 */
package uk.co.teldera.isubway.ui;

import app.adapter.TaggedAdapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.activity.result.ActivityResult;
import androidx.lifecycle.ViewModelStoreOwner;

import com.melvovio.advertising.BlendedInterstitialManager;

import app.bridge.TaggedHolder;
import app.departures.ui.FavouriteRoutesAdapter;
import app.viewmodel.SearchViewModel;

import androidx.activity.result.ActivityResultCallback;

import app.analytics.Analytics;

import uk.co.teldera.isubway.R;
import uk.co.teldera.isubway.model.FavouriteLocationManager;
import uk.co.teldera.isubway.model.FavouriteManager;
import uk.co.teldera.isubway.model.SearchableLocation;
import uk.co.teldera.isubway.model.favourites.FavouriteRoute;
import uk.co.teldera.isubway.utils.AppUtils;
import uk.co.teldera.isubway.viewmodel.FavouritesViewModel;

/**
 * Keeps the owning fragment so each branch can reach its activity, resources, view models, adapter
 * and search launcher.
 */
public final class FavouriteRoutesResultHandler implements ActivityResultCallback {
    public final FavouriteRoutesFragment fragment;

    public FavouriteRoutesResultHandler(FavouriteRoutesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onActivityResult(Object obj) {
        Intent data;
        // The callback is raw, so the result arrives as Object and is cast on the assumption that
        // the launcher's contract delivers an ActivityResult.
        ActivityResult result = (ActivityResult) obj;

        if (TaggedAdapter.isBlendedModeEnabled()) {
            Bundle bundle = new Bundle();
            bundle.putString("ads_unpaused", "FavouritesFragment");
            Analytics.logEvent(bundle, "user_action");
        }
        // Runs for every result, whether or not the blended-mode analytics event above was logged.
        TaggedAdapter.triggerBlendedInterstitial((HomeActivity) this.fragment.getActivity(), BlendedInterstitialManager.InteractionType.MINOR_INTERACTION, (HomeActivity) this.fragment.getActivity());


        data = result.getData();
        int resultCode = result.getResultCode();
        AppUtils.logDebug("FavouritesFragment", "onActivityResult [" + resultCode + "]");

        // Result codes come from integer resources, not constants, so they must match whatever the
        // search screen sets with the same resources.
        if (resultCode == fragment.getResources().getInteger(R.integer.search_response_code_saved_route)) {

            // Navigation happens only when the fragment is still attached and data came back;
            // otherwise this result is dropped and only the sync below runs.
            if (((HomeActivity) fragment.getActivity()) != null) {
                if(data!=null){

                    ((HomeActivity) fragment.getActivity()).selectMenuItem(R.id.drawer_plan_route);
                    SearchViewModel searchViewModel = (SearchViewModel) new TaggedHolder((ViewModelStoreOwner) fragment.getActivity()).createViewModelKey(
                            SearchViewModel.class);
                    // Clears the shared search state so the plan-route screen starts from the
                    // picked destination rather than a stale origin, destination or selection.
                    searchViewModel.selectedLocation.setValue(null);
                    searchViewModel.destination = null;
                    searchViewModel.origin = null;
                    Bundle bundle = new Bundle();
                    SearchableLocation location = data.getParcelableExtra("SEARCH_RESULT_PARCELABLE");
                    // The origin id is passed as -2 and the destination is the identifier of the
                    // picked location.
                    bundle.putInt("from_station_id", -2);
                    bundle.putInt("to_station_id", location.getIdentifier());
                    bundle.putInt("selected_timezone", 0);

                    ((HomeActivity) fragment.getActivity()).showFragment("d", bundle, null);

                }


            }

        } else if (resultCode == fragment.getResources().getInteger(R.integer.search_response_code_map_results)) {
            SearchableLocation location = data.getParcelableExtra("location");
            Bundle bundle = new Bundle();
            bundle.putInt("station-id", location.getIdentifier());
            bundle.putBoolean("show-departures", true);
            ((HomeActivity) fragment.getActivity()).showFragment("MXMapFragment", bundle, null);
        } else if (resultCode == fragment.getResources().getInteger(R.integer.search_response_code_changed)) {
            FavouriteRoute route = data.getParcelableExtra(FavouriteManager.favouriteParcelableKey);
            fragment.showRouteResult(route);
        } else if (resultCode == fragment.getResources().getInteger(R.integer.search_response_code_departures)) {
            if (((HomeActivity) fragment.getActivity()) != null) {
                ((HomeActivity) fragment.getActivity()).showFragment("FavouritesFragment", null, null);
            }
        } else if (resultCode == fragment.getResources().getInteger(R.integer.search_response_code_favourite)) {
            // Type starts as home, so it stays home when neither flag is set: home=false,
            // work=true gives work; both false gives home.
            int type = fragment.getResources().getInteger(R.integer.favcard_home);
            if (data.getBooleanExtra(FavouriteManager.homeKey, false)) {
                type = fragment.getResources().getInteger(R.integer.favcard_home);
            } else if (data.getBooleanExtra(FavouriteManager.workKey, false)) {
                type = fragment.getResources().getInteger(R.integer.favcard_work);
            }
            Intent searchActivity = new Intent(fragment.getActivity(), SearchActivity.class);
            searchActivity.putExtra("SEARCH_RESULT_TYPE", SearchActivity.SearchType.TYPE_FAVOURITE);
            // Set before launching so the next result, which matches none of the earlier codes, is
            // routed to the home/work branch below.
            fragment.pendingSlot = type;
            fragment.searchLauncher.launch(searchActivity);
        } else if (fragment.pendingSlot == fragment.getResources().getInteger(R.integer.favcard_home) || fragment.pendingSlot == fragment.getResources().getInteger(R.integer.favcard_work)) {
            // a home or work location was picked in the search screen
            if (data != null) {
                SearchableLocation location = data.getParcelableExtra("SEARCH_RESULT_PARCELABLE");

                // Each slot has its own status and updated-time; only the chosen slot's pair is
                // reset before saving.
                if(fragment.pendingSlot==fragment.getResources().getInteger(R.integer.favcard_home)){
                    location.setLocationTag(FavouriteManager.homeKey);
                    fragment.favouritesViewModel.homeStatus.setValue(FavouritesViewModel.StationStatus.NONE);
                    fragment.favouritesViewModel.homeUpdated.setValue(0L);
                }
                else{
                    location.setLocationTag(FavouriteManager.workKey);
                    fragment.favouritesViewModel.workStatus.setValue(FavouritesViewModel.StationStatus.NONE);
                    fragment.favouritesViewModel.workUpdated.setValue(0L);
                }
                // The location is saved first, so refreshStationCards sees the new home or work
                // entry.
                FavouriteLocationManager.addFavourite(location, fragment.getContext());
                fragment.refreshStationCards();
                // postValue queues these updates for the main thread, so both statuses end as NONE
                // after the synchronous refresh above.
                fragment.favouritesViewModel.homeStatus.postValue(FavouritesViewModel.StationStatus.NONE);

                fragment.favouritesViewModel.workStatus.postValue(FavouritesViewModel.StationStatus.NONE);

            }
            // Reset even when no data came back, so a later unrelated result does not fall into
            // this branch.
            fragment.pendingSlot = -1;
        } else if (resultCode == fragment.getResources().getInteger(R.integer.search_response_code_nicknamechanged)) {
            AppUtils.logDebug("FavouritesFragment", "user changed nicknames");
            FavouriteRoute favouriteChanged = data.getParcelableExtra("favouritechanged");
            FavouriteRoutesAdapter  adapter = fragment.routesAdapter;
            // The loop does not stop at the first match: every route that isSameRoute reports as
            // matching gets the new name and its own change notification.
            for (int i = 0; i < adapter.items.size(); i++) {

                if (favouriteChanged.isSameRoute((FavouriteRoute) adapter.items.get(i))) {

                    AppUtils.logDebug("g", "favourite nickname updated at index [" + i + "]");
                    ((FavouriteRoute) adapter.items.get(i)).name = favouriteChanged.name;
                    adapter.notifyItemChanged(i);
                }
            }
        }
        if (resultCode == Activity.RESULT_OK && data.getStringExtra("ShowAlertDialog") != null) {
            if (data.getBooleanExtra("ShowAlertDialogExtra", false)) {

                String title = fragment.getString(R.string.limitation_service_title);


            }
        } else {
            // Runs for every result except RESULT_OK with a non-null ShowAlertDialog extra,
            // including results already handled by a branch above.
            fragment.syncFavourites();
        }
    }
}
