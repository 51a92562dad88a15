/*
 * Shows one station on a street map with a single marker and offers walking directions to it.
 * onCreate gets the repository, and onCreateView reads the station id from the arguments, titles
 * the activity and toolbar with its display name and requests the map asynchronously. onMapReady
 * then turns off the map's extra controls and centres on the station at zoom 18. The MapView
 * receives onCreate, onResume, onPause and onDestroy by hand, since MapView needs its host to
 * forward these lifecycle calls.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.appbar.MaterialToolbar;

import app.analytics.Analytics;
import uk.co.teldera.isubway.R;
import uk.co.teldera.isubway.model.datamanager.LineDetails;
import uk.co.teldera.isubway.model.datamanager.SubwayDataManager;
import uk.co.teldera.isubway.ui.HomeActivity;
import uk.co.teldera.isubway.utils.AppUtils;

import datasource.LineRepository;

public class StationMapFragment extends BaseFragment implements OnMapReadyCallback {
    public GoogleMap googleMap;
    public MapView mapView;

    public int stationId;
    public LineDetails station;
    public SubwayDataManager dataManager;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataManager = LineRepository.getInstance();
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_station_map, container, false);
        CardView getDirectionsButton = rootView.findViewById(R.id.get_directions_button);
        mapView = rootView.findViewById(R.id.map_view);
        // The saved state goes to the MapView before getMapAsync, so the map is created before it
        // is requested.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);

        if (getArguments() != null) {
            stationId = getArguments().getInt("station-id");
            // station stays null without arguments, and onMapReady reads its coordinates, so this
            // fragment must be opened with a station-id.
            station = dataManager.getStation(stationId);
        }

        if (getActivity() != null) {
            getActivity().setTitle(LineRepository.getInstance().getStationDisplayName(getActivity(), stationId));
        }

        // Mode 0 opens walking directions; the toolbar's listener below uses mode 1, which returns
        // to station info.
        getDirectionsButton.setOnClickListener(new StationNavClickListener(this, 0));

        final MaterialToolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(LineRepository.getInstance().getStationDisplayName(getActivity(), stationId));
        toolbar.setNavigationOnClickListener(new StationNavClickListener(this, 1));

        return rootView;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The repository reference is dropped, and the MapView is destroyed after the fragment's
        // own onDestroy.
        dataManager = null;
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    @Override
    public final void onMapReady(final GoogleMap googleMap) {
        // A map delivered after the fragment has detached is ignored.
        if (getActivity() == null) return;

        this.googleMap = googleMap;
        this.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // The indoor picker, location button, zoom controls and map toolbar are all turned off, so
        // the map shows only the marker.
        this.googleMap.getUiSettings().setIndoorLevelPickerEnabled(false);
        this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        this.googleMap.getUiSettings().setZoomControlsEnabled(false);
        this.googleMap.getUiSettings().setMapToolbarEnabled(false);

        LatLng latLng = new LatLng(station.latitude, station.longitude);

        this.googleMap.addMarker(new MarkerOptions().position(latLng));
        // Zoom 18 centres closely on the station's coordinates, with the marker in the middle.
        this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, (float) 18));
    }

    @Override
    public final void onPause() {
        super.onPause();
        mapView.onPause();
        // The map reference is cleared on pause; only onMapReady sets it again.
        googleMap = null;
    }

    @Override
    public final void onResume() {
        super.onResume();
        AppUtils.updateActivityState(getActivity());
        mapView.onResume();

        Analytics.trackScreen(this, "Station - Street Map");
    }

    @Override
    public final boolean isNavigable() {
        navigateToMap();
        return true;
    }

    /**
     * Shows the station information screen by its tag, with no arguments.
     */
    @Override
    public final void navigateToMap() {
        ((HomeActivity) getActivity()).showFragment("StationInfoHoldFragment", null, null);
    }
}
