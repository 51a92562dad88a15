/*
 * Shows the bus stops and bus routes near one station: a map centred on the station and a wrapped
 * list of route chips. onCreate reads the station id argument and looks up the station and its
 * coordinates. onCreateView binds the layout, starts the map and sends the first request through
 * busStopLoader, which reports back to onStopsLoaded or onStopsFailed. onStopsLoaded parses the
 * stops, builds one chip per distinct route, stores the stops in the shared stops list and asks
 * the map for a marker callback. onPause cancels a pending request and onResume sends it again,
 * and every error path ends in showError with a retry button.
 */
package app.ui;

import android.text.Spanned;
import android.graphics.Typeface;
import androidx.core.content.ContextCompat;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.progressindicator.CircularProgressIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.analytics.Analytics;
import app.network.ApiRequest;
import app.network.ResponseListener;
import app.config.BusStop;
import app.config.SettingsEntry;
import app.databinding.BusStopBinding;
import app.listeners.DispatchListener;
import datasource.LineRepository;
import uk.co.teldera.isubway.model.datamanager.LineDetails;
import uk.co.teldera.isubway.model.datamanager.SubwayDataManager;
import uk.co.teldera.isubway.ui.HomeActivity;
import uk.co.teldera.isubway.utils.AppUtils;

public class BusStopFragment extends BaseFragment implements OnMapReadyCallback, ResponseListener {
    private static final String TAG = "BusStopFragment";
    public BusStopBinding binding;
    public ApiRequest busStopLoader;
    public SubwayDataManager dataManager;
    public GoogleMap map;
    public HashMap markers;
    public HashMap stationMarkers;
    public Double stationLatitude;
    public Double stationLongitude;
    public LineDetails station;
    /**
     * Filled only in onStopsLoaded, after a response has parsed and its chips are built. Being
     * copy-on-write, an iteration that started earlier keeps seeing the old contents while the
     * list is replaced.
     */
    public final CopyOnWriteArrayList<BusStop> stops = new CopyOnWriteArrayList<>();
    /**
     * One shared handler, installed on the map each time onMapReady runs.
     */
    public final DispatchListener markerClickListener = new DispatchListener(this, 1);
    public int stationId;
    public HashMap allIcons;
    /**
     * Set in onPause when a request was still showing its spinner, and used once by onResume.
     */
    private boolean reloadOnResume;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ApiRequest loader = this.busStopLoader;
        if (loader != null) {
            loader.cancel();
        }
        this.dataManager = null;
        ((MapView) this.binding.mapView).onDestroy();
        // Cleared last because the map view above is reached through it. onMapReady's caller,
        // onPause and the load callbacks all go through binding, so none of them can work after
        // this point.
        this.binding = null;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // When the fragment is detached, the map is not stored and the camera is not moved.
        if (getActivity() == null) {
            return;
        }
        this.map = googleMap;
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        this.map.getUiSettings().setIndoorLevelPickerEnabled(false);
        this.map.getUiSettings().setMyLocationButtonEnabled(false);
        this.map.getUiSettings().setZoomControlsEnabled(false);
        this.map.setOnMarkerClickListener(this.markerClickListener);
        // station is set in onCreate only when arguments were given, so this fragment needs a
        // "station-id" argument.
        LatLng latLng = new LatLng(this.station.latitude, this.station.longitude);
        // Zoom 16 places the camera close in on the station, and the move happens without
        // animation.
        this.map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16.0f));
    }

    @Override
    public void onPause() {
        super.onPause();
        // A request in flight is dropped on pause and sent again on resume. The map reference is
        // cleared with it.
        ApiRequest loader = this.busStopLoader;
        if (loader != null) {
            // A visible spinner means no result or error has been shown yet. showError and
            // onStopsLoaded both hide it, so a load that already finished is not repeated on
            // resume.
            this.reloadOnResume = this.binding.progressIndicator.getVisibility() == View.VISIBLE;
            loader.cancel();
        }
        ((MapView) this.binding.mapView).onPause();
        this.map = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.refreshActivity(getActivity());
        ((MapView) this.binding.mapView).onResume();
        // Only a load interrupted by onPause is repeated here; the first load is started from
        // onCreateView.
        if (this.reloadOnResume) {
            this.reloadOnResume = false;
            loadBusStops();
        }
        Analytics.trackScreen(this, "Station - Bus Stop");
    }

    /**
     * The spinner is hidden and the message and retry button are shown.
     */
    public void showError(String warning) {
        ((TextView) this.binding.messageText).setText(warning);
        this.binding.progressIndicator.setVisibility(View.GONE);
        ((TextView) this.binding.messageText).setVisibility(View.VISIBLE);
        this.binding.retryButton.setVisibility(View.VISIBLE);
        this.binding.retryButton.setOnClickListener(new ActionClickListener(this, 4));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getInt returns 0 when the bundle has no "station-id" key, so the lookup then uses
        // station id 0.
        if (getArguments() != null) {
            this.stationId = getArguments().getInt("station-id");
            this.dataManager = LineRepository.getInstance();
            LineDetails station = this.dataManager.getStation(this.stationId);
            this.station = station;
            // The coordinates are kept as separate boxed Doubles, and these are what loadBusStops
            // sends in its query.
            this.stationLongitude = station.longitude;
            this.stationLatitude = station.latitude;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Clearing first leaves this screen with an empty options menu, whatever items were
        // already in it.
        menu.clear();
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean isNavigable() {
        // Navigation is always handled here by returning to the station info hold screen, and true
        // is reported.
        navigateToMap();
        return true;
    }

    @Override
    public void navigateToMap() {
        ((HomeActivity) getActivity()).showFragment("StationInfoHoldFragment", null, null);
    }

    public void loadBusStops() {
        // With no network the request is never sent, and the error message with retry is shown at
        // once.
        if (!AppUtils.isNetworkAvailable(getContext())) {
            showError(getString(2131952301));
            return;
        }
        // The query carries the station coordinates; for example, 51.5 and -0.12 give
        // "&lat=51.5&long=-0.12". The result arrives in onStopsLoaded or onStopsFailed.
        this.busStopLoader.load(AppUtils.buildUrl(getContext(), "bus", "&lat=" + this.stationLatitude + "&long=" + this.stationLongitude));
        // The retry button is hidden once a request is under way, and showError brings it back on
        // a later failure.
        this.binding.retryButton.setVisibility(View.GONE);
    }

    @Override
    public void onStopsFailed(ApiRequest request, Exception exc) {
        // A detached fragment cannot resolve string resources, so the message is shown only while
        // the fragment is attached. The error is logged either way.
        if (getContext() != null) {
            showError(getString(2131951824));
        }
        AppUtils.logError(TAG, exc.getLocalizedMessage());
        exc.printStackTrace();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it to the container, and every child below is
        // looked up in it.
        View inflate = inflater.inflate(2131558471, container, false);
        // i always holds the id of the view being looked up, so when a lookup returns null, the
        // exception at the end names that view.
        int i = 2131362098;
        TextView textView = (TextView) app.analytics.Analytics.findChildViewById(2131362098, inflate);
        if (textView != null) {
            i = 2131362099;
            MaterialCardView materialCardView = (MaterialCardView) app.analytics.Analytics.findChildViewById(2131362099, inflate);
            if (materialCardView != null) {
                i = 2131362100;
                NestedScrollView nestedScrollView = (NestedScrollView) app.analytics.Analytics.findChildViewById(2131362100, inflate);
                if (nestedScrollView != null) {
                    i = 2131362096;
                    MapView mapView = (MapView) app.analytics.Analytics.findChildViewById(2131362096, inflate);
                    if (mapView != null) {
                        i = 2131362097;
                        MaterialCardView materialCardView2 = (MaterialCardView) app.analytics.Analytics.findChildViewById(2131362097, inflate);
                        if (materialCardView2 != null) {
                            i = 2131362101;
                            FlexboxLayout flexboxLayout = (FlexboxLayout) app.analytics.Analytics.findChildViewById(2131362101, inflate);
                            if (flexboxLayout != null) {
                                i = 2131362102;
                                MaterialToolbar materialToolbar = (MaterialToolbar) app.analytics.Analytics.findChildViewById(2131362102, inflate);
                                if (materialToolbar != null) {
                                    i = 2131362106;
                                    CircularProgressIndicator circularProgressIndicator = (CircularProgressIndicator) app.analytics.Analytics.findChildViewById(2131362106, inflate);
                                    if (circularProgressIndicator != null) {
                                        i = 2131362438;
                                        MaterialCardView materialCardView3 = (MaterialCardView) app.analytics.Analytics.findChildViewById(2131362438, inflate);
                                        if (materialCardView3 != null) {
                                            i = 2131362598;
                                            TextView textView2 = (TextView) app.analytics.Analytics.findChildViewById(2131362598, inflate);
                                            if (textView2 != null) {
                                                i = 2131362903;
                                                MaterialButton materialButton = (MaterialButton) app.analytics.Analytics.findChildViewById(2131362903, inflate);
                                                if (materialButton != null) {
                                                    i = 2131363137;
                                                    ImageView imageView = (ImageView) app.analytics.Analytics.findChildViewById(2131363137, inflate);
                                                    if (imageView != null) {
                                                        // Every lookup succeeded, so the root is taken as
                                                        // the LinearLayout and the binding is built from the
                                                        // found views.
                                                        LinearLayout linearLayout = (LinearLayout) inflate;
                                                        this.binding = new BusStopBinding(linearLayout, textView, materialCardView, nestedScrollView, mapView, flexboxLayout, materialToolbar, circularProgressIndicator, materialCardView3, materialButton);
                                                        // MapView.onCreate must run before getMapAsync.
                                                        // onMapReady needs station, which onCreate has already
                                                        // set.
                                                        mapView.onCreate(savedInstanceState);
                                                        ((MapView) this.binding.mapView).getMapAsync(this);
                                                        if (getActivity() != null) {
                                                            // The same display name is used for the activity
                                                            // title and the toolbar title.
                                                            getActivity().setTitle(LineRepository.getInstance().getStationDisplayName(getActivity(), this.stationId));
                                                        }
                                                        ((MaterialToolbar) this.binding.toolbar).setNavigationOnClickListener(new ActionClickListener(this, 0));
                                                        ((MaterialToolbar) this.binding.toolbar).setTitle(LineRepository.getInstance().getStationDisplayName(getActivity(), this.stationId));
                                                        ((MaterialCardView) this.binding.primaryCard).setOnClickListener(new ActionClickListener(this, 1));
                                                        ((MaterialCardView) this.binding.secondaryCard).setOnClickListener(new ActionClickListener(this, 2));
                                                        ((FlexboxLayout) this.binding.routesLayout).setOnClickListener(new ActionClickListener(this, 3));
                                                        // The loader is created with this fragment as its
                                                        // listener before the first load, because
                                                        // loadBusStops calls load on it.
                                                        this.busStopLoader = new ApiRequest(this);
                                                        loadBusStops();
                                                        return linearLayout;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a required view is missing; getResourceName turns the id held in i
        // into a readable name.
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(i)));
    }

    @Override
    public void onStopsLoaded(ApiRequest request, String response) {
        // Nothing reaches the stops field until the whole response has parsed and all the chips
        // are built.
        ArrayList busStops = new ArrayList();
        ArrayList routeNames = new ArrayList();
        try {
            // The response must be an object with an array at server_response.stops. Any other
            // shape throws and ends in the catch below.
            JSONArray jsonArray = new JSONObject(response).getJSONObject("server_response").getJSONArray("stops");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                busStops.add(new BusStop(jsonObject));
            }
            if (busStops.size() > 0) {
                for (int i2 = 0; i2 < busStops.size(); i2++) {
                    // Each stop's routes field is a space-separated list. For example, "12 N29"
                    // yields "12" and "N29", and a doubled space yields an empty string that is
                    // skipped below.
                    routeNames.addAll(Arrays.asList(((BusStop) busStops.get(i2)).routes.split(" ")));
                }
            }
            // The LinkedHashSet drops a route that several stops serve while keeping the order in
            // which routes were first seen.
            Set<String> uniqueRoutes = new LinkedHashSet<>(routeNames);
            ArrayList<SettingsEntry> entries = new ArrayList();
            for (String str : uniqueRoutes) {
                if (!str.equals("")) {
                    // Split the route name into its letter prefix and its number
                    StringBuilder sb = new StringBuilder();
                    for (int i3 = 0; i3 < str.length(); i3++) {
                        if (!TextUtils.isDigitsOnly(String.valueOf(str.charAt(i3)))) {
                            sb.append(String.valueOf(str.charAt(i3)));
                        }
                    }
                    // Examples: "N29" gives prefix "N", enabled true and version 29; "C1" gives
                    // prefix "C", enabled false and version 1; "12" gives an empty prefix and
                    // version 12.
                    boolean contains = str.contains("N");
                    String replace = str.replace("N", "");
                    if (!sb.toString().equals("")) {
                        replace = replace.replace(sb.toString(), "");
                    }
                    SettingsEntry entry = new SettingsEntry();
                    // parseInt throws if anything other than digits is left. For example, with
                    // "A1B" the prefix is "AB", which does not occur in "A1B", so the whole
                    // response falls to the catch.
                    entry.version = Integer.parseInt(replace);
                    // enabled marks a night route, meaning one whose name contains N; it decides
                    // the chip's background and where the chip is placed.
                    entry.enabled = contains;
                    entry.label = sb.toString();
                    entries.add(entry);
                }
            }
            // Each chip wraps its content, with 12 px of margin above and below and 16 px to its
            // right.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
            layoutParams.setMargins(0, 12, 16, 12);
            ArrayList dayViews = new ArrayList();
            ArrayList nightViews = new ArrayList();
            entries.sort(Comparator.comparing(entry -> entry.version));
            // Both sorts are stable, so after the second one the entries are ordered by prefix
            // and, within a prefix, by number. For example, C2, 10, C1 becomes 10, C1, C2, because
            // the empty prefix sorts first.
            entries.sort(Comparator.comparing(entry -> entry.label));
            for (SettingsEntry entry : entries) {
                String str2 = !entry.label.equals("") ? entry.label : "";
                TextView textView = new TextView(getContext());
                textView.setLayoutParams(layoutParams);
                textView.setPadding(14, 28, 14, 28);
                textView.setTextAppearance(2132018474);
                textView.setText(str2 + String.valueOf(entry.version));
                textView.setMaxLines(1);
                textView.setMinWidth(210);
                // The single line of text autosizes between 12 and 18 in steps of 1.
                textView.setAutoSizeTextTypeUniformWithConfiguration(12, 18, 1, 2);
                textView.setTextAlignment(4);
                // Night routes get the first background and go into a separate list so they can be
                // appended after the day routes.
                if (entry.enabled) {
                    textView.setBackground(ContextCompat.getDrawable(requireContext(), 2131231381));
                    nightViews.add(textView);
                } else {
                    textView.setBackground(ContextCompat.getDrawable(requireContext(), 2131231382));
                    dayViews.add(textView);
                }
            }
            // Night routes are listed after the other routes
            dayViews.addAll(nightViews);
            for (int i4 = 0; i4 < dayViews.size(); i4++) {
                ((FlexboxLayout) this.binding.routesLayout).addView((View) dayViews.get(i4));
            }
            // More than ten chips fixes the scroll view at full width and 350 px tall, so the list
            // scrolls instead of growing.
            if (((FlexboxLayout) this.binding.routesLayout).getFlexItemCount() > 10) {
                ViewGroup.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-1, 350);
                ((NestedScrollView) this.binding.scrollView).setLayoutParams(layoutParams2);
            }
            // No chips means no usable routes. The message is shown in place of the list, with
            // padding to give it room.
            if (((FlexboxLayout) this.binding.routesLayout).getFlexItemCount() == 0) {
                ((TextView) this.binding.messageText).setPadding(0, 50, 0, 50);
                ((TextView) this.binding.messageText).setText(2131952291);
            } else {
                ((FlexboxLayout) this.binding.routesLayout).setPadding(0, 50, 0, 0);
                SpannableString spannableString = new SpannableString(getString(2131951825) + " " + LineRepository.getInstance().getStationDisplayName(getContext(), this.stationId) + " " + getString(2131952564));
                // The bold span runs from the end of the prefix to the start of the suffix, so it
                // covers the station name and the spaces around it. For example, with a prefix of
                // 10 chars, "Bank" and a suffix of 5, the text is 21 chars and the span is 10 to
                // 16.
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), getString(2131951825).length(), spannableString.length() - getString(2131952564).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ((TextView) this.binding.messageText).setText(spannableString);
            }
            // Reached only after parsing succeeded. Hiding the spinner here also tells onPause
            // that there is nothing to reload.
            this.binding.progressIndicator.setVisibility(View.GONE);
            ((TextView) this.binding.messageText).setVisibility(View.VISIBLE);
            // The lock keeps the clear and the addAll together for any code that also synchronizes
            // on stops.
            synchronized (this.stops) {
                this.stops.clear();
                this.stops.addAll(busStops);
            }
            ((MapView) this.binding.mapView).getMapAsync(new MarkerMapReadyCallback(this));
        } catch (Exception e) {
            // Any failure in parsing or in building the views, including a route number that will
            // not parse, ends here with the generic error.
            if (getContext() != null) {
                showError(getString(2131951824));
            }
            AppUtils.logError(TAG, e.getLocalizedMessage());
            e.printStackTrace();
        }
    }
}
