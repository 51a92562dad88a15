/*
 * Plays two roles for HomeLocationFragment when the map is set to centre on the current location.
 * As an activity-result callback, it reads the location permission results and saves
 * "currentlocation" if fine or coarse access was granted; otherwise it asks for location again. As
 * a location success listener, it finds the nearest station to the fix. It saves "currentlocation"
 * only if the fix is within 10 km of that station, and warns the user when the fix is far away and
 * outside Berlin.
 */
package app.ui;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.snackbar.Snackbar;

import java.util.Map;

import app.analytics.Analytics;
import androidx.activity.result.ActivityResultCallback;
import datasource.LineRepository;
import uk.co.teldera.isubway.R;
import uk.co.teldera.isubway.model.FavouriteManager;
import uk.co.teldera.isubway.model.datamanager.LineDetails;
import uk.co.teldera.isubway.model.datamanager.SubwayDataManager;
import uk.co.teldera.isubway.ui.HomeLocationFragment;
import uk.co.teldera.isubway.utils.AppUtils;

public final class PermissionResultCallback implements ActivityResultCallback, OnSuccessListener<Object> {
    public final HomeLocationFragment owner;

    public PermissionResultCallback(HomeLocationFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onActivityResult(Object object) {
        Map permissions = (Map) object;
        HomeLocationFragment fragment = this.owner;
        // Permissions missing from the result map count as not granted because getOrDefault falls
        // back to false.
        Boolean fineLocationGranted = (Boolean)permissions.getOrDefault("android.permission.ACCESS_FINE_LOCATION", false);
        Boolean coarseLocationGranted = (Boolean)permissions.getOrDefault("android.permission.ACCESS_COARSE_LOCATION", false);
        if (fineLocationGranted != null && fineLocationGranted) {
            FavouriteManager.getInstance().setMapCentreSetting(fragment.getContext(), "currentlocation");
        } else if (coarseLocationGranted != null && coarseLocationGranted) {
            FavouriteManager.getInstance().setMapCentreSetting(fragment.getContext(), "currentlocation");
        } else {
            // With neither permission granted, the fragment is asked to request location again.
            fragment.requestLocation();
        }

        // Runs for every result, granted or not.
        Analytics.trackLocationPermission(fragment.getActivity());
    }

    @Override
    public void onSuccess(Object object) {
        Location location = (Location)object;
        HomeLocationFragment fragment = this.owner;

        // A null location means no fix was available, and nothing changes.
        if (location != null) {
            LatLng currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
            // Two cached coordinates replace the device fix for the station lookup, and the
            // distance check below is then skipped, so no setting is written.
            if (AppUtils.cachedCoordinates.length == 2) {
                currentLocation = new LatLng(AppUtils.cachedCoordinates[0], AppUtils.cachedCoordinates[1]);
            }

            SubwayDataManager dataManager = LineRepository.getDataManager();
            // The nearest-station search takes the current count from the fragment's view model as
            // its second argument.
            int mapCentreStation = dataManager.nearestStation(currentLocation, (Integer) fragment.getViewModel().getCount().getValue());
            LineDetails nearestStationDetails = dataManager.getStation(mapCentreStation);

            Location stationLocation = new Location("station location");
            stationLocation.setLatitude(nearestStationDetails.latitude);
            stationLocation.setLongitude(nearestStationDetails.longitude);

            if (AppUtils.cachedCoordinates.length != 2) {
                // The distance is measured from the device fix in metres, so for example a fix 12
                // km from its nearest station fails this check.
                if (location.distanceTo(stationLocation) > 10000.0F) {
                    if (!AppUtils.isInBerlin(currentLocation.latitude, currentLocation.longitude)) {
                        // Far from any station and outside Berlin, the user sees a long snackbar
                        // (0 is Snackbar.LENGTH_LONG) and the selection falls back to the default
                        // option; far away but inside Berlin, nothing is written.
                        Snackbar.make(fragment.loadingView, fragment.getString(R.string.outside_berlin, fragment.getString(R.string.migrated_to_new_map)), 0).show();
                        fragment.defaultOption.setChecked(true);
                    }
                } else {
                    FavouriteManager.getInstance().setMapCentreSetting(fragment.getContext(), "currentlocation");
                }
            }
        }
    }
}
