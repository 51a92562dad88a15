/*
 * Builds the location-picking screen: sections for nearby stations, recent picks, favourites, a
 * paged station list and a paged point-of-interest list, plus a live results list that replaces
 * them while a query is typed. onCreate gets the shared SearchResultsViewModel and starts an
 * ApiRequest that is handed this fragment. onCreateView binds the views, gives each list its
 * adapter, observes the view model and fills the sections. Location flows from
 * requestLocationAccess through the fused location client into loadStationsNear, which rebuilds
 * the shared results list. updateResults shows the section cards for an empty query and the search
 * list otherwise, and most methods need the view model from onCreate because getSearchMode reads
 * it.
 */
package uk.co.teldera.isubway.ui;

import app.network.ApiRequest;
import app.network.ResponseListener;
import app.bridge.TaggedHolder;
import androidx.core.content.ContextCompat;
import app.config.AppConfig;
import app.databinding.FragmentSearchBinding;
import androidx.core.app.ActivityCompat;
import app.ui.BalloonTouchListener;
import app.ui.MapClickListener;
import app.ui.PermissionAndLocationCallback;
import app.ui.SearchModelSupplier;
import app.util.LocationComparator;
import app.ui.compat.ViewLookup;
import app.viewmodel.SearchResultsViewModel;
import app.viewmodel.SearchViewModel;
import com.melvovio.subscription.library.ScrollVisibilityListener;
import datasource.LineRepository;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.lifecycle.LifecycleKt;
import androidx.paging.Pager;
import androidx.paging.PagingConfig;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.TransitionManager;
import androidx.transition.Transition;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;

import kotlinx.coroutines.flow.Flow;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.teldera.isubway.R;
import uk.co.teldera.isubway.model.CurrentLocation;
import uk.co.teldera.isubway.model.FavouriteLocationManager;
import uk.co.teldera.isubway.model.FavouriteManager;
import uk.co.teldera.isubway.model.LiveLocation;
import uk.co.teldera.isubway.model.Place;
import uk.co.teldera.isubway.model.SearchableLocation;
import uk.co.teldera.isubway.model.StationSearchResult;
import uk.co.teldera.isubway.model.datamanager.SubwayDataManager;
import uk.co.teldera.isubway.search.CoroutinesHelperKt;
import uk.co.teldera.isubway.search.ListPagingSource;
import uk.co.teldera.isubway.search.SearchEngine;
import uk.co.teldera.isubway.search.SearchResultsAdapter;
import uk.co.teldera.isubway.search.SearchResultsAdapter2;
import uk.co.teldera.isubway.ui.SearchActivity.SearchType;
import uk.co.teldera.isubway.utils.AppUtils;

public class SearchFragment extends Fragment implements ResponseListener {

    /**
     * Built by hand in onCreateView, so it is null before that call; showLocationPermissionPrompt
     * catches the failure this would cause.
     */
    public FragmentSearchBinding binding;
    /**
     * Assigned in onCreate; the search type, the query and the mode from getSearchMode are all
     * read from it.
     */
    public SearchResultsViewModel viewModel;
    public SearchResultsAdapter stationAdapter;
    public SearchResultsAdapter poiAdapter;
    public SearchResultsAdapter2 recentAdapter;
    public SearchResultsAdapter2 favouritesAdapter;
    public SearchResultsAdapter2 nearbyAdapter;
    public SearchResultsAdapter2 searchAdapter;
    /**
     * Rebuilt by loadStationsNear with an optional current-location row and then the nearest
     * stations; this list object is handed to favouritesAdapter both there and in onCreateView.
     */
    public ArrayList results;
    /**
     * Filled from FavouriteLocationManager in onCreateView and shown through nearbyAdapter inside
     * card3, not through favouritesAdapter.
     */
    public ArrayList favourites;

    // Register the permissions callback, which handles the user's response to the system permissions dialog.
    public final ActivityResultLauncher<String []> permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new PermissionAndLocationCallback(this, 0));
    /**
     * Static, so the value is shared by every instance of this fragment; requestLocationAccess
     * uses it only when it is non-null.
     */
    public static Location lastLocation;

    /**
     * The first block reads the last known location only when fine or coarse location is granted,
     * and the second block always runs. In the second block, a granted permission reads the last known
     * location. Otherwise the prompt is shown and, unless a rationale is due, both permissions are
     * requested.
     */
    public final void requestLocationAccess() {

                // The fused client is asked for the last location here only when a location
                // permission is already granted; the success listener is a
                // PermissionAndLocationCallback built with code 2.
                if (uk.co.teldera.isubway.location.LocationUtils.isPlayServicesAvailable(getActivity(), true)) {
                    // Check for location permissions
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        // You can use the API that requires the permission.
                        FusedLocationProviderClient mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
                        mFusedLocationClient.getLastLocation().addOnSuccessListener(getActivity(), new PermissionAndLocationCallback(this, 2));
                    }
                }
                // With location enabled the cached static location is used directly, and nothing
                // happens when it is still null.
                if (uk.co.teldera.isubway.location.LocationUtils.isPlayServicesAvailable(getActivity(), false)) {
                    if (uk.co.teldera.isubway.location.LocationUtils.isLocationEnabled(getActivity())) {
                        Location l = lastLocation;
                        if (l != null) {
                            lastLocation = l;
                            // loadStationsNear may still replace this point with
                            // AppUtils.cachedCoordinates.
                            loadStationsNear(new LatLng(l.getLatitude(), l.getLongitude()));
                        }
                    } else {

                        // This branch needs the activity for the permission checks and the
                        // rationale query, so it is skipped when the fragment is detached.
                        if (getActivity() != null) {
                            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                                loadLastKnownLocation();
                            } else {
                                // shouldShowRequestPermissionRationale returns false both before
                                // the first request and after the user chose not to be asked
                                // again, so both of those cases reach the launch below.
                                if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                                    // You can directly ask for the permission.
                                    // The registered ActivityResultCallback gets the result of this request.
                                    showLocationPermissionPrompt();
                                    String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
                                    // The answer to this request reaches the
                                    // PermissionAndLocationCallback registered with
                                    // permissionLauncher, not this method.
                                    permissionLauncher.launch(permissions);
                                } else {
                                    // The permission was denied before, so only show the prompt.
                                    showLocationPermissionPrompt();
                                }
                            }
                        }
                    }
                }

    }

    /**
     * Use the data manager to find a list of station pins from a start point.
     * @param l a point
     */
    public final void loadStationsNear(LatLng l) {

        // Use the cached coordinates when they are set.
        if (AppUtils.cachedCoordinates.length == 2) {
            // Only an array of exactly two values, read as latitude then longitude, replaces the
            // given point; any other length keeps l.
            l = new LatLng(AppUtils.cachedCoordinates[0], AppUtils.cachedCoordinates[1]);
        }

        try {
            SubwayDataManager dm = LineRepository.getInstance();
            // The returned integers are station indices used below both for display names and as
            // keys into dm.stations.
            ArrayList<Integer> sts = dm.nearestActiveStations(l, getSearchMode());
            // Clearing first means repeated calls replace the list rather than appending duplicate
            // rows.
            results.clear();
            // Route searches get a current-location row ahead of the stations, so it sits at index
            // 0.
            if (viewModel.searchType.getValue() == SearchType.TYPE_ROUTE) {
                Place s = new CurrentLocation();
                s.setLatitude(l.latitude);
                s.setLongitude(l.longitude);
                s.setLocationTag("CurrentLocation");
                s.setName(getString(R.string.current_location));
                results.add(s);
            }
            for (Integer i : sts) {
                    // i.shortValue() keeps only the low 16 bits of the index when building the
                    // result.
                    StationSearchResult ss = new StationSearchResult(dm.getStationDisplayName(getActivity(), i), i.shortValue(), SearchableLocation.Type.STATION);
                    double lng = dm.stations.get(i).longitude;
                    double lat = dm.stations.get(i).latitude;
                    float[] results1 = new float[3];
                    // distanceBetween writes the metres between the two points into results1[0].
                    Location.distanceBetween(l.latitude, l.longitude, lat, lng, results1);
                    // The subtitle shows miles then kilometres with two decimals: for 1609.34 m,
                    // 1609.34 / 1000 = 1.609 km, times 0.621371192 is 1.00, giving "1.00 <msg52>
                    // (1.61 <msg53>)".
                    ss.setSubtitleText(String.format(Locale.ENGLISH, "%.2f", (results1[0] / 1000) * 0.621371192) + " " + getString(R.string.msg52) + " " + "(" + String.format(Locale.ENGLISH, "%.2f", (results1[0] / 1000)) + " " + getString(R.string.msg53) + ")");
                    // Keeps the raw distance in metres next to the formatted text.
                    ss.extra = results1[0];
                    results.add(ss);
            }

            favouritesAdapter.setItems(results);
            // Refreshes which cards are visible using the current query now that the list has
            // changed.
            updateResults(viewModel.query.getValue());
        } catch (Exception e) {
            // Any failure, such as an unknown station index, is only printed, so the list may be
            // left cleared or only partly filled.
            e.printStackTrace();
        }
    }

    @SuppressLint("MissingPermission")
    public final void loadLastKnownLocation() {
        LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // A null LocationManager makes both flags false, so the method then does nothing.
        boolean gps_enabled = lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network_enabled = lm != null && lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // When neither provider is enabled, nothing is requested and layout1 keeps its current
        // visibility.
        if (gps_enabled || network_enabled) {
            // You can use the API that requires the permission.
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                FusedLocationProviderClient mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
                // Success goes to a PermissionAndLocationCallback built with code 1, unlike the
                // code 2 used in requestLocationAccess.
                mFusedLocationClient.getLastLocation().addOnSuccessListener(getActivity(), new PermissionAndLocationCallback(this, 1));
            } else {
                // Without either location permission the location-dependent layout1 is hidden.
                binding.layout1.setVisibility(View.GONE);
            }
        }
    }

    public final boolean shouldShowFavourites() {
        // The result is true only when the search type is not TYPE_FAVOURITE and AppConfig reports
        // the current mode as not enabled; every other combination gives false.
        return (viewModel.searchType.getValue() == SearchType.TYPE_FAVOURITE ? false : (!(viewModel.searchType.getValue() == SearchType.TYPE_FAVOURITE) && !AppConfig.getInstance().isEnabledForMode(getSearchMode())));
    }

    public final void showLocationPermissionPrompt() {
        try {
            // Both steps need the binding, so a call before onCreateView throws and is caught
            // below.
            binding.layout1.setVisibility(View.GONE);
            // The prompt's button gets a MapClickListener built with code 1.
            binding.button.setOnClickListener(new MapClickListener(this, 1));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With a parent fragment the view model is scoped to that parent, otherwise to the
        // activity, so other fragments in that scope read the same query and results.
        if (getParentFragment() == null) {
            viewModel = new TaggedHolder(getActivity()).createViewModelKey(SearchResultsViewModel.class);
        } else {
            viewModel = new TaggedHolder(getParentFragment()).createViewModelKey(SearchResultsViewModel.class);
        }
        SearchViewModel searchViewModel = (new TaggedHolder(getActivity())).createViewModelKey(SearchViewModel.class);

        // Instantiate data arrays.
        results = new ArrayList();
        favourites = new ArrayList();
        // The request is handed this fragment, which implements the ResponseListener methods
        // onResponse and onError below.
        new ApiRequest(this);
    }

    // Looks up a required child view of the layout and fails when it is missing.
    private static View findRequiredView(int id, View root) {
        View found = ViewLookup.findChildViewById(id, root);
        if (found == null) {
            // The message carries the resource name of the missing ID, so a layout mismatch names
            // the view that is absent.
            throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(id)));
        }
        return found;
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Every lookup below goes through findRequiredView, so a layout without any of these
        // children fails here rather than later.
        View view = layoutInflater.inflate(2131558532, viewGroup, false);
        MaterialCardView card1 = (MaterialCardView) findRequiredView(2131361968, view);
        TextView title1 = (TextView) findRequiredView(2131361969, view);
        RecyclerView list1 = (RecyclerView) findRequiredView(2131361970, view);
        MaterialCardView card2 = (MaterialCardView) findRequiredView(2131361971, view);
        TextView title2 = (TextView) findRequiredView(2131361972, view);
        RecyclerView list2 = (RecyclerView) findRequiredView(2131361973, view);
        TextView title3 = (TextView) findRequiredView(2131362348, view);
        RecyclerView list3 = (RecyclerView) findRequiredView(2131362352, view);
        // The inflated root is itself the NestedScrollView and is passed to the binding twice, as
        // its root and as scrollView.
        NestedScrollView scrollView = (NestedScrollView) view;
        MaterialCardView card3 = (MaterialCardView) findRequiredView(2131362363, view);
        MaterialButton button = (MaterialButton) findRequiredView(2131362601, view);
        LinearLayout layout1 = (LinearLayout) findRequiredView(2131362602, view);
        // Looked up only to fail fast when the view is missing; the result is not kept.
        findRequiredView(2131362603, view);
        TextView title4 = (TextView) findRequiredView(2131362719, view);
        LinearLayout layout2 = (LinearLayout) findRequiredView(2131362720, view);
        RecyclerView list4 = (RecyclerView) findRequiredView(2131362721, view);
        MaterialCardView card4 = (MaterialCardView) findRequiredView(2131362722, view);
        RecyclerView list5 = (RecyclerView) findRequiredView(2131362893, view);
        MaterialCardView card5 = (MaterialCardView) findRequiredView(2131362894, view);
        TextView title5 = (TextView) findRequiredView(2131362895, view);
        RecyclerView list6 = (RecyclerView) findRequiredView(2131363018, view);
        LinearLayout layout3 = (LinearLayout) findRequiredView(2131363019, view);
        findRequiredView(2131363023, view);
        binding = new FragmentSearchBinding(scrollView, card1, title1, list1, card2, title2, list2, title3, list3,
                scrollView, card3, button, layout1, title4, layout2, list4, card4, list5, card5, title5, list6, layout3);

        // Each list gets the same set-up: no item animator, a vertical linear layout and its own
        // adapter; list6 is the live search list.
        binding.list6.setItemAnimator(null);
        binding.list6.setLayoutManager(new LinearLayoutManager(getActivity()));
        searchAdapter = new SearchResultsAdapter2(getActivity(), LineRepository.getInstance(), this);
        binding.list6.setAdapter(searchAdapter);
        binding.list5.setItemAnimator(null);
        binding.list5.setLayoutManager(new LinearLayoutManager(getActivity()));
        recentAdapter = new SearchResultsAdapter2(getActivity(), LineRepository.getInstance(), this);
        // list5 shows recents, filled by loadNearbyPois with at most three entries.
        binding.list5.setAdapter(recentAdapter);
        binding.title5.setOnClickListener(new MapClickListener(this, 0));
        binding.list4.setItemAnimator(null);
        binding.list4.setLayoutManager(new LinearLayoutManager(getActivity()));
        favouritesAdapter = new SearchResultsAdapter2(getActivity(), LineRepository.getInstance(), this);
        // list4 shows the nearest stations from the shared results list.
        binding.list4.setAdapter(favouritesAdapter);
        binding.title4.setOnClickListener(new MapClickListener(this, 2));
        binding.list3.setItemAnimator(null);
        binding.list3.setLayoutManager(new LinearLayoutManager(getActivity()));
        nearbyAdapter = new SearchResultsAdapter2(getActivity(), LineRepository.getInstance(), this);
        // list3 shows saved favourites through nearbyAdapter.
        binding.list3.setAdapter(nearbyAdapter);
        binding.title3.setOnClickListener(new MapClickListener(this, 3));
        binding.list2.setItemAnimator(null);
        binding.list2.setLayoutManager(new LinearLayoutManager(getActivity()));
        stationAdapter = new SearchResultsAdapter(getActivity(), LineRepository.getInstance(), this);
        // list2 and list1 use the paging adapter and are fed by Pager flows rather than setItems.
        binding.list2.setAdapter(stationAdapter);
        binding.title2.setOnClickListener(new MapClickListener(this, 4));
        binding.list1.setItemAnimator(null);
        binding.list1.setLayoutManager(new LinearLayoutManager(getActivity()));
        poiAdapter = new SearchResultsAdapter(getActivity(), LineRepository.getInstance(), this);
        binding.list1.setAdapter(poiAdapter);
        binding.title1.setOnClickListener(new MapClickListener(this, 5));
        // Four view model values are observed, each with a PermissionAndLocationCallback built
        // with a different code, and only while the view lifecycle is alive.
        viewModel.query.observe(getViewLifecycleOwner(), new PermissionAndLocationCallback(this, 3));
        viewModel.searchEnabled.observe(getViewLifecycleOwner(), new PermissionAndLocationCallback(this, 4));
        viewModel.resultCount.observe(getViewLifecycleOwner(), new PermissionAndLocationCallback(this, 5));
        viewModel.combinedResults.observe(getViewLifecycleOwner(), new PermissionAndLocationCallback(this, 6));
        binding.scrollView.setOnScrollChangeListener(new ScrollVisibilityListener(this, 5));
        binding.scrollView.setOnTouchListener(new BalloonTouchListener(this, 1));
        // The adapters above must exist first, because this call can reach loadStationsNear and
        // updateResults, which read their item lists.
        requestLocationAccess();
        // Fills recentAdapter; the name aside, its items are the saved recents.
        loadNearbyPois();
        // favouritesAdapter is given the results list even when no location has been loaded, in
        // which case it holds what an earlier call left there.
        favouritesAdapter.setItems(results);
        // Favourites are reloaded fresh here, and card3 is shown only when at least one exists.
        if (shouldShowFavourites()) {
            favourites.clear();
            ArrayList fs = FavouriteLocationManager.getFavouriteList(getActivity());
            favourites.addAll(fs);
            if (favourites.size() > 0) {
                AppUtils.logDebug("e", "we have " + favourites.size() + " favourites");
                binding.card3.setVisibility(View.VISIBLE);
                nearbyAdapter.setItems(favourites);
            }
        }
        loadNearbyStations();
        SubwayDataManager dataManager = LineRepository.getInstance();
        // Points of interest are copied into a list, sorted with LocationComparator(6) and paged
        // 20 at a time into poiAdapter for as long as the fragment lifecycle lasts.
        ArrayList fa = new ArrayList(Arrays.asList(dataManager.pointsOfInterest));
        fa.sort(new LocationComparator(6));
        ListPagingSource lm = new ListPagingSource(new ArrayList(fa));
        PagingConfig pagingConfig = new PagingConfig(20);
        Pager pager = new Pager(pagingConfig, new SearchModelSupplier(lm));
        CoroutinesHelperKt.collectLatestPagingData(LifecycleKt.getCoroutineScope(getLifecycle()), getLifecycle(), (Flow) pager.getFlow(), poiAdapter);
        return binding.root;
    }

    public final void toggleSection(TextView title, View layout) {

        // Only VISIBLE counts as expanded; GONE or INVISIBLE sections are expanded.
        if (layout.getVisibility() == View.VISIBLE) {
            collapseSection(title, layout);
        } else {
            expandSection(title, layout);
        }
    }

    public final void collapseSection(TextView title, View section) {
        section.setVisibility(View.GONE);
        // The arrow drawable sits in the end slot of the title, pointing down while the section is
        // collapsed.
        title.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, ContextCompat.getDrawable(getContext(), R.drawable.arrow_down), null);

        LinearLayout mContainer; // TODO this needs to be set once.
        mContainer = binding.layout3;
        Transition transition = new androidx.transition.AutoTransition();
        transition.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
        // Animates layout3 with the system's short animation duration.
        TransitionManager.beginDelayedTransition(mContainer, transition);
    }

    private void expandSection(TextView title, View section) {
        section.setVisibility(View.VISIBLE);
        // The arrow points up while the section is open.
        title.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, ContextCompat.getDrawable(getContext(), R.drawable.arrow_up), null);

        LinearLayout mContainer; // TODO this needs to be set once.
        mContainer = binding.layout3;
        Transition transition = new androidx.transition.AutoTransition();
        transition.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
        TransitionManager.beginDelayedTransition(mContainer, transition);
    }


    public final void updateResults(String query) {
        // searchEnabled is unboxed from a Boolean, so a null value throws here; when false every
        // card and the search list are hidden.
        if (!viewModel.searchEnabled.getValue()) {
            binding.card5.setVisibility(View.GONE);
            binding.card4.setVisibility(View.GONE);
            binding.card3.setVisibility(View.GONE);
            binding.card2.setVisibility(View.GONE);
            binding.card1.setVisibility(View.GONE);
            binding.list6.setVisibility(View.GONE);
            return;
        }
        // Null and empty queries both show the section cards, each favourites or recents card
        // appearing only when its adapter has items.
        if (query == null || query.length() == 0) {

            // favourites
            if(favouritesAdapter.items.size() == 0) {
                binding.card4.setVisibility(View.GONE);
            } else {
                binding.card4.setVisibility(View.VISIBLE);
            }
            // recents
            if(recentAdapter.items.size() == 0) {
                binding.card5.setVisibility(View.GONE);
            } else {
                binding.card5.setVisibility(View.VISIBLE);
            }
            // The station card is always shown for an empty query, and its paged data is rebuilt
            // on every such update.
            binding.card2.setVisibility(View.VISIBLE);
            loadNearbyStations();

            // The point-of-interest card appears only for route searches whose mode AppConfig
            // reports as not enabled.
            if (viewModel.searchType.getValue() == SearchType.TYPE_ROUTE && !AppConfig.getInstance().isEnabledForMode(getSearchMode())) {
                Objects.equals(viewModel.resultCount.getValue(), 2);
                binding.card1.setVisibility(View.VISIBLE);
            } else {
                binding.card1.setVisibility(View.GONE);
            }
            // card3 needs both shouldShowFavourites and a non-empty nearbyAdapter; the accessible
            // flag is set on AppConfig on that path too.
            if (shouldShowFavourites() && nearbyAdapter.items.size() != 0) {
                AppConfig.getInstance().setFlag("accessible");
                binding.card3.setVisibility(View.VISIBLE);
            } else {
                binding.card3.setVisibility(View.GONE);
            }
            binding.list6.setVisibility(View.GONE);

        } else {
            // A typed query hides all section cards and shows only the live search list.
            binding.card5.setVisibility(View.GONE);
            binding.card4.setVisibility(View.GONE);
            binding.card3.setVisibility(View.GONE);
            binding.card2.setVisibility(View.GONE);
            binding.card1.setVisibility(View.GONE);
            binding.list6.setVisibility(View.VISIBLE);

            // Only route searches in mode 0 set the adapter's search text and include points of
            // interest; every other case searches stations alone.
            if (viewModel.searchType.getValue() == SearchType.TYPE_ROUTE && getSearchMode() == 0) {

                searchAdapter.searchText = query;
                ArrayList results1 = SearchEngine.search(getActivity(), query, getSearchMode(), viewModel.searchType.getValue() == SearchType.TYPE_STATION_SEARCH, SearchableLocation.Type.STATION, SearchableLocation.Type.POI);
                // The matches go to destinationResults and combineResults is then called, the same
                // step onResponse takes after setting recentResults.
                viewModel.destinationResults.setValue(results1);
                viewModel.combineResults();
            } else {
                ArrayList results1 = SearchEngine.search(getActivity(), query, getSearchMode(), viewModel.searchType.getValue() == SearchType.TYPE_STATION_SEARCH, SearchableLocation.Type.STATION);
                viewModel.destinationResults.setValue(results1);
                viewModel.combineResults();
            }
        }
    }

    public final void loadNearbyStations() {
        SubwayDataManager dm = LineRepository.getInstance();
        // The station list depends on the current mode and on whether the search type is
        // TYPE_STATION_SEARCH.
        ArrayList st = dm.getSearchResults(getContext(), getSearchMode(), viewModel.searchType.getValue() == SearchType.TYPE_STATION_SEARCH);
        // Sorted with LocationComparator(6) and paged 10 at a time into stationAdapter, half the
        // page size used for points of interest.
        st.sort(new LocationComparator(6));
        ListPagingSource lm = new ListPagingSource(new ArrayList(st));
        PagingConfig pagingConfig = new PagingConfig(10);
        Pager pager = new Pager(pagingConfig, new SearchModelSupplier(lm));
        CoroutinesHelperKt.collectLatestPagingData(LifecycleKt.getCoroutineScope(getLifecycle()), getLifecycle(), (Flow) pager.getFlow(), stationAdapter);

    }

    public final void loadNearbyPois() {

        SearchResultsAdapter2 adapter = recentAdapter;
        Context context = getActivity();


        // When AppConfig reports the mode as enabled, only recent stations whose station record
        // has hasInterchange set are kept.
        boolean accessible = AppConfig.getInstance().isEnabledForMode(getSearchMode());
        // notStart is true for every search type other than TYPE_ROUTE, so point-of-interest
        // recents are kept only for route searches.
        boolean notStart = !(viewModel.searchType.getValue() == SearchType.TYPE_ROUTE);
        AppConfig.getInstance().setFlag("accessible");
        ArrayList<SearchableLocation> recents = FavouriteManager.loadRecents(context);
        ArrayList<SearchableLocation> accessibleRecents = new ArrayList<>();

        try {

            for (SearchableLocation l : recents) {
                if (l.getType() == SearchableLocation.Type.STATION) {
                    if (accessible) {
                        // A failed station lookup stops the loop through the catch below, keeping
                        // only the entries added before it.
                        if (LineRepository.getDataManager().getStation(l.getIdentifier()).hasInterchange) {
                            accessibleRecents.add(l);
                        }
                    } else {
                        accessibleRecents.add(l);
                    }
                } else if (!notStart && (l.getType() == SearchableLocation.Type.POI || l.getType() == SearchableLocation.Type.LOCAL_SEARCH_POI)) {
                    accessibleRecents.add(l);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Caps the list at three: 5 kept entries show the first 3, 2 show both, and 0 show an
        // empty list.
        int max = 3;
        if (accessibleRecents.size() < max) {
            max = accessibleRecents.size();
        }
        adapter.setItems(new ArrayList<>(accessibleRecents.subList(0, max)));

    }


    @Override
    public final void onResponse(ApiRequest request, @Nullable String content) {

        // A null body still sets an empty list below, which replaces any earlier recentResults.
        ArrayList<SearchableLocation> results = new ArrayList<>();
        if (content != null) {
            ArrayList<LiveLocation> localSearchResults = new ArrayList<>();
            try {
                JSONObject json = new JSONObject(content);
                // The expected shape is msptl_response.server_response.search_results, each entry
                // with a label and a locating_point holding geo_lat and geo_long as strings.
                JSONObject parsableObject = json.optJSONObject("msptl_response");
                // A missing msptl_response makes parsableObject null, so this line throws and the
                // catch leaves the parsed list empty.
                JSONObject serverResponse = parsableObject.optJSONObject("server_response");
                if (serverResponse.has("search_results") && serverResponse.optJSONArray("search_results") != null) {
                    JSONArray jsonArray = serverResponse.optJSONArray("search_results");

                    // If entry 1 of two lacks locating_point, entry 0 is already in
                    // localSearchResults and is still added after the catch.
                    for (int i = 0, j = jsonArray.length(); i < j; i++) {
                        LiveLocation result = new LiveLocation();
                        result.label = jsonArray.optJSONObject(i).optString("label");
                        result.geoLat = jsonArray.optJSONObject(i).optJSONObject("locating_point").optString("geo_lat");
                        result.geoLong = jsonArray.optJSONObject(i).optJSONObject("locating_point").optString("geo_long");
                        localSearchResults.add(result);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            results.addAll(localSearchResults);
        }
        // The parsed locations go to recentResults and combineResults is then called, as
        // updateResults does after setting destinationResults.
        viewModel.recentResults.setValue(results);
        viewModel.combineResults();
    }




    @Override
    public final void onError(ApiRequest request, Exception exception) {
        // Failures are only printed, and the view model keeps its previous recentResults.
        exception.printStackTrace();
    }

    public final int getSearchMode() {
        // resultCount is unboxed to int, so a null value throws, and so does every method that
        // calls this one.
        return viewModel.resultCount.getValue();
    }

}
