/*
 * Routes clicks on map controls to the MapFragment, with the int from the constructor choosing the
 * branch: 0 opens beta feedback, 1 asks for location permission, 2 starts station search, 3
 * toggles the side drawer, 4 looks up the closest station and any other value opens route
 * planning. Every branch reads the fragment's activity at click time, and several cast it to
 * HomeActivity, so the fragment must be attached to that activity when those branches run.
 */
package app.geometry;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelStoreOwner;

import com.melvovio.advertising.BlendedInterstitialManager.InteractionType;

import app.adapter.TaggedAdapter;
import app.analytics.Analytics;
import app.bridge.TaggedHolder;
import app.viewmodel.SearchViewModel;
import uk.co.teldera.isubway.R;
import uk.co.teldera.isubway.ui.BetaFeedbackActivity;
import uk.co.teldera.isubway.ui.HomeActivity;
import uk.co.teldera.isubway.ui.SearchActivity;

public final class MapButtonClickListener implements View.OnClickListener {
    public final MapFragment fragment;
    public final int action;

    public MapButtonClickListener(MapFragment mapFragment, int i) {
        this.action = i;
        this.fragment = mapFragment;
    }

    @Override
    public final void onClick(View view) {
        int i = this.action;
        MapFragment mapFragment = this.fragment;
        switch (i) {
            case 0:
                // Guards against a detached fragment, where getActivity returns null and starting
                // the activity would throw.
                if (mapFragment.getActivity() != null) {
                    Analytics.logEvent("BetaMap_FeedbackIcon_Tapped");
                    Intent intent = new Intent();
                    intent.setClass(mapFragment.getContext(), BetaFeedbackActivity.class);
                    intent.addFlags(268435456);
                    mapFragment.getActivity().startActivity(intent);
                    return;
                }
                return;
            case 1:
                // Launches only when permission is missing; with permission already granted the
                // click does nothing. MapLocationListener reuses this branch as the action of its
                // permission snackbar.
                if (!mapFragment.hasLocationPermission() && mapFragment.getActivity() != null) {
                    String[] strArr = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
                    mapFragment.startLauncher.launch(strArr);
                    return;
                }
                return;
            case 2:
                // Unlike cases 0 and 1, this branch casts getActivity() to HomeActivity with no
                // null check, so a detached fragment throws here.
                Analytics.logEvent("Map Search");
                ((HomeActivity) mapFragment.getActivity()).closeDrawer();
                mapFragment.animateMapToolbar(true);
                TaggedAdapter.triggerBlendedInterstitial((HomeActivity) mapFragment.getActivity(), InteractionType.BLOCKED_MODE, (HomeActivity) mapFragment.getActivity());
                Intent intent2 = new Intent(mapFragment.getActivity(), SearchActivity.class);
                Analytics.logScreenView(mapFragment, "Search");
                intent2.putExtra("SEARCH_RESULT_TYPE", SearchActivity.SearchType.TYPE_STATION_SEARCH);
                intent2.putExtra("INCLUDE_NON_TUBE", true);
                intent2.putExtra("SEARCH_ACTIVE_MAP", mapFragment.getCurrentMapId());
                // Request code checked when the station search returns
                mapFragment.pendingTabIndex = 3463;
                // SearchResultCallback handles the returned station only when pendingTabIndex is
                // 3463, so the value has to be set before this launch.
                mapFragment.settingsLauncher.launch(intent2);
                mapFragment.updatePinchZoom();
                return;
            case 3:
                Analytics.logMenuEvent("Map Side Menu");
                mapFragment.animateMapToolbar(true);
                ((HomeActivity) mapFragment.getActivity()).toggleDrawer();
                return;
            case 4:
                Analytics.logEvent("Map Close Station");
                // With location services off, the click only logs the event.
                if (uk.co.teldera.isubway.location.LocationUtils.isLocationEnabled(mapFragment.getActivity())) {
                    mapFragment.requestLocation();
                    return;
                }
                return;
            default:
                ((HomeActivity) mapFragment.getActivity()).selectMenuItem(R.id.drawer_plan_route);
                // Origin and destination are cleared before route fragment "d" is shown, so it
                // opens without endpoints from an earlier plan.
                SearchViewModel searchViewModel = (SearchViewModel) new TaggedHolder((ViewModelStoreOwner) mapFragment.getActivity()).get(SearchViewModel.class);
                searchViewModel.origin = null;
                searchViewModel.destination = null;
                Bundle bundle = new Bundle();
                // The key reads selected_timezone, but the value stored is the current map id.
                bundle.putInt("selected_timezone", mapFragment.getCurrentMapId());
                ((HomeActivity) mapFragment.getActivity()).showFragment("d", bundle, null);
                return;
        }
    }
}
