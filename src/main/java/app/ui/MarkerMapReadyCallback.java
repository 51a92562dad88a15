/*
 * Rebuilds the bus stop markers once the Google map is ready. It clears any markers left from an
 * earlier call, then adds one marker for each placed BusStop in the fragment's stops list, and
 * records each marker by its id in two maps on the fragment. The camera is fitted to the positions
 * gathered. The fragment owns the maps and the stops list, and the list is read while holding its
 * lock.
 */
package app.ui;

import androidx.annotation.NonNull;

import app.config.BusStop;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import uk.co.teldera.isubway.utils.AppUtils;
import uk.co.teldera.isubway.utils.MapBoundsUtils;

public final class MarkerMapReadyCallback implements OnMapReadyCallback {
    public final BusStopFragment fragment;
    public MarkerMapReadyCallback(BusStopFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onMapReady(@NonNull GoogleMap googleMap) {
        // Check for leftover markers
        if (fragment.markers == null) {
            // The two maps are created and cleared together, so after this block both are empty
            // and non-null.
            fragment.markers = new HashMap<>();
            fragment.stationMarkers = new HashMap<>();
        } else {
            // Remove the markers
            for (Marker marker : (Collection<Marker>) fragment.markers.values()) {
                marker.remove();
            }

            fragment.markers.clear();
            fragment.stationMarkers.clear();
        }

        // Code that changes the stops list has to lock the same list object, or it could change
        // while this loop runs.
        synchronized (fragment.stops) {
            ArrayList<LatLng> latLngList = new ArrayList<>();
            for (Object item : fragment.stops) {
                // Entries that are not BusStop objects get no marker and are not included when the
                // camera is fitted.
                if (item instanceof BusStop) {
                    BusStop stop = (BusStop) item;
                    // Stops whose latitude is 0 are treated as unplaced and left off the map.
                    if (stop.latitude != 0 && stop.latitude != 0) {
                        LatLng latLng = new LatLng(stop.latitude, stop.longitude);
                        latLngList.add(latLng);

                        MarkerOptions options = new MarkerOptions().position(latLng);
                        Marker marker = googleMap.addMarker(options.icon(BitmapDescriptorFactory.fromBitmap(AppUtils.createMarkerBitmap(fragment.getContext(), stop.direction, stop.indicator))).title(stop.getDisplayName()));
                        // Both maps use the marker id as the key, so a marker id can be looked up
                        // to find its marker or its stop.
                        fragment.markers.put(marker.getId(), marker);
                        fragment.stationMarkers.put(marker.getId(), stop);
                    }
                }

                // Zoom to all the stations
                MapBoundsUtils.fitCameraToPoints(latLngList, googleMap);
            }
        }
    }
}
