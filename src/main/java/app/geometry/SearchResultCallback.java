/*
 * Receives the result of the station search activity and, when a station was picked, selects it on
 * the map and opens its info card. Every path ends in one call to triggerBlendedInterstitial:
 * minor for a cancelled or unrelated result, major once a result was chosen. It relies on
 * pendingTabIndex, set before the search was launched, to tell the station search apart from other
 * launches.
 */
package app.geometry;

import android.content.Intent;
import android.os.Bundle;

import androidx.activity.result.ActivityResult;

import com.melvovio.advertising.BlendedInterstitialManager.InteractionType;

import app.adapter.TaggedAdapter;
import app.analytics.Analytics;
import androidx.activity.result.ActivityResultCallback;
import app.util.BundleFactory;
import uk.co.teldera.isubway.model.FavouriteManager;
import uk.co.teldera.isubway.model.SearchableLocation;
import uk.co.teldera.isubway.model.StationSearchResult;
import uk.co.teldera.isubway.ui.HomeActivity;
import uk.co.teldera.isubway.utils.AppUtils;

public final class SearchResultCallback implements ActivityResultCallback {
    public final MapFragment fragment;

    public SearchResultCallback(MapFragment mapFragment) {
        this.fragment = mapFragment;
    }

    @Override
    public final void onActivityResult(Object obj) {
        ActivityResult activityResult = (ActivityResult) obj;
        Intent intent2 = activityResult.getData();
        InteractionType minorInteraction = InteractionType.MINOR_INTERACTION;
        MapFragment mapFragment = this.fragment;
        // -1 is Activity.RESULT_OK; any other code, such as a cancel, skips all handling.
        if (activityResult.getResultCode() != -1) {
            TaggedAdapter.triggerBlendedInterstitial(mapFragment.getActivity(), minorInteraction, (HomeActivity) mapFragment.getActivity());
            return;
        }
        // Read before the request code check; the data intent must be present on an OK result or
        // this line throws.
        SearchableLocation searchableLocation = (SearchableLocation) intent2.getParcelableExtra("SEARCH_RESULT_PARCELABLE");
        // 3463 is the request code of the station search
        if (mapFragment.pendingTabIndex != 3463) {
            TaggedAdapter.triggerBlendedInterstitial(mapFragment.getActivity(), minorInteraction, (HomeActivity) mapFragment.getActivity());
            return;
        }
        SearchableLocation.Type type = (SearchableLocation.Type) intent2.getParcelableExtra("SEARCH_RESULT_TYPE");
        SearchableLocation.Type type2 = SearchableLocation.Type.STATION;
        InteractionType majorInteraction = InteractionType.MAJOR_INTERACTION;
        // A non-station result still counts as a major interaction but does not move the map.
        if (type != type2) {
            TaggedAdapter.triggerBlendedInterstitial(mapFragment.getActivity(), majorInteraction, (HomeActivity) mapFragment.getActivity());
            return;
        }
        // The cast relies on a STATION result being a StationSearchResult.
        StationSearchResult stationSearchResult = (StationSearchResult) searchableLocation;
        AppUtils.log("MXMapFragment", "Location Selected");
        // The prompt is skipped when suppressed or once the consent flow has started on
        // HomeActivity.
        if (!AppUtils.isPromptSuppressed(mapFragment.getActivity()) && !((HomeActivity) mapFragment.getActivity()).consentFlowStarted) {
            AppUtils.showPrompt(mapFragment.getActivity());
        }
        short stationId = stationSearchResult.getId();
        // The short id is widened to int for the position LiveData, and the same id goes to
        // refreshTile and the info card bundle.
        mapFragment.viewModel.getPosition().setValue((int) stationId);
        mapFragment.refreshTile(stationId);
        Bundle bundle = new Bundle();
        bundle.putInt("station-id", stationId);
        bundle.putInt("active-map", mapFragment.getCurrentMapId());
        ((HomeActivity) mapFragment.getActivity()).showFragment("StationInfoHoldFragment", bundle, null);
        // Set only after showFragment returns, so it stays unchanged if showing the card throws.
        mapFragment.stationCardShown = true;
        if (TaggedAdapter.isBlendedModeEnabled()) {
            Bundle actionBundle = new Bundle();
            actionBundle.putString("station_selected", "MXMapFragment");
            Analytics.logUserAction(actionBundle, "user_action");
        }
        String stringExtra = intent2.getStringExtra("SEARCH_LOCATION_TAG");
        Bundle c = BundleFactory.of("source", "search");
        // Only the home and work favourite tags are logged; a null or any other tag adds no
        // selection event.
        if (stringExtra != null) {
            String str = FavouriteManager.homeKey;
            if (stringExtra.equals(str)) {
                c.putString("place", str);
                Analytics.logSelection(c, "Favourite_place_selected");
            } else {
                String str2 = FavouriteManager.workKey;
                if (stringExtra.equals(str2)) {
                    c.putString("place", str2);
                    Analytics.logSelection(c, "Favourite_place_selected");
                }
            }
        }
        TaggedAdapter.triggerBlendedInterstitial(mapFragment.getActivity(), majorInteraction, (HomeActivity) mapFragment.getActivity());
    }
}
