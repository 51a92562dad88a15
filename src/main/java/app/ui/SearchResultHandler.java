/*
 * Handles the result of a location search started from the home location screen. A result is used
 * only when it is successful, the fragment's request code is 3463 and the result type is STATION.
 * If a change is pending, the result becomes the home favourite and the map centre is set to
 * "home". Otherwise the map centre is set to "station" and the station id is stored in shared
 * preferences.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import uk.co.teldera.isubway.model.FavouriteLocationManager;
import uk.co.teldera.isubway.model.FavouriteManager;
import uk.co.teldera.isubway.model.SearchableLocation;
import uk.co.teldera.isubway.model.StationSearchResult;
import uk.co.teldera.isubway.ui.HomeLocationFragment;
import uk.co.teldera.isubway.utils.AppUtils;

public final class SearchResultHandler implements ActivityResultCallback {
    public final HomeLocationFragment fragment;

    public SearchResultHandler(HomeLocationFragment homeLocationFragment) {
        this.fragment = homeLocationFragment;
    }

    @Override
    public final void onActivityResult(Object obj) {
        ActivityResult activityResult = (ActivityResult) obj;
        Intent intent = activityResult.getData();
        int resultCode = activityResult.getResultCode();
        HomeLocationFragment homeLocationFragment = this.fragment;
        // A result code of -1 is Activity.RESULT_OK. The intent is read only on this branch, so a
        // result without data is not unpacked here.
        if (resultCode == -1) {
            SearchableLocation searchableLocation = (SearchableLocation) intent.getParcelableExtra("SEARCH_RESULT_PARCELABLE");
            int requestCode = homeLocationFragment.requestCode;
            // Both checks must pass before anything changes. Any other request code or result type
            // returns without saving anything.
            if (requestCode != 3463 || (SearchableLocation.Type) intent.getParcelableExtra("SEARCH_RESULT_TYPE") != SearchableLocation.Type.STATION) {
                return;
            }
            // isChangePending is unboxed here, so the fragment must have set it to a non-null
            // value.
            if (homeLocationFragment.isChangePending.booleanValue()) {
                // The result is tagged with the home key before it is saved as a favourite, so it
                // is stored as the home entry.
                searchableLocation.setLocationTag(FavouriteManager.homeKey);
                homeLocationFragment.homeAddressText.setText(searchableLocation.getName());
                FavouriteLocationManager.addFavourite(searchableLocation, homeLocationFragment.getContext());
                FavouriteManager manager = FavouriteManager.getInstance();
                Context contextRequireContext = homeLocationFragment.requireContext();
                manager.getClass();
                FavouriteManager.setMapCentreSetting(contextRequireContext, "home");
            } else {
                // This cast depends on the STATION type check above. The station id is then saved
                // as the map centre.
                StationSearchResult stationSearchResult = (StationSearchResult) searchableLocation;
                AppUtils.logDebug("MapCentre", "Location Selected");
                short stationId = stationSearchResult.getId();
                FavouriteManager manager = FavouriteManager.getInstance();
                Context contextRequireContext = homeLocationFragment.requireContext();
                manager.getClass();
                FavouriteManager.setMapCentreSetting(contextRequireContext, "station");
                FavouriteManager prefsManager = FavouriteManager.getInstance();
                Context prefsContext = homeLocationFragment.requireContext();
                prefsManager.getClass();
                // The id goes into the "LineNotificationPrefs" file under "MapCentreStation".
                // apply() writes it asynchronously.
                SharedPreferences.Editor editorEdit = prefsContext.getSharedPreferences("LineNotificationPrefs", 0).edit();
                editorEdit.putInt("MapCentreStation", stationId);
                editorEdit.apply();
            }
        } else {
            FavouriteManager manager = FavouriteManager.getInstance();
            Context context = homeLocationFragment.getContext();
            manager.getClass();
            if (FavouriteManager.getMapCentreStation(context) != -1) {
                homeLocationFragment.isChangePending.booleanValue();
            }
        }
    }
}
