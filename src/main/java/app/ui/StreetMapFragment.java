/*
 * Shows a planned route on a Google street map. Once the MapView delivers its map, onMapReady
 * centres the camera, sets up the my-location layer and draws the route legs from the view model's
 * RoutePlannerState. Each drawn leg gets a coloured polyline and a bounds entry, stored at the
 * same index. When MapSelectionHub reports a selected position, updateCamera moves the camera to
 * that leg's bounds and raises its polyline above the others. The fragment registers with
 * MapSelectionHub in onCreateView and unregisters in onDestroy, and it forwards its lifecycle
 * calls to the MapView.
 */
package app.ui;

import androidx.activity.result.contract.ActivityResultContracts;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import app.analytics.Analytics;
import app.bridge.TaggedHolder;
import app.listeners.DispatchListener;
import app.route2.PositionListener;
import app.route2.RouteLeg;
import app.route2.RoutePlannerState;
import app.selection.MapSelectionHub;
import app.tasks.SwitchRunnable;
import app.viewmodel.SearchViewModel;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.maps.android.PolyUtil;

import java.util.ArrayList;
import java.util.List;

import uk.co.teldera.isubway.R;
import uk.co.teldera.isubway.location.LocationHelper$CityCentreLocations;
import uk.co.teldera.isubway.ui.HomeActivity;
import uk.co.teldera.isubway.utils.AppUtils;

public class StreetMapFragment extends BaseFragment implements OnMapReadyCallback, PositionListener {

    /**
     * These sizes are in pixels. The padding is used for bounds zooms and the width for every
     * route polyline.
     */
    public static final float routeBoundsPadding = AppUtils.dpToPx(32.0f);
    public static final float sheetHeight = AppUtils.dpToPx(208.0f);
    public static final float routeLineWidth = AppUtils.dpToPx(8);

    public MapView mapView;
    public GoogleMap googleMap;
    public SearchViewModel viewModel;

    /**
     * Holds one LatLngBounds for each leg that is drawn, in the order the legs are drawn. It stays
     * null until drawRoute runs, which tells updateCamera there is no route yet.
     */
    public ArrayList boundsList;

    /**
     * Sized to the total number of legs, but filled only at indexes for legs that have an encoded
     * path, at the same index as boundsList.
     */
    public Polyline[] polylines;
    /**
     * The launcher is registered as a field initializer, so registration happens while the
     * fragment is being created, as registerForActivityResult requires. Permission results go to
     * DispatchListener.
     */
    public final ActivityResultLauncher permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new DispatchListener(this, 13));

    /**
     * Becomes true once location is granted or a request has been made, so initMap asks for
     * permission at most once per fragment instance.
     */
    public Boolean myLocationEnabled = false;
    /**
     * The selected position reported through onItemSelected. updateCamera treats a value equal to
     * the number of stops as the final point.
     */
    public int selectedIndex = 0;

    public final void initMap() {
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        LocationHelper$CityCentreLocations centre = null;

        try {
            // Enum valueOf matches the constant name exactly and throws IllegalArgumentException
            // when no constant has that name. In that case the camera falls back to 0,0 at zoom
            // 10.
            centre = LocationHelper$CityCentreLocations.valueOf("berlin");
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(centre.getCoordinates(), 10));
        } catch (IllegalArgumentException e) {
            AppUtils.logError("StreetMapRouteFragment", "No enum constant for flavor: " + "berlin");
            e.printStackTrace();
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(0,0), 10));
        }

        googleMap.getUiSettings().setMyLocationButtonEnabled(true);

        // The permission request happens only when neither fine nor coarse location is granted. If
        // either one is granted, the my-location layer is turned on straight away.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) !=
                        PackageManager.PERMISSION_GRANTED) {
            if (uk.co.teldera.isubway.location.LocationUtils.isLocationEnabled(getActivity()) && !myLocationEnabled) {
                requestLocationPermission();
                myLocationEnabled = true;
            }
        } else {
            myLocationEnabled = true;
            googleMap.setMyLocationEnabled(true);
        }

        // Post to the UI queue
        new Handler(Looper.myLooper()).post(new DispatchRunnable(this, 6));

        // On the first call from onMapReady, boundsList is still null, so this returns early and
        // the route camera is set later by drawRoute.
        updateCamera();

        googleMap.getUiSettings().setZoomControlsEnabled(false);
    }

    public final void updateCamera() {
        try {
            if (boundsList == null) return;

            RoutePlannerState state = (RoutePlannerState) viewModel.selectedLocation.getValue();
            // A selected index one past the last leg zooms in to 18 on the last point of the final
            // leg. If that leg's path decodes to no points, the camera uses the bounds of the leg
            // before it.
            if (selectedIndex == state.stops.size() && googleMap != null) {
                RouteLeg leg = (RouteLeg) state.stops.get(state.stops.size()-1);
                // The leg's name holds an encoded polyline, which PolyUtil turns into points.
                List<LatLng> latLngList = PolyUtil.decode(leg.name);
                if (latLngList.size() > 0) {
                    LatLng latLng = latLngList.get(latLngList.size()-1);
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 18));
                } else {
                    LatLngBounds bounds = (LatLngBounds) boundsList.get(selectedIndex-1);
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, (int) routeBoundsPadding));
                }
            } else {
                // Other indexes read boundsList directly. An index outside the list throws, and
                // the catch below logs the exception and reports it to Crashlytics.
                LatLngBounds bounds = (LatLngBounds) boundsList.get(selectedIndex);
                if (googleMap != null) {
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, (int) routeBoundsPadding));
                }


                for (int i = 0; i < polylines.length; i++) {
                    Polyline polyline = polylines[i];
                    // The selected leg's polyline gets z-index 101 and the rest get 100, so the
                    // selected line is drawn on top where lines overlap.
                    if (i == selectedIndex) {
                        polyline.setZIndex(101);
                    } else {
                        polyline.setZIndex(100);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    @Override
    public final void onItemSelected(int position) {
        selectedIndex = position;
        updateCamera();
    }

    public final void drawRoute(ArrayList<RouteLeg> stops) {
        boundsList = new ArrayList();
        polylines = new Polyline[stops.size()];
        int stopIndex = 0;
        int position = -1;
        int lastPosition = stops.size()-1;
        while (lastPosition > 0 && stops.get(lastPosition).name == null) lastPosition--;
        for (RouteLeg stop : stops ) {
            position++;

            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            // A leg without a path gets no polyline, no bounds and no markers. stopIndex does not
            // advance, so later legs keep their slots packed together.
            if (stop.name == null) continue;
            int color = Color.BLACK;
            if (stop.line != null) {
                color = stop.line.color;
            }
            List<LatLng> latLngList = PolyUtil.decode(stop.name);
            PolylineOptions options = new PolylineOptions();
            options.width(routeLineWidth);
            options.color(color);

            int latlngIndex = 0;
            for (LatLng latLng : latLngList) {
                options.add(latLng);
                builder.include(latLng);
                // Markers are added in this order of priority: the first point of the first drawn
                // leg is green, the last point of the last drawable leg is red, and the first
                // point of any other leg gets a plain ring.
                if (stopIndex == 0 && latlngIndex == 0) {
                    addRouteMarker(latLng, Color.GREEN);
                } else if (position == lastPosition && latlngIndex == latLngList.size()-1) {
                    addRouteMarker(latLng, Color.RED);
                } else if (latlngIndex == 0) {
                    addRouteMarker(latLng, 0);
                }

                // On every leg before the last drawable one, the final point is followed by the
                // first point of the next leg that has a path. This closes the gap between legs.
                // The inner loop ends because the leg at lastPosition has a path.
                if (position < lastPosition && latlngIndex == latLngList.size()-1) {
                    // Add a path from end of this leg to start of next
                    int next = position + 1;
                    while (stops.get(next).name == null) next++;
                    List<LatLng> nextLatLngList = PolyUtil.decode(stops.get(next).name);
                    LatLng nextLatLng = nextLatLngList.get(0);
                    options.add(nextLatLng);
                }

                latlngIndex++;
            }
            Polyline polyline = googleMap.addPolyline(options);
            polyline.setZIndex(100);
            polylines[stopIndex] = polyline;

            // The bounds cover only the leg's own points, not the joining point. build() throws
            // IllegalStateException when no point was included, and onMapReady catches it.
            LatLngBounds bounds = builder.build();
            boundsList.add(bounds);

            stopIndex++;
        }

        updateCamera();
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TaggedHolder viewModelProvider = new TaggedHolder(getActivity());
        // The SearchViewModel is obtained through a TaggedHolder built on the host activity. Its
        // selectedLocation supplies the RoutePlannerState that this fragment draws.
        viewModel = viewModelProvider.createViewModelKey(SearchViewModel.class);
    }

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootLayout = inflater.inflate(R.layout.fragment_streetmap_route, container, false);
        mapView = rootLayout.findViewById(R.id.streetmap_view);
        // The MapView needs onCreate before getMapAsync. onMapReady then receives the map.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);

        CoordinatorLayout coordinatorLayout = rootLayout.findViewById(R.id.coordinator);

        // Registration lets MapSelectionHub call onItemSelected. It is matched by the unregister
        // call in onDestroy.
        MapSelectionHub.getInstance().register(this);

        return rootLayout;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Clearing the map reference makes updateCamera's null checks skip any camera animation
        // after destroy.
        googleMap = null;

        Analytics.logEvent("street_map_destroy");

        // Unregister listener
        MapSelectionHub.getInstance().unregister(this);

        if (mapView != null) {
            mapView.onDestroy();
        }
    }


    @Override
    public final void onMapReady(@NonNull GoogleMap googleMap) {
        this.googleMap = googleMap;
        googleMap.setOnMarkerClickListener(new MultiTaskListener(5));
        initMap();
        RoutePlannerState state = (RoutePlannerState) viewModel.selectedLocation.getValue();

        // If there is no state, or the state has hideFares set, all map gestures are turned off
        // and no route is drawn.
        if (state == null || state.hideFares) {
            googleMap.getUiSettings().setAllGesturesEnabled(false);
        }

        if (state != null && !state.hideFares && googleMap != null) {
            try {
                // Any exception thrown while drawing, including from building bounds for an empty
                // leg, is logged and reported to Crashlytics instead of being thrown further.
                drawRoute(state.stops);
            } catch (Exception e) {
                AppUtils.logError("StreetMapFragment", "Exception drawing route");
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // MapView has to be told about pause and resume by its host, so each lifecycle call is
        // passed on here.
        mapView.onPause();
        Analytics.logEvent("street_map_pause");
    }

    @Override
    public final void onResume() {
        onResumeWithFlag(true);
        mapView.onResume();
        Analytics.logScreen("Route Planner Street Map Fragment");
    }

    @Override
    public final void navigateToMap() {
    }

    public final void addRouteMarker(LatLng stopLatLng, int colour) {
        if (stopLatLng == null) return;
        GoogleMap map = googleMap;
        MarkerOptions options = new MarkerOptions();
        // An anchor of 0.5, 0.5 centres the icon on the point rather than placing its bottom edge
        // there.
        options.anchor(0.5f, 0.5f);
        int width = (int) (AppUtils.dpToPx(24));
        int outterRadius = width / 2;
        // At density 1, the bitmap is 24px, the outer radius is 12px, and the inner and colour
        // radii are (24 − 6) / 2 = 9px. The result is a 3px black ring around a white or coloured
        // centre.
        int innerRadius = (int) (width - AppUtils.dpToPx(6)) / 2;
        int stationRadius = (int) (width - AppUtils.dpToPx(6)) / 2;
        Bitmap bm = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);

        Paint blackPaint = new Paint();
        blackPaint.setColor(Color.BLACK);
        blackPaint.setAntiAlias(true);
        canvas.drawCircle(outterRadius, outterRadius, outterRadius, blackPaint);

        Paint whitePaint = new Paint();
        whitePaint.setColor(Color.WHITE);
        whitePaint.setAntiAlias(true);
        canvas.drawCircle(outterRadius, outterRadius, innerRadius, whitePaint);

        // A colour of 0 leaves the centre white, which gives the plain ring used for intermediate
        // legs. The colour disc has the same radius as the white disc, so it covers it completely.
        if (colour != 0) {
            Paint circlePaint = new Paint();
            circlePaint.setColor(colour);
            circlePaint.setAntiAlias(true);
            canvas.drawCircle(outterRadius, outterRadius, stationRadius, circlePaint);
        }

        options.icon(BitmapDescriptorFactory.fromBitmap(bm));
        options.position(stopLatLng);
        map.addMarker(options);
    }

    public final void requestLocationPermission() {
        AppUtils.logDebug("StreetMapFragment", "requesting location");
        // Are location services enabled?
        final LocationManager manager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        if (manager != null && getActivity() != null) {
            // When both the GPS and network providers are off, the user sees a dialog that offers
            // the settings, instead of a permission request.
            if ((!manager.isProviderEnabled(LocationManager.GPS_PROVIDER) &&
                     !manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
                if (getActivity() != null) {
                    AlertDialog dialog = null;
                    final MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder((HomeActivity) getActivity());
                    alertDialogBuilder.setTitle(getString(R.string.location_services_disabled));
                    alertDialogBuilder.setMessage(getString(R.string.location_services_disabled_description));
                    alertDialogBuilder.setPositiveButton(getString(R.string.action_open_settings), new DialogButtonListener(this, 0));
                    alertDialogBuilder.setNegativeButton(getString(R.string.action_cancel), new DialogButtonListener(this, 1));
                    alertDialogBuilder.setOnCancelListener(new DialogCancelListener(this, 0));
                    dialog = alertDialogBuilder.create();

                    AlertDialog finalDialog = dialog;
                    // The dialog is handed to SwitchRunnable on the UI thread. It is built here
                    // but not shown in this method.
                    getActivity().runOnUiThread(new SwitchRunnable(10, this, finalDialog));
                }
            } else {
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) !=
                        PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) !=
                                PackageManager.PERMISSION_GRANTED) {
                    // Both permissions are asked for in one request, and the result goes to the
                    // launcher's DispatchListener.
                    permissionLauncher.launch(
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.ACCESS_COARSE_LOCATION});
                } else {
                    if (getActivity() != null && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) !=
                            PackageManager.PERMISSION_GRANTED) {
                        ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION);
                    }
                }
            }
        }
    }
}
