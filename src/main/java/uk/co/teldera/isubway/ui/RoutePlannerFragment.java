/*
 * Lets the user pick a start and an end location for a journey and then hands them to a results
 * screen. The chosen ends live both in this fragment's fields and in the route view model.
 * setStartLocation and setEndLocation keep the input text, the clear button and that view model in
 * step. onCreate must run first to fetch the view models, then onCreateView wires the views and
 * applies the arguments, and onResume restores locations from the fields or the view model.
 * calculateRoute updates analytics counters, copies the ends and service period into the view
 * model, and swaps this fragment for the results fragment.
 */
package uk.co.teldera.isubway.ui;

import app.adapter.TaggedAdapter;
import app.analytics.Analytics;
import androidx.core.content.ContextCompat;
import app.config.AppConfig;
import app.config.PercentageRolloutManager;
import datasource.LineRepository;
import app.ui.BaseFragment;
import fragments.DelayedTask;
import app.ui.DialogClickListener2;
import fragments.EditorActionListener;
import fragments.FocusListener;
import app.ui.FragmentCallback;
import app.ui.RoutePlannerResultsFragment;
import app.ui.SearchClickListener;
import app.ui.SwitchTextWatcher;
import app.route2.ClickDispatcher;
import app.bridge.TaggedHolder;
import app.viewmodel.SearchResultsViewModel;
import app.viewmodel.SearchViewModel;
import app.viewmodel.StatusViewModel;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.melvovio.advertising.BlendedInterstitialManager.InteractionType;

import uk.co.teldera.isubway.R;
import uk.co.teldera.isubway.model.CurrentLocation;
import uk.co.teldera.isubway.model.FavouriteLocationManager;
import uk.co.teldera.isubway.model.SearchableLocation;
import uk.co.teldera.isubway.model.StationSearchResult;
import uk.co.teldera.isubway.model.datamanager.SubwayDataManager;
import uk.co.teldera.isubway.utils.AppUtils;

public class RoutePlannerFragment extends BaseFragment implements View.OnClickListener {

    public static final int NO_VALUE = 0;

    public MaterialCardView planCard;
    public View contentView;

    public RelativeLayout startLocationContainer;
    public EditText startLocationInput;
    public ImageButton startClearButton;
    public RelativeLayout endLocationContainer;
    public EditText endLocationInput;
    public ImageButton endClearButton;

    /**
     * Chosen ends are kept here even while no views exist, so onCreateView and onResume can push
     * them into the inputs later.
     */
    public SearchableLocation startLocation;
    public SearchableLocation endLocation;

    public SearchResultsViewModel searchViewModel;

    public StatusViewModel activityViewModel;
    public SearchViewModel routeViewModel;
    public SubwayDataManager dataManager;

    /**
     * Cleared in onPause and checked in onStart, which runs calculateRoute only when it is still
     * true.
     */
    public boolean pendingCalculation = false;
    /**
     * Set when the arguments carry a station id for that end; navigateToMap then shows the station
     * info screen instead of the map.
     */
    public boolean startFromStation = false;
    public boolean endFromStation = false;

    /**
     * A negative value means no period has been chosen; calculateRoute swaps it for
     * dataManager.defaultTimezone, so -1 becomes the default index while 3 stays 3.
     */
    public int routeTimezone = -1;
    /**
     * onClick records which input opened the search, with one value for the start field and a
     * different value for the end field.
     */
    public int requestCode;
    /**
     * Holds the fragment arguments from the last onCreateView that had them, set just before the
     * one-second delayed task is posted.
     */
    public Bundle savedArguments;

    /**
     * A single watcher instance is attached to both location inputs.
     */
    public final SwitchTextWatcher textWatcher = new SwitchTextWatcher(this, 2);

    /** The activity's route view model, under the name the text watcher uses. */
    public SearchViewModel getRoutePlannerViewModel() {
        return routeViewModel;
    }

    /** setStartLocation, as the plan-route intent names it. */
    public void setOrigin(SearchableLocation target) {
        setStartLocation(target);
    }

    /** setEndLocation, as the plan-route intent names it. */
    public void setDestination(SearchableLocation target) {
        setEndLocation(target);
    }

    /**
     * The field is assigned before the view check, so a call made before onCreateView is kept and
     * reapplied later. A null target empties the text but leaves routeViewModel.destination
     * unchanged. The clear button follows the resulting text, so a location whose name is empty
     * also hides it.
     */
    public void setEndLocation(SearchableLocation target){
        AppUtils.logDebug("d", "setEndLocation ["+target+"]");
        endLocation = target;

        if(endLocationContainer == null) return;

        if(target != null){
            endLocationInput.setText(target.getName());
            routeViewModel.destination = target;
        } else{
            endLocationInput.setText("");
        }

        if(!endLocationInput.getText().toString().equals("")) {
            endClearButton.setVisibility(View.VISIBLE);
        }else{
            endClearButton.setVisibility(View.GONE);
        }
    }

    /**
     * Works like setEndLocation but for the origin, writing routeViewModel.origin only when the
     * target is non-null.
     */
    public void setStartLocation(SearchableLocation target){
        AppUtils.logDebug("d", "setStartLocation ["+target+"]");
        startLocation = target;

        if(startLocationContainer == null) return;

        if(target != null){
            startLocationInput.setText(target.getName());
            routeViewModel.origin = target;
        } else{
            startLocationInput.setText("");
        }

        if(!startLocationInput.getText().toString().equals("")) {
            startClearButton.setVisibility(View.VISIBLE);
        }else{
            startClearButton.setVisibility(View.GONE);
        }
    }

    /**
     * Each container whose location is null gets the animation, and both get it when both ends are
     * missing. The containers are used without a null check, so this needs the view to exist.
     */
    public void shakeEmptyFields(){
        Animation shake = AnimationUtils.loadAnimation(getContext(), R.anim.loading_item_fade);

        if(startLocation == null && endLocation == null) {
            startLocationContainer.startAnimation(shake);
            endLocationContainer.startAnimation(shake);
        }else{
            if(startLocation == null) startLocationContainer.startAnimation(shake);
            if(endLocation == null) endLocationContainer.startAnimation(shake);
        }
    }

    /**
     * The card colour shows whether both ends are chosen. Only the both-set branch posts to
     * searchEnabled, and postValue delivers that value asynchronously.
     */
    public void updatePlanButton(){
        if (startLocation != null && endLocation != null) {
            searchViewModel.searchEnabled.postValue(Boolean.FALSE);
            planCard.setCardBackgroundColor(ContextCompat.getColor((HomeActivity) getActivity(), R.color.button_background));
        }else{
            planCard.setCardBackgroundColor(ContextCompat.getColor((HomeActivity) getActivity(), R.color.button_background_disabled));
        }
    }

    @Override
    public void onClick(final View view) {
        // Each location input builds a route-type search intent and records its request code. The
        // service period button builds a chooser dialog instead.
        if(view.getId() == R.id.start_location_input){
            Analytics.logAction("Route Planner Search Clicked");

            Intent intent = new Intent(getActivity(), SearchActivity.class);
            intent.putExtra("SEARCH_RESULT_TYPE", SearchActivity.SearchType.TYPE_ROUTE);
            intent.putExtra("HIDE_FAV_HOME_WORK", false);
            requestCode = 23346;

        }else if(view.getId() == R.id.end_location_input){
            Analytics.logAction("Route Planner Search Clicked");

            Intent intent = new Intent(getActivity(), SearchActivity.class);
            intent.putExtra("SEARCH_RESULT_TYPE", SearchActivity.SearchType.TYPE_ROUTE);
            intent.putExtra("HIDE_FAV_HOME_WORK", false);
            requestCode = 363;

        }else if(view.getId() == R.id.route_planner_timezone_button && getActivity() != null) {
            Analytics.logAction("Route Planner Timezone Clicked");

            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity(), R.style.MaterialAlertDialogTheme);

            builder.setTitle(R.string.route_planner_hint_label_dialog);

            // One label is built per entry in dataManager.timezones, in array order, so the item
            // index the dialog reports to DialogClickListener2 is that entry's position in the
            // array.
            PercentageRolloutManager[] timezones = dataManager.timezones;
            String[] tzStrings = new String[timezones.length];

            for (int i = 0; i < timezones.length; i++) {
                tzStrings[i] = timezones[i].getLabel(getContext());
            }
            builder.setItems(tzStrings, new DialogClickListener2(this, 1));

            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // All three view models are fetched here, before onCreateView reads them.
        // searchViewModel's holder is built from this fragment, while the other two are built from
        // the activity.
        super.onCreate(savedInstanceState);

        ((HomeActivity)getActivity()).selectMenuItem(R.id.drawer_plan_route);

        searchViewModel = new TaggedHolder(this)
                .createViewModelKey(SearchResultsViewModel.class);

        activityViewModel = new TaggedHolder(getActivity())
                .createViewModelKey(StatusViewModel.class);
        
        routeViewModel = new TaggedHolder(getActivity())
                .createViewModelKey(SearchViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.fragment_route_planner, viewGroup, false);
        view.findViewById(R.id.locations_layout).setOnClickListener(new SearchClickListener(this, 0));
        // dataManager is only assigned here, so onClick and calculateRoute depend on onCreateView
        // having run.
        dataManager = LineRepository.getInstance();

        contentView = view.findViewById(R.id.contentView);
        startLocationInput = view.findViewById(R.id.start_location_input);
        startLocationContainer = view.findViewById(R.id.layout_start_location);
        startClearButton = view.findViewById(R.id.start_location_clear_button);
        endLocationInput = view.findViewById(R.id.end_location_input);
        endLocationContainer = view.findViewById(R.id.layout_end_location);
        endClearButton = view.findViewById(R.id.end_location_clear_button);

        startLocationInput.addTextChangedListener(textWatcher);
        endLocationInput.addTextChangedListener(textWatcher);

        // The old station result and query are reset so that the observer registered below starts
        // from null rather than from a value left by an earlier visit.
        searchViewModel.stationResult.setValue(null);
        searchViewModel.query.setValue(null);

        startLocationInput.setOnFocusChangeListener(new FocusListener(this, 1));
        startClearButton.setOnClickListener(new SearchClickListener(this, 2));
        endLocationInput.setOnFocusChangeListener(new FocusListener(this, 2));
        endClearButton.setOnClickListener(new SearchClickListener(this, 3));
        endLocationInput.setOnEditorActionListener(new EditorActionListener(this, 0));

        // Both observers are bound to the view lifecycle, so they stop when the view is destroyed
        // even if the fragment lives on.
        searchViewModel.stationResult.observe(getViewLifecycleOwner(), new FragmentCallback(this, 1));
        activityViewModel.pageIndex.observe(getViewLifecycleOwner(), new FragmentCallback(this, 2));

        ImageButton buttonSwapLocations = view.findViewById(R.id.btn_swap_locations);
        buttonSwapLocations.setOnClickListener(new ClickDispatcher(7, this, buttonSwapLocations));

        planCard = view.findViewById(R.id.btn_plan_card);
        planCard.setOnClickListener(new SearchClickListener(this, 1));
        planCard.setOnFocusChangeListener(new FocusListener(this, 0));
        // The service period button opens its dialog through onClick.
        view.findViewById(R.id.route_planner_timezone_button).setOnClickListener(this);

        startLocationInput.setHint(R.string.route_planner_select_location_from_title);
        endLocationInput.setHint(R.string.route_planner_select_location_to_title);

        // Locations set before the view existed made the setters return early; calling them again
        // now fills the inputs and the view model.
        if(startLocation != null){
            setStartLocation(startLocation);
        }
        if(endLocation != null){
            setEndLocation(endLocation);
        }

        TextView updateLabel = view.findViewById(R.id.route_planner_time_label);
        updateLabel.setVisibility(View.GONE);

        Bundle args = getArguments();

        // The runOnce flag is written back into the same bundle, so rebuilding the view does not
        // apply the station ids again over the user's later choices.
        if (args != null && !args.getBoolean("runOnce", false)){
            // The period index defaults to 0. It is stored as resultCount and turned into a zone
            // id through AppConfig.
            int zoomTimeZone = args.getInt("selected_timezone", 0);
            searchViewModel.resultCount.setValue(zoomTimeZone);
            routeViewModel.timezone.setValue(AppConfig.getInstance().getTimezone(getContext(), zoomTimeZone).getZoneId());

            // -1 means no station for that end, and for the start, -2 requests the device location
            // instead.
            int fromStationId = args.getInt("from_station_id", -1);
            int toStationId = args.getInt("to_station_id", -1);

            if (fromStationId > -1){
                setStartLocation(new StationSearchResult(
                    dataManager.getStationDisplayName(getContext(), fromStationId),
                    (short) fromStationId, SearchableLocation.Type.STATION
                ));
                startFromStation = true;
                // A second task is posted to the main looper 200 ms later, only on the
                // from-station path.
                new Handler(Looper.getMainLooper()).postDelayed(new DelayedTask(this, 2), 200L);

            } else if(fromStationId == -2 && uk.co.teldera.isubway.location.LocationUtils.isPlayServicesAvailable(getActivity(), false)){
                // Only one of the two location permissions is needed
                if(ContextCompat.checkSelfPermission((HomeActivity) getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED |
                        ContextCompat.checkSelfPermission((HomeActivity) getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                    FusedLocationProviderClient mFused = LocationServices.getFusedLocationProviderClient((HomeActivity) getActivity());
                    // The success listener is tied to the activity, so it is dropped when the
                    // activity stops.
                    mFused.getLastLocation().addOnSuccessListener(((HomeActivity) getActivity()), new FragmentCallback(this, 0));
                }
            }

            if (toStationId > -1) {
                setEndLocation(new StationSearchResult(
                    dataManager.getStationDisplayName(getContext(), toStationId),
                    (short) toStationId, SearchableLocation.Type.STATION
                ));
                endFromStation = true;
            }

            args.putBoolean("runOnce", true);
        }

        // Unlike the runOnce block, this part runs on every onCreateView that has arguments.
        if(args != null){
            savedArguments = args;
            // The no-argument Handler uses the calling thread's looper, here the main thread, and
            // fires after one second.
            final Handler handler = new Handler();
            handler.postDelayed(new DelayedTask(this, 1), 1000l);

        }

        if(getContext() != null) {
            // Marks the planner as seen; apply writes to disk asynchronously.
            SharedPreferences.Editor editor = getContext().getSharedPreferences("ConsumerFlowPreferences", Context.MODE_PRIVATE).edit();
            editor.putBoolean("HasUserViewedRoutePlanner", true);
            editor.apply();
        }

        // The search type is set to route before the embedded SearchFragment is added into
        // route_planner_search_field.
        searchViewModel.searchType.setValue(SearchActivity.SearchType.TYPE_ROUTE);
        SearchFragment searchFragment = new SearchFragment();
        FragmentManager childFragmentManager = getChildFragmentManager();
        FragmentTransaction childTransaction = childFragmentManager.beginTransaction();
        childTransaction.add(R.id.route_planner_search_field, searchFragment, null);
        childTransaction.commit();

        return view;
    }

    @Override
    public void onPause() {
        // A calculation still pending when the user leaves is dropped, so returning does not
        // trigger it from onStart.
        pendingCalculation = false;

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        Analytics.logScreen("Route Planner Screen");

        // The view-model ends are read before any setter below can overwrite them.
        SearchableLocation currentStart = routeViewModel.origin;
        SearchableLocation currentEnd = routeViewModel.destination;

        TaggedAdapter.triggerBlendedInterstitial((HomeActivity)getActivity(), InteractionType.BLOCKED_MODE, (HomeActivity) getActivity());
        Analytics.logScreen("Route Planner Screen");
        Analytics.logScreenView(RoutePlannerFragment.this, "Menu - JP - Plan");

        // Focus goes to the start input only when both inputs are empty and to the plan card
        // otherwise. The keyboard is hidden in both cases.
        if((startLocationInput.getText().length() == 0) &&
                (endLocationInput.getText().length() == 0)){
            startLocationInput.requestFocus();
        } else{
            planCard.requestFocus();
        }

        AppUtils.hideKeyboard(getActivity());

        // When the fragment holds neither end, both are taken from the view model, but only if
        // both exist there; a single saved end is ignored. Otherwise whichever fields are set are
        // applied again.
        if(startLocation == null && endLocation == null) {
            if (currentStart != null && currentEnd != null) {
                setStartLocation(currentStart);
                setEndLocation(currentEnd);
            }

        }else{
            if(startLocation != null){
                setStartLocation(startLocation);
            }
            if(endLocation != null){
                setEndLocation(endLocation);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if(pendingCalculation) calculateRoute();
    }

    @Override
    public void navigateToMap() {
        // The selected location and both route ends in the activity's SearchViewModel are cleared,
        // so the next planner visit starts empty.
        SearchViewModel model = new TaggedHolder((HomeActivity) getActivity())
                .createViewModelKey(SearchViewModel.class);

        model.selectedLocation.setValue(null);
        model.destination = null;
        model.origin = null;

        // A planner opened from a station goes back to the station info screen, not the map.
        if (startFromStation || endFromStation){
            ((HomeActivity)getActivity()).showFragment("StationInfoHoldFragment", null, null);
        }else{
            super.navigateToMap();
        }
    }

    public void calculateRoute(){
        Analytics.logAction("Route Planner Calculation Action");

        if(routeViewModel.origin != null && routeViewModel.destination != null){
            if(FavouriteLocationManager.getHomeLocation(getContext()) != null){
                if(routeViewModel.origin.isSameAs(FavouriteLocationManager.getHomeLocation(getContext()))
                        || routeViewModel.destination.isSameAs(FavouriteLocationManager.getHomeLocation(getContext())))
                    Analytics.logEvent("Favourites_HomeStop_Routed");
            }

            if(FavouriteLocationManager.getWorkLocation(getContext()) != null) {

                if (routeViewModel.origin.isSameAs(FavouriteLocationManager.getWorkLocation(getContext()))
                        || routeViewModel.destination.isSameAs(FavouriteLocationManager.getWorkLocation(getContext())))
                    Analytics.logEvent("Favourites_WorkStop_Routed");

            }
        }

        //Track how many times "Plan a Route" is clicked
        if (getActivity() != null) {
            SharedPreferences preferences = getActivity().getSharedPreferences("firebasecounters", Context.MODE_PRIVATE);
            // The first-time event is only sent while hasPlannedBefore is false; that flag is then
            // set to true below.
            Boolean hasPlannedFirstRoute = preferences.getBoolean("hasPlannedBefore", false);

            if (!hasPlannedFirstRoute) {
                Bundle daysSinceInstall = new Bundle();
                daysSinceInstall.putInt("Days_Since_Install", preferences.getInt("Days_Since_Install", 0));

                Analytics.logBundleEvent(daysSinceInstall, "First_Time_Plan_a_Route");
            }

            SharedPreferences.Editor editor = preferences.edit();
            Bundle plansSinceInstall = new Bundle();
            // Both counters go up by one and are logged. For example, stored values of 4 and 1
            // become 5 and 2, and the Plan_a_Route event sends 5 and 2.
            int totalPlans = preferences.getInt("Routes_since_install", 0);
            int sessionPlans = preferences.getInt("plansThisSession", 0);
            totalPlans++;
            sessionPlans++;

            editor.putInt("Routes_since_install", totalPlans);
            editor.putBoolean("hasPlannedBefore", true);
            editor.putInt("plansThisSession", sessionPlans);
            editor.apply();

            plansSinceInstall.putInt("Routes_since_install", totalPlans);
            plansSinceInstall.putInt("Routes_planned_this_session", sessionPlans);
            Analytics.logBundleEvent(plansSinceInstall, "Plan_a_Route");
        }

        // The fragment's fields are copied into the view model even when one of them is null.
        routeViewModel.origin = startLocation;
        routeViewModel.destination = endLocation;
        // Resolving a negative value here also stores the default in the field, so a later call
        // reuses it.
        routeTimezone = routeTimezone < 0 ? dataManager.defaultTimezone : routeTimezone;

        // selectedIndex is given the resolved index before the timezone id is cleared below.
        routeViewModel.selectedIndex.setValue(routeTimezone);

        if (startLocation != null && endLocation != null) {
            // Crashlytics keys are only set when both ends exist, because getName and
            // getIdentifier are called on them.
            FirebaseCrashlytics.getInstance().setCustomKey("routeFrom", startLocation.getName());
            FirebaseCrashlytics.getInstance().setCustomKey("routeFromId", startLocation.getIdentifier());
            FirebaseCrashlytics.getInstance().setCustomKey("routeTo", endLocation.getName());
            FirebaseCrashlytics.getInstance().setCustomKey("routeToId", endLocation.getIdentifier());
        }

        routeViewModel.timezone.setValue(null);

        if (getActivity() != null) {
            FragmentManager manager = getActivity().getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            // The results fragment receives the same ends and resolved period index. Removing this
            // fragment and adding that one in a single transaction replaces the screen in
            // mainContent.
            Fragment fragment = RoutePlannerResultsFragment.newInstance(startLocation, endLocation, routeTimezone, false, 1);

            transaction.remove(this);
            transaction.add(R.id.mainContent, fragment, "RoutePlannerSelectFragment");
            fragment.setEnterTransition(new androidx.transition.Fade());
            fragment.setExitTransition(new androidx.transition.Fade());
            // commitAllowingStateLoss lets the commit go through even after the activity has saved
            // its state, although the change may then be lost if that state is restored.
            transaction.commitAllowingStateLoss();

            ((HomeActivity)getActivity()).selectMenuItem(-1);
        }
    }

    /**
     * Cached coordinates override the given position only when exactly two values are cached, with
     * latitude at index 0 and longitude at index 1. Otherwise latLng is read and must be non-null.
     * The name comes from the current_location string resource.
     */
    public CurrentLocation buildCurrentLocation(LatLng latLng){
        CurrentLocation location = new CurrentLocation();

        if(AppUtils.cachedCoordinates.length == 2){
            AppUtils.logDebug("d", "set debug info for current location");
            location.setLatitude(AppUtils.cachedCoordinates[0]);
            location.setLongitude(AppUtils.cachedCoordinates[1]);
        } else {
            location.setLatitude(latLng.latitude);
            location.setLongitude(latLng.longitude);
        }

        location.setName(getString(R.string.current_location));
        return location;
    }
}
