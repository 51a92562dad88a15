package uk.co.teldera.isubway.utils;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;

import app.analytics.Analytics;

/**
 * Provides wrappers to deal with bounds of a map.
 */
public abstract class MapBoundsUtils {

    /**
     * Adjusts the camera to fit the given vector of points into the area defined by the map.
     *
     * @param points A vector of points to fit into the area.
     * @param map The <code>GoogleMap</code> defining the area.
     */
    public static void fitCameraToPoints(ArrayList points, GoogleMap map) {
        // An empty list leaves the camera unchanged.
        if(points.size() > 0) {
            // build the bounds for placing all route points
            LatLngBounds.Builder boundingBoxBuilder = new LatLngBounds.Builder();
            LatLngBounds bounds;

            if (points.size() == 0) {
                bounds = null;
            } else {

                // Unchecked cast: every non-null element must be a LatLng, or a ClassCastException
                // is thrown. Null entries are skipped.
                for (LatLng point : (ArrayList<LatLng>) points) {
                    if (point != null) {
                        boundingBoxBuilder.include(point);
                    }
                }

                bounds = boundingBoxBuilder.build();
            }

            if (bounds != null) {
                try {
                    // Zero padding lets the outermost points touch the map edges. Failures here
                    // are logged and reported rather than thrown to the caller.
                    map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0));
                }
                catch(Exception e) {
                    e.printStackTrace();
                    Analytics.logEvent("WARN_Banner_Ad_Filled_Screen");
                }
            }
        }
    }

}
