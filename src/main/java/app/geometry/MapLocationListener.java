/*
 * Connects the MapFragment to LiveData updates, permission results and location lookups, with the
 * constructor's action picking which behaviour runs inside each callback. Location results become
 * a nearest-station lookup on the current map through LineRepository, and that station then drives
 * the view model position, overlay, tile and map centre. Permission results either request a
 * location fix or continue into the notification permission and tooltip steps, and both
 * location-permission paths end by logging the permission state.
 */
package app.geometry;

import android.location.Location;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.lifecycle.Observer;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.snackbar.Snackbar;

import java.util.Map;

import app.analytics.Analytics;
import app.pellavan.CarriageExitManager;
import app.config.OnboardingConsent;
import datasource.LineRepository;
import androidx.activity.result.ActivityResultCallback;
import uk.co.teldera.isubway.model.datamanager.LineDetails;
import uk.co.teldera.isubway.model.datamanager.SubwayDataManager;
import uk.co.teldera.isubway.ui.HomeActivity;
import uk.co.teldera.isubway.ui.map.MapOverlayView;
import uk.co.teldera.isubway.ui.map.TileView;
import uk.co.teldera.isubway.utils.AppUtils;

public final class MapLocationListener implements Observer, ActivityResultCallback, OnSuccessListener {
    public final MapFragment fragment;
    public final int action;

    public MapLocationListener(MapFragment mapFragment, int i) {
        this.action = i;
        this.fragment = mapFragment;
    }

    /**
     * As an observer the value is an Integer: action 0 switches to that map, action 2 hides the
     * station card on -1, and any other action treats it as a height in pixels for bottom padding.
     */
    @Override
    public final void onChanged(Object obj) {
        int i = this.action;
        Integer num = (Integer) obj;
        switch (i) {
            case 0:
                this.fragment.switchMap(num.intValue());
                return;
            case 2:
                if (num.intValue() == -1) {
                    this.fragment.hideStationCard();
                }
                return;
            default:
                int intValue = num.intValue();
                MapFragment mapFragment = this.fragment;
                try {
                    TileView tileView = mapFragment.tileView;
                    // World rectangle at the current zoom; its bottom is compared with the
                    // selected station's y to see whether the station would sit under the panel.
                    MapRect worldRectForZoom = tileView.worldRectForZoom(tileView.getZoomLevel());
                    if (intValue > 0) {
                        MapOverlayView mapOverlayView = mapFragment.overlayView;
                        // Without an overlay the station is taken to be at y 0, so padding is
                        // applied only when the rectangle's bottom is itself under 220 dp.
                        int intValue2 = mapOverlayView != null ? mapOverlayView.getSelectedStationOverlay().getCurrentItem().y : 0;
                        // Pads only when the station lies within 220 dp of the bottom edge.
                        // Example: a height of 540 gives a padding of 540 / 1.35 = 400 pixels; a
                        // station further up leaves the padding at 0.
                        if (worldRectForZoom.getBottom() - intValue2 < AppUtils.dpToPx(220.0f)) {
                            mapFragment.setBottomPadding((int) (intValue / 1.35d));
                        } else {
                            mapFragment.setBottomPadding(0);
                        }
                    } else {
                        mapFragment.setBottomPadding(0);
                    }
                } catch (Exception e) {
                    // Any exception in this branch is printed and not rethrown.
                    e.printStackTrace();
                }
                return;
        }
    }

    @Override
    public final void onSuccess(Object obj) {
        // A null location is ignored on both paths.
        final Location location = (Location) obj;
        MapFragment mapFragment = this.fragment;
        // Action 5 is the map opening centred on the current location.
        if (this.action == 5) {
            if (location != null) {
                onLocationResult(location);
            }
            return;
        }
        if (location != null) {
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            // A fixed position, when set, replaces the device location
            if (AppUtils.cachedCoordinates.length == 2) {
                double[] dArr = AppUtils.cachedCoordinates;
                latLng = new LatLng(dArr[0], dArr[1]);
            }
            SubwayDataManager dataManager = LineRepository.getInstance();
            // The nearest station is looked up only on the map currently shown, then set as the
            // view model position before the overlay reads that position back.
            int nearestStation = dataManager.nearestStation(latLng, mapFragment.getCurrentMapId());
            mapFragment.viewModel.getPosition().setValue(nearestStation);
            mapFragment.addSelectedStationOverlay((Integer) mapFragment.viewModel.getPosition().getValue());
            mapFragment.refreshTile(nearestStation);
            LineDetails station = dataManager.getStation(nearestStation);
            Location location2 = new Location("station location");
            location2.setLatitude(station.latitude);
            location2.setLongitude(station.longitude);
            // The far-away snackbar is skipped when fixed coordinates are in use or the device is
            // within 10000 metres of the station; a fix 12 km from the closest station still
            // selects it but also shows the message.
            if (AppUtils.cachedCoordinates.length == 2 || location.distanceTo(location2) <= 10000.0f) {
                return;
            }
            Snackbar.make(mapFragment.snackbarAnchor, 2131952385, Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Handles permission result maps holding a Boolean per requested permission; a missing key
     * counts as not granted.
     */
    @Override
    public final void onActivityResult(Object obj) {
        int i = this.action;
        Map map = (Map) obj;
        MapFragment mapFragment = this.fragment;
        // Case order does not matter: actions 1 and 3 reach their own cases, and every other
        // action takes the default, notification branch.
        switch (i) {
            case 1:
                Boolean bool = Boolean.FALSE;
                Boolean bool2 = (Boolean) map.getOrDefault("android.permission.ACCESS_FINE_LOCATION", bool);
                Boolean bool3 = (Boolean) map.getOrDefault("android.permission.ACCESS_COARSE_LOCATION", bool);
                if (bool2 != null && bool2.booleanValue()) {
                    AppUtils.log("MXMapFragment", "fine permission granted");
                } else if (bool3 != null && bool3.booleanValue()) {
                    AppUtils.log("MXMapFragment", "coarse permission granted");
                } else if (mapFragment.getActivity() != null) {
                    try {
                        // The rationale snackbar, shown for 10000 ms, offers a retry whose action
                        // is MapButtonClickListener branch 1, which launches the location request
                        // again.
                        if (mapFragment.getActivity() != null && !mapFragment.hasLocationPermission() && ActivityCompat.shouldShowRequestPermissionRationale(mapFragment.getActivity(), "android.permission.ACCESS_COARSE_LOCATION")) {
                            Snackbar.make(mapFragment.snackbarAnchor, 2131952397, 10000).setAction(2131951773, new MapButtonClickListener(mapFragment, 1)).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Runs whatever the outcome: while onboarding consent is showing only the tooltips
                // are considered, otherwise the notification permission is requested next.
                if (!OnboardingConsent.isCurrentlyDisplaying()) {
                    mapFragment.requestNotificationPermission();
                } else {
                    mapFragment.showTooltipsIfNeeded();
                }
                Analytics.logPermissionState(mapFragment.getActivity());
                return;
            default:
                // The notification result is only checked on API level 33 and above; on older
                // versions it is ignored.
                if (Build.VERSION.SDK_INT >= 33) {
                    if (Boolean.TRUE.equals(map.getOrDefault("android.permission.POST_NOTIFICATIONS", Boolean.FALSE))) {
                        AppUtils.log("MXMapFragment", "user granted the notification permission");
                        if (mapFragment.getActivity() != null) {
                            // Registration with CarriageExitManager happens only once the
                            // permission is granted and the fragment is still attached.
                            CarriageExitManager.getInstance().register((HomeActivity) mapFragment.getActivity());
                            return;
                        }
                        return;
                    }
                    AppUtils.log("MXMapFragment", "user did not grant the notification permission");
                    return;
                }
                return;
            // Either fine or coarse access is enough to request a location; with neither, a
            // snackbar is shown instead.
            case 3:
                Boolean bool4 = Boolean.FALSE;
                Boolean bool5 = (Boolean) map.getOrDefault("android.permission.ACCESS_FINE_LOCATION", bool4);
                Boolean bool6 = (Boolean) map.getOrDefault("android.permission.ACCESS_COARSE_LOCATION", bool4);
                if (bool5 != null && bool5.booleanValue()) {
                    mapFragment.requestLocation();
                } else if (bool6 != null && bool6.booleanValue()) {
                    mapFragment.requestLocation();
                } else if (mapFragment.getActivity() != null) {
                    try {
                        Snackbar.make(mapFragment.snackbarAnchor, 2131952396, Snackbar.LENGTH_LONG).show();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
                Analytics.logPermissionState(mapFragment.getActivity());
                return;
        }
    }

    /**
     * Opens the map at the nearest station when the fix is within 10000 metres of it, and
     * otherwise falls back to revealMapCentre with null. Unlike onSuccess, it uses the device
     * location even when fixed coordinates are set.
     */
    public void onLocationResult(Location location) {
        MapFragment mapFragment = this.fragment;
        SubwayDataManager dataManager = LineRepository.getInstance();
        int nearestStation = dataManager.nearestStation(new LatLng(location.getLatitude(), location.getLongitude()), mapFragment.getCurrentMapId());
        LineDetails station = dataManager.getStation(nearestStation);
        Location stationLocation = new Location("station location");
        stationLocation.setLatitude(station.latitude);
        stationLocation.setLongitude(station.longitude);
        if (location.distanceTo(stationLocation) > 10000.0f) {
            mapFragment.revealMapCentre(null);
            return;
        }
        mapFragment.showMapAt(nearestStation);
    }
}
