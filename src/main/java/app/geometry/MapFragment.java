/*
 * Runs the tiled subway map screen. It inflates the map layout, wires the toolbar, zoom and
 * feedback buttons, and keeps the tile view centred, zoomed and overlaid with a highlight for the
 * selected station. A ProgressViewModel, created from the activity, holds the active map id
 * (count), the selected station (position), a total value that is reset when the card closes, and
 * a visibility flag; observers built with this fragment listen to the first three. A tap is scaled
 * from tile space down to base map space to find the nearest station, which opens the station info
 * fragment through HomeActivity and draws the highlight. Switching maps re-centres on the matching
 * station or on a proportionally scaled point.
 */
package app.geometry;

import app.analytics.Analytics;
import app.adapter.TaggedAdapter;
import app.bridge.TaggedHolder;
import app.config.AppConfig;
import app.config.MapConfig;
import app.config.OnboardingConsent;
import app.map.route.OverlayDrawer;
import app.route2.ClickDispatcher;
import app.tasks.SwitchRunnable;
import app.ui.BaseFragment;
import app.ui.DialogCancelListener;
import app.ui.MapAnimationListener;
import app.ui.StationInfoHoldFragment;
import app.viewmodel.ProgressViewModel;
import androidx.core.content.ContextCompat;
import datasource.LineRepository;
import app.pellavan.CarriageExitManager;

import android.Manifest;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.melvovio.advertising.BlendedInterstitialManager;
import com.skydoves.balloon.Balloon;

import uk.co.teldera.isubway.R;
import uk.co.teldera.isubway.model.FavouriteLocationManager;
import uk.co.teldera.isubway.model.FavouriteManager;
import uk.co.teldera.isubway.model.datamanager.LineDetails;
import uk.co.teldera.isubway.model.datamanager.SubwayDataManager;
import uk.co.teldera.isubway.ui.HomeActivity;
import uk.co.teldera.isubway.ui.map.MapOverlayView;
import uk.co.teldera.isubway.ui.map.TileView;
import uk.co.teldera.isubway.utils.AppUtils;
import uk.co.teldera.isubway.utils.Tooltips;
import uk.co.teldera.isubway.utils.Utils;

/**
 * The overridden gesture, tap and centring methods (onGestureStart, onGestureEnd, onTap, bindTo,
 * transform, getCurrent, getMapId, navigateToMap) come from the two implemented interfaces; the
 * tile view receives this fragment through tileView.attach in switchMap and onGestureEnd.
 */
public class MapFragment extends BaseFragment implements MapViewListener, MapViewCallbacks {
    /**
     * Restored in onCreate from "enable_location_displayed" and written back in
     * onSaveInstanceState; while it is true, every onResume shows the location-disabled dialog
     * again.
     */
    public boolean locationEnabled = false;
    /**
     * The map index that was on screen before the latest switch. switchMap reads it as the
     * outgoing map for the nearest-station lookup and the scale ratio, and only overwrites it as
     * its last step.
     */
    public int currentMapIndex = 0;
    /**
     * Once set, requestNotificationPermission returns false for the rest of this fragment
     * instance's life, so the system prompt is launched at most once per instance.
     */
    public boolean notificationRequested = false;
    /**
     * Created lazily by showMapAt and refreshTile the first time a station point has to be moved
     * into view.
     */
    public OverlayUpdater overlayUpdater;
    public TileView tileView;
    public MapOverlayView overlayView;
    public View mapContainer;
    public LinearLayout zoomControls;
    public ProgressViewModel viewModel;
    /**
     * Set by onStationSelected and cleared by hideStationCard. While it is true, gestures do not
     * collapse the toolbar, animateMapToolbar(true) returns early, the beta tooltip is not
     * scheduled and isReadyForAds reports false.
     */
    public boolean stationCardShown = false;
    public FloatingActionButton feedbackButton;
    public RelativeLayout toolbarLayout;
    public LinearLayout mapSwitchButton;
    public LinearLayout infoButton;
    /**
     * Passed once in the station bundle as "show-departures" and then reset to false, so it only
     * affects the next station selection.
     */
    public Boolean showDepartures = false;
    /**
     * Set after the menu tooltip is shown; it also blocks showTooltipsIfNeeded for the rest of
     * this instance's life.
     */
    public boolean menuTooltipShown = false;
    public View rootView;
    /**
     * Set in onCreateView when more than one map is configured and never cleared here;
     * onHiddenChanged only touches the toolbar when it is false.
     */
    public boolean hasMultipleMaps = false;
    public View snackbarAnchor;
    /**
     * Zero means "not measured yet"; animateMapToolbar measures it from the laid-out toolbar on
     * its first call.
     */
    public int shownToolbarHeight = 0;
    /**
     * Derived from shownToolbarHeight minus 16dp, so the collapsed toolbar keeps all but that
     * strip of its height.
     */
    public int hiddenToolbarHeight = 0;
    public int pendingTabIndex;

    /**
     * Each launcher is registered in a field initialiser, which meets the library rule that
     * registration happens before the fragment is created. Each result goes to a
     * MapLocationListener bound to this fragment, with the integer argument told apart inside that
     * class.
     */
    public final androidx.activity.result.ActivityResultLauncher startLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new MapLocationListener(this, 1));

    /**
     * Launched by requestLocation with both fine and coarse location when neither is granted.
     */
    public final androidx.activity.result.ActivityResultLauncher locationPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new MapLocationListener(this, 3));

    /**
     * Launched by requestNotificationPermission with POST_NOTIFICATIONS.
     */
    public final androidx.activity.result.ActivityResultLauncher notificationPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new MapLocationListener(this, 4));

    /**
     * Starts another activity for a result; the result is passed to SearchResultCallback together
     * with this fragment.
     */
    public final androidx.activity.result.ActivityResultLauncher settingsLauncher =
        registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new SearchResultCallback(this));

    /**
     * Collapses or expands the map toolbar over 300 ms with a ValueAnimator whose update listener
     * (MapHeightAnimatorListener, variant 0 or 1) applies each height. It does nothing without a
     * toolbar, on a phone in landscape, when asked to show while a station card is open, when
     * animations are off, or when the toolbar already has the target height. For example, a 168 px
     * toolbar at a density where 16dp is 48 px animates between 168 and 120.
     */
    public final void animateMapToolbar(boolean show) {

        AppUtils.logDebug("MXMapFragment", "animateMapToolbar " + show);

        if (toolbarLayout == null) {
            return;
        }

        HomeActivity hA = (HomeActivity) getActivity();

        // On phones in landscape onConfigurationChanged hides the toolbar entirely, so animating
        // it there is skipped.
        if (getActivity() != null && !AppUtils.isTablet(getActivity()) && !hA.isPortrait()) {
            return;
        }

        if (stationCardShown && show) {
            return;
        }

        // Measured only once. If the toolbar has not been laid out yet, getHeight is 0 and
        // measurement is retried on the next call. This runs before the animation check so that
        // the heights exist even when animations are disabled.
        if (shownToolbarHeight == 0) {
            shownToolbarHeight = toolbarLayout.getHeight();
            hiddenToolbarHeight = (int) (shownToolbarHeight- AppUtils.dpToPx(16));
        }

        if (getActivity() == null || !AppUtils.areAnimationsEnabled(getActivity())) {
            return;
        }

        // animate the toolbar between its shown and collapsed heights
        if (show) {

            // The current height is compared with the target so a repeat request does not restart
            // an animation that has already finished.
            if (toolbarLayout.getHeight() == shownToolbarHeight) {
                return;
            }

            ValueAnimator animator = ValueAnimator.ofInt(hiddenToolbarHeight, shownToolbarHeight);
            // The integer tells the listener which direction it is applying; both listeners
            // receive this fragment to resize the toolbar.
            animator.addUpdateListener(new MapHeightAnimatorListener(this, 0));
            animator.setDuration(300);
            animator.start();
        } else {

            if (toolbarLayout.getHeight() == hiddenToolbarHeight) {
                return;
            }

            ValueAnimator animator = ValueAnimator.ofInt(shownToolbarHeight, hiddenToolbarHeight);
            animator.addUpdateListener(new MapHeightAnimatorListener(this, 1));
            animator.setDuration(300);
            animator.start();
        }
    }

    @Override
    public final void onGestureStart() {

        // While the station card is open the toolbar stays expanded, so panning does not collapse
        // it.
        if (stationCardShown) {
            return;
        }

        animateMapToolbar(false);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (AppUtils.loggingEnabled) {
            Log.w("MXMapFragment", "onDestroy()");
        }
    }

    /**
     * Zooms in on a station. If the station's tile-space point lies above y 700, the point is
     * moved up by 250 and handed to the overlay updater instead of re-centring; for example, y 600
     * becomes 350. Otherwise the pinch zoom is set from the tile resolution (2.8 for XXHIGH, 3.4
     * for XHIGH, 4.0 for the rest), the view is centred on the station's screen-scaled coordinates
     * after clamping through transform, and a tooltip runnable is posted.
     */
    public final void showMapAt(final int stationId) {

        final LineDetails station = LineRepository.getStationManager().getStation(stationId);
        if (station == null) {
            return;
        }

        // getStationPoint also resets the pinch zoom to the base level and adds the centre offset,
        // so the 700 test is made on the offset y value.
        MapLayer point = getStationPoint(stationId);

        if (point.y < 700) {

            point.y = point.y - 250;

            if (tileView != null) {

                if (overlayUpdater == null) {
                    overlayUpdater = new OverlayUpdater();
                }
                overlayUpdater.update(this, point);
            }

            return;
        }

        // From/to indexes of the station on the current map are used here as its x and y, scaled
        // up to the tile resolution.
        int xPoint = scaleUpToScreen(station.getFromIndex(getCurrentMapId()));
        int yPoint = scaleUpToScreen(station.getToIndex(getCurrentMapId()));

        AppUtils.logDebug("MXMapFragment","show map start ["+stationId+"][" + station.getFromIndex(getCurrentMapId())
                +"][" + station.getToIndex(getCurrentMapId())+ "] [" + xPoint+ "]["
                + yPoint + "]" );

        Utils.TileResolution tileResolution = AppUtils.selectTileResolution(getResources(), AppConfig.getInstance().getMapConfig(getContext(), getCurrentMapId()));

        if (tileResolution == Utils.TileResolution.XXHIGH) {
            tileView.setPinchZoom(2.8f);
        } else if (tileResolution == Utils.TileResolution.XHIGH) {
            tileView.setPinchZoom(3.4f);
        } else {
            tileView.setPinchZoom(4.0f);
        }

        tileView.invalidate();
        tileView.setCentre(transform(new MapLayer(xPoint, yPoint, 1)));

        // A zero-delay post runs the tooltip runnable after the current message finishes, by which
        // time the new centre and zoom have been applied.
        Handler handler = new Handler();
        handler.postDelayed(new MapTooltipRunnable(this, 3), 0);
    }

    /**
     * Closes the station card. It clears the overlay updater's static state, redraws overlays and
     * sets total to 0 so observers see the card closing. If the attached fragment is the station
     * info screen it slides down, and MapAnimationListener takes over when the animation ends. If
     * that fails, or that fragment has no activity, or some other non-map fragment is attached,
     * the activity is asked to show the map fragment directly.
     */
    public final void hideStationCard() {

        OverlayUpdater.reset();
        OverlayUpdater.clear();
        refreshOverlays();

        viewModel.getTotal().setValue(0);
        final HomeActivity hActivity = (HomeActivity) getActivity();
        final Fragment cFrag = hActivity.findAttachedFragment();
        if (cFrag instanceof StationInfoHoldFragment) {
            final StationInfoHoldFragment infoFragment = (StationInfoHoldFragment) cFrag;
            if (infoFragment.getActivity() != null) {
                try {
                    Animation slideDown = AnimationUtils.loadAnimation(infoFragment.getActivity(), R.anim.slide_down);
                    slideDown.setDuration(infoFragment.getResources().getInteger(android.R.integer.config_shortAnimTime));
                    slideDown.setAnimationListener(new MapAnimationListener(infoFragment, 1));
                    if (infoFragment.getView() != null) {
                        infoFragment.getView().startAnimation(slideDown);
                    }
                } catch (Exception ae) {
                    ae.printStackTrace();
                    ((HomeActivity) infoFragment.getActivity()).showFragment("MXMapFragment", null, null);
                }
            } else {
                hActivity.showFragment("MXMapFragment", null, null);
            }
        } else if (!(cFrag instanceof MapFragment)) {
            ((HomeActivity) getActivity()).showFragment("MXMapFragment", null, null);
        }

        // Cleared only after the card transition has been started, so the earlier steps still run
        // with the card treated as open.
        stationCardShown = false;
    }

    /**
     * Makes sure the view model exists, then reads the active map id from count, treating a null
     * value as map 0.
     */
    public final int getCurrentMapId() {
        initViewModel();
        return viewModel.getCount().getValue() != null ? (Integer) viewModel.getCount().getValue() : 0;
    }

    /**
     * Returns the station's position in tile space for the current map, or null when there is no
     * tile view or context. It resets the pinch zoom to the base level, reads the station's base
     * coordinates, scales them for the tile resolution and adds a third of the visible height to
     * y. For example, on XXHIGH a station at (400, 300) with a visible height of 900 becomes (800,
     * 900). The result carries the tile view's current zoom level.
     */
    public final MapLayer getStationPoint(final int stationId) {
        if (tileView == null) {
            return null;
        }
        if (getContext() == null) {
            return null;
        }

        updatePinchZoom();

        // get the current map & stations
        final int currentMapId = getCurrentMapId();
        final SubwayDataManager dm = LineRepository.getDataManager();
        final int xPoint = dm.getCoordX(getCurrentMapId(), stationId), yPoint = dm.getCoordY(getCurrentMapId(), stationId);

        // transform station coordinates into a "screen space"
        final int x = scaleUpForTile(xPoint);
        final int y = scaleUpForTile(yPoint);
        final int centreOffset = getCentreOffset();

        AppUtils.logError("MXMapFragment", "Offset [" + centreOffset + "]");

        final int yWithCentreOffset = y + centreOffset;
        AppUtils.logError("MXMapFragment", "1: x[" + x + "] y[" + y + "] y+centre[" + yWithCentreOffset +"]");

        return new MapLayer(x, yWithCentreOffset, tileView.getZoomLevel());
    }

    /**
     * Returns a third of the visible rectangle's height, or 150 when the tile view reports no
     * visible rectangle. For example, an origin y of 200 and a bottom of 1100 give 900 / 3 = 300.
     */
    public final int getCentreOffset() {

        MapRect visibleRect = this.tileView.getVisibleRectangle();
        int centreOffset = 150;
        if (visibleRect != null) {
            int minY = visibleRect.origin.y;
            int maxY = visibleRect.getBottom();
            int diffY = maxY - minY;
            AppUtils.logError("MXMapFragment", "visible originY[" + minY + "] bottom[" + maxY + "]");
            centreOffset = diffY / 3;
        }
        return centreOffset;
    }

    /**
     * Sets the base, zoomed-out pinch zoom for the current map's tile resolution: 1.4 for XXHIGH,
     * 1.8 for XHIGH and 2.6 otherwise. These are lower than the zoomed-in values that showMapAt
     * uses.
     */
    public final void updatePinchZoom() {
        Utils.TileResolution tileResolution = AppUtils.selectTileResolution(getResources(), AppConfig.getInstance().getMapConfig(getContext(), getCurrentMapId()));

        if (tileResolution == Utils.TileResolution.XXHIGH) {
            tileView.setPinchZoom(1.4f);
        } else if (tileResolution == Utils.TileResolution.XHIGH) {
            tileView.setPinchZoom(1.8f);
        } else {
            tileView.setPinchZoom(2.6f);
        }

        tileView.invalidate();

    }

    /**
     * Either fine or coarse location counts as granted; a detached fragment reports false.
     */
    public final boolean hasLocationPermission() {
        if (getActivity() == null) {
            return false;
        }
        return ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Only locationEnabled is restored from saved state; the "orientation" value saved alongside
     * it is not read back here.
     */
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            locationEnabled = savedInstanceState.getBoolean("enable_location_displayed");
        }

        if (getActivity() != null && OnboardingConsent.checkConsentSeen(getActivity())) {
            getActivity();
        }
    }

    /**
     * Builds the map view. The tile view is linked to the overlay view before switchMap runs,
     * because switchMap ends with refreshOverlays, which needs both. On a fresh view
     * feedbackButton is still unassigned when switchMap runs, so its visibility step is skipped
     * then and is set later in this method. The click listeners receive this fragment and an
     * integer that each listener class uses to choose its action.
     */
    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.fragment_map, container, false);
        toolbarLayout = rootView.findViewById(R.id.map_actions_fixed);
        toolbarLayout.setVisibility(View.VISIBLE);
        tileView = rootView.findViewById(R.id.mapTile);
        overlayView = rootView.findViewById(R.id.tile_overlay);
        tileView.setOverlay(overlayView);

        // This first switch also creates the view model through getCurrentMapId, which onStart
        // relies on when it reads the visibility flag.
        switchMap(getCurrentMapId());

        HomeActivity hS = (HomeActivity) getActivity();
        hS.mxDrawerLayout.setSelectedMenuItem(R.id.drawer_map);

        toolbarLayout = rootView.findViewById(R.id.map_actions_fixed);
        toolbarLayout.setVisibility(View.VISIBLE);

        TextView mapTitle = rootView.findViewById(R.id.activeMapTitle);
        mapTitle.setOnClickListener(new MapButtonClickListener(this, 2));
        mapSwitchButton = rootView.findViewById(R.id.active_map_change);
        mapSwitchButton.setOnClickListener(new MapButtonClickListener(this, 3));

        infoButton = rootView.findViewById(R.id.active_map_info);
        // The info button's dispatcher also receives the title view; it is detached again below
        // when only one map exists.
        infoButton.setOnClickListener(new ClickDispatcher(12, this, mapTitle));
        ImageView mapIcon = rootView.findViewById(R.id.activeMapImage);
        TextView mapIconTitle = rootView.findViewById(R.id.activeImageName);
        snackbarAnchor = rootView.findViewById(R.id.fragmentRoot);

        mapContainer = rootView.findViewById(R.id.inactiveMapContainer);

        zoomControls = rootView.findViewById(R.id.zoomControlContainer);

        FloatingActionButton zoomInBtn = rootView.findViewById(R.id.mapZoomIn);
        zoomInBtn.setOnClickListener(new MapButtonClickListener(this, 4));

        FloatingActionButton zoomOutBtn = rootView.findViewById(R.id.mapZoomOut);
        zoomOutBtn.setOnClickListener(new MapButtonClickListener(this, 5));

        zoomControls.setVisibility(View.VISIBLE);

        feedbackButton = rootView.findViewById(R.id.betaFeedbackButton);
        feedbackButton.setVisibility(View.GONE);

        feedbackButton.setOnClickListener(new MapButtonClickListener(this, 0));

        // Labels the non-production backend by the enum position of AppUtils.baseUrlType: 0 is
        // shown as "Stg", 1 as "Prd" and any other value as "Unknown".
        if (!AppUtils.isProductionUrl()) {
            String message = null;
            switch (AppUtils.baseUrlType.ordinal()) {
                case 0:
                    message = "Stg";
                    break;
                case 1:
                    message = "Prd";
                    break;
                default:
                    message = "Unknown";
            }

            Snackbar snackbar = Snackbar.make(snackbarAnchor, "Non production URL! (" + message + ")", Snackbar.LENGTH_LONG);

            snackbar.show();
        }

        // With a single map the map picker icon, its name and the info button's click action are
        // removed, since there is nothing to switch to.
        if (AppConfig.getInstance().getMapCount(getContext()) > 1) {
            hasMultipleMaps = true;
        } else {
            mapIcon.setVisibility(View.GONE);
            mapIconTitle.setVisibility(View.GONE);
            infoButton.setOnClickListener(null);
        }

        return rootView;
    }

    /**
     * After a pan or zoom the current map's config is reloaded and the tile view is re-attached to
     * this fragment. When no card is open, the feedback button is visible and its tooltip is
     * unseen, a SwitchRunnable carrying the config is posted on the main looper after 2 seconds.
     */
    @Override
    public final void onGestureEnd() {
        final MapConfig mapConfig = TileView.loadConfig(getContext(), getCurrentMapId());
        tileView.attach(this, mapConfig);
        if (!(stationCardShown)) {
            if (feedbackButton.getVisibility() == View.VISIBLE) {
                if (!AppUtils.isTooltipSeen(getContext(), Tooltips.Tooltip.BETA_FEEDBACK)) {
                    new Handler(Looper.getMainLooper()).postDelayed(new SwitchRunnable(12, MapFragment.this, mapConfig), 2000);
                }
            }
        }
    }

    /**
     * When the map becomes visible it logs the map screen plus a per-map screen name (map 0 is
     * standard, a night-map config is night, anything else is secondary). When hidden it clears
     * AppUtils.initialised. With a single map the toolbar is collapsed, or the container is padded
     * by shownToolbarHeight, which stays 0 until animateMapToolbar has measured it.
     */
    @Override
    public final void onHiddenChanged(boolean hidden) {

        if (hidden) {
            if (getCurrentMapId() != 0) {
                getCurrentMapId();
            }
            AppUtils.initialised = false;
        } else {
            Analytics.logScreen("Map Screen");
            int curentMapId = getCurrentMapId();
            if (curentMapId == 0) {
                Analytics.logScreen("Map Standard");
            } else if (AppConfig.getInstance().isNightMap(getCurrentMapId())) {
                Analytics.logScreen("Map Night");
            } else {
                Analytics.logScreen("Map Secondary");
            }
        }

        if (!hasMultipleMaps) {
            if (hidden || AppConfig.getInstance().getMapCount(getContext()) == 1) {
                AppUtils.logDebug("MXMapFragment", "hideTabs");
                animateMapToolbar(false);
            } else {
                mapContainer.setPadding(0, shownToolbarHeight, 0, 0);
            }
        }

        super.onHiddenChanged(hidden);
    }

    /**
     * Creates the view model once per fragment instance, using the activity as the
     * ViewModelStoreOwner. It does nothing while detached, and getCurrentMapId then falls through
     * to the view model as it stands. The observers on count, position and total are bound to the
     * view lifecycle, so they stop delivering when the view is destroyed.
     */
    public final void initViewModel() {

        if (getActivity() == null) {
            return;
        }

        if (viewModel == null) {
            viewModel = (ProgressViewModel) new TaggedHolder((ViewModelStoreOwner) getActivity()).createViewModelKey(ProgressViewModel.class);
            viewModel.getCount().observe(getViewLifecycleOwner(), new MapLocationListener(this, 0));
            viewModel.getPosition().observe(getViewLifecycleOwner(), new MapLocationListener(this, 2));
            viewModel.getTotal().observe(getViewLifecycleOwner(), new MapLocationListener(this, 7));
        }
    }

    @Override
    public final void navigateToMap() {
        
    }

    /**
     * Handles a station choice, where -1 means no station and -2 means an interchange that is not
     * available. Any negative id, or any id on a phone in landscape, clears the selection to -1
     * and closes an open card; -2 also shows a snackbar. Otherwise the info card opens only for
     * stations flagged weekendService or accessible, while the highlight overlay is drawn for any
     * valid id. Exceptions from the lookup or overlay, such as for a missing station, are printed
     * and swallowed.
     */
    public final void showStation(final int stationId) {

        AppUtils.logDebug("MXMapFragment", "showStation [" + stationId + "]");

        int currentMapId = getCurrentMapId();
        SubwayDataManager dm = LineRepository.getDataManager();
        // Tablets take any orientation; phones only act in portrait, so a tap on a phone in
        // landscape behaves like a deselect.
        if (stationId <= -1 || !(AppUtils.isTablet(getActivity()) || getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)) {
            viewModel.getPosition().setValue(-1);
            if (stationCardShown) {
                hideStationCard();
            }

            if (stationId == -2) {
                Snackbar snackbar = Snackbar.make(snackbarAnchor, R.string.interchange_not_available, Snackbar.LENGTH_LONG);
                snackbar.show();
            }
            return;
        }
        try {
            LineDetails station = dm.getStation(stationId);

            if (station.weekendService) {
                onStationSelected(stationId);
            } else if (station.accessible) {
                onStationSelected(stationId);
            }

            addSelectedStationOverlay(stationId);

        } catch (Exception ae) {
            ae.printStackTrace();
        }
    }

    /**
     * Centres the tile view and requests a redraw with postInvalidate, which may be called from
     * any thread.
     */
    @Override
    public final void bindTo(MapLayer coordinate) {
        if (tileView != null) {
            tileView.setCentre(coordinate);
            tileView.postInvalidate();
        }
    }

    @Override
    public final int getMapId() {
        // Unboxes count directly, without the initialisation and 0 default of getCurrentMapId, so
        // the view model and its count must already be set.
        return (Integer) viewModel.getCount().getValue();
    }

    /**
     * Clamps the coordinate in place and returns the same object, so callers see the clamped
     * values in their own reference.
     */
    @Override
    public final MapLayer transform(MapLayer coordinate) {
        tileView.clampCentre(coordinate);
        return coordinate;
    }

    /**
     * Moves the view so that the station's tile-space point is in reach through the overlay
     * updater; without a context, tile view or point it does nothing.
     */
    public final void refreshTile(int fromStation) {

        if (getContext() == null) {
            return;
        }

        final MapLayer point = getStationPoint(fromStation);

        if (tileView != null && point != null) {

            if (overlayUpdater == null) {
                overlayUpdater = new OverlayUpdater();
            }

            overlayUpdater.update(this, point);
        }
    }

    /**
     * Converts tile-space values back to base map space: XHIGH divides by 3 and then multiplies by
     * 2, XXHIGH halves, and other resolutions pass through. Because of integer division, 301 on
     * XHIGH gives 100 * 2 = 200.
     */
    public final int scaleDownForTile(final int factor) {

        Utils.TileResolution tileResolution = AppUtils.selectTileResolution(getResources(), tileView.getConfig());

        int result = factor;
        if (tileResolution == Utils.TileResolution.XHIGH) {
            result = (factor / 3) * 2;
        } else if (tileResolution == Utils.TileResolution.XXHIGH) {
            result = factor / 2;
        }
        return result;
    }

    /**
     * Converts base map values to tile space: XHIGH multiplies by 3 and then halves, XXHIGH
     * doubles, and other resolutions pass through. For example, 201 on XHIGH gives 603 / 2 = 301,
     * and scaling 200 down and back up gives 300.
     */
    public final int scaleUpForTile(final int factor) {

        Utils.TileResolution tileResolution = AppUtils.selectTileResolution(getResources(), tileView.getConfig());

        int result = factor;
        if (tileResolution == Utils.TileResolution.XHIGH) {
            result = (factor * 3) / 2;
        } else if (tileResolution == Utils.TileResolution.XXHIGH) {
            result = factor * 2;
        }
        return result;
    }

    /**
     * Uses the same arithmetic as scaleUpForTile; showMapAt uses it for the station's from/to
     * indexes before centring.
     */
    public final int scaleUpToScreen(final int factor) {
        Utils.TileResolution tileResolution = AppUtils.selectTileResolution(getResources(), tileView.getConfig());

        int result = factor;
        if (tileResolution == Utils.TileResolution.XHIGH) {
            result = (factor * 3) / 2;
        } else if (tileResolution == Utils.TileResolution.XXHIGH) {
            result = factor * 2;
        }
        return result;
    }

    /**
     * On a phone in landscape the toolbar, zoom controls and feedback button are hidden. In every
     * other case the toolbar and zoom controls are shown, and the feedback button is shown only
     * when the current map's type is "accessible". Total is reset to 0 in both cases, which
     * signals the same card-closed state as hideStationCard.
     */
    @Override
    public final void onConfigurationChanged(final Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        MapConfig mapConfig = TileView.loadConfig(getContext(), getCurrentMapId());

        HomeActivity hA = (HomeActivity) getActivity();

        if (hA != null && !AppUtils.isTablet(getActivity()) && !hA.isPortrait()) {
            toolbarLayout.setVisibility(View.GONE);
            if (zoomControls.getVisibility() == View.VISIBLE) {
                zoomControls.setVisibility(View.GONE);
            }
            if (feedbackButton.getVisibility() == View.VISIBLE) {
                feedbackButton.setVisibility(View.GONE);
            }
        } else {
            toolbarLayout.setVisibility(View.VISIBLE);
            zoomControls.setVisibility(View.VISIBLE);

            if (mapConfig.getType().equals("accessible")) {
                feedbackButton.setVisibility(View.VISIBLE);
            }
        }
        viewModel.getTotal().setValue(0);
    }

    /**
     * Centres on the config's centre point, loading the current map's config when none is passed.
     * A missing centre point leaves the view where it is and only leaves a breadcrumb log in
     * Crashlytics.
     */
    public final void revealMapCentre(MapConfig mapConfiguration) {
        if (mapConfiguration == null) {
            mapConfiguration = TileView.loadConfig(getContext(), getCurrentMapId());
        }

        AppUtils.logDebug("MXMapFragment", "show map start from center " + mapConfiguration.getCenterPoint());

        if (mapConfiguration.getCenterPoint() != null) {
            tileView.setCentre(mapConfiguration.getCenterPoint());
        } else {
            FirebaseCrashlytics.getInstance().log("post reveal center point null");
        }
    }

    /**
     * Re-attaches the tile view for the map id held in count and re-centres it. The outgoing
     * centre and old index are captured before the attach so they describe the map being left. A
     * view with no centre yet (0,0) starts from the configured centre, then optionally from the
     * home station, a chosen station or the device location. Otherwise the view follows the
     * nearest or selected station onto the new map, or falls back to scaling the old centre. The
     * method ends by refreshing overlays and recording mapIndex as current.
     */
    public final void switchMap(final int mapIndex) {

        AppUtils.logDebug("MXMapFragment", "switchMap");

        if (getContext() == null) {
            return;
        }

        int currentMapIndex = this.currentMapIndex;
        final MapLayer currentPoint = tileView.getCentre();
        AppUtils.logDebug("MXMapFragment", "switchmap outgoing center[" + currentPoint.x+"]["+currentPoint.y+"]");
        AppUtils.logDebug("MXMapFragment", "switchMapPostReveal[" + mapIndex + "]");

        // The config comes from getCurrentMapId(), the view model's count, while the scale ratio
        // and night-map tests further down use the mapIndex argument.
        final MapConfig mapConfig = TileView.loadConfig(getContext(), getCurrentMapId());

        tileView.attach(this, mapConfig);

        boolean forceCentre = false;

        if (getContext() != null) {
            // A centre of exactly (0,0) is taken to mean the view has never been positioned.
            if (tileView.getCentre().x == 0 && tileView.getCentre().y == 0) {
                forceCentre = true;
            }

            // the map has no centre yet, so start from the configured centre or the chosen start point
            if (forceCentre) {

                // The configured centre is applied at once, so the view has a position even when
                // none of the start-point settings below applies.
                revealMapCentre(mapConfig);

                Handler handler = new Handler(Looper.getMainLooper());

                // The home stop is used only when the setting is "home" and a home location
                // exists. The station must exist and, on a night map, must have an interchange;
                // the move is posted 100 ms later, after the centre set just above.
                if (FavouriteManager.getInstance().getMapCentreSetting(getContext()).equals("home") && FavouriteLocationManager.getHomeLocation(getContext()) != null) {

                    // show home centre
                    AppUtils.logDebug("MXMapFragment", "show map start from home stop");
                    final int stationId = FavouriteLocationManager.getHomeLocation(getContext()).getIdentifier();
                    final LineDetails station = LineRepository.getStationManager().getStation(stationId);
                    if (station != null && (!AppConfig.getInstance().isNightMap(getCurrentMapId()) || station.hasInterchange)) {
                        Runnable runThis = new MapDelayedRunnable(this, stationId, 0);
                        handler.postDelayed(runThis, 100);
                    }

                } else if (FavouriteManager.getInstance().getMapCentreSetting(getContext()).equals("station") && FavouriteManager.getInstance().getMapCentreStation(requireContext()) != -1) {

                    // show selected station centre
                    AppUtils.logDebug("MXMapFragment", "show map start from selected stop stop");
                    final int stationId = FavouriteManager.getInstance().getMapCentreStation(getContext());
                    final LineDetails station = LineRepository.getStationManager().getStation(stationId);

                    if (station != null && (!AppConfig.getInstance().isNightMap(getCurrentMapId()) || station.hasInterchange)) {
                        Runnable runThis = new MapDelayedRunnable(this, stationId, 1);
                        handler.postDelayed(runThis, 100);
                    }

                } else if (FavouriteManager.getInstance().getMapCentreSetting(getContext()).equals("currentlocation")) {
                    // The last known device location is fetched only when play services are
                    // available; until the listener receives it, the configured centre stays.
                    if (uk.co.teldera.isubway.location.LocationUtils.isPlayServicesAvailable(requireContext(), false)) {
                        revealMapCentre(mapConfig);
                        uk.co.teldera.isubway.location.LocationUtils.fetchLastLocation(getContext(), new MapLocationListener(this, 5));
                    }
                }
            }

            if (getCurrentMapId() == 0) {
                Analytics.logScreen("Map Standard");
            } else if (AppConfig.getInstance().isNightMap(getCurrentMapId())) {
                Analytics.logScreen("Map Night");
            } else if (AppConfig.getInstance().getMapCount(getContext()) == getCurrentMapId()-1) {
                Analytics.logScreen("Map Beta");
            } else {
                Analytics.logScreen("Map Secondary");
            }

            // Only maps of type "beta" show the feedback button, and opening one logs a tab
            // action; other map types hide it.
            if (feedbackButton != null) {
                AppUtils.logDebug("MXMapFragment", "feedbackbutton post reveal");
                if (mapConfig.getType().equals("beta")) {
                    Analytics.logAction("BetaMap_Tab_Tapped");
                    feedbackButton.setVisibility(View.VISIBLE);
                } else {
                    feedbackButton.setVisibility(View.GONE);
                }
            }

            // count how often each map has been opened
            if (getActivity() != null) {
                // Keeps an open counter per map id in "map_prefs". For example, the third open of
                // map 2 stores "map_2" = 3. apply writes asynchronously.
                SharedPreferences prefs = getActivity().getSharedPreferences("map_prefs", Context.MODE_PRIVATE);
                int openCount = prefs.getInt("map_" + getCurrentMapId(), 0);
                SharedPreferences.Editor mapEditor = prefs.edit();
                mapEditor.putInt("map_" + getCurrentMapId(), openCount + 1);
                mapEditor.apply();
            }
        }

        // find the entry station, find the new loc of this station, centre here
        if (!forceCentre) {
            // the nearest point
            int id = getCurrentMapId();
            int nearest = LineRepository.getDataManager().findNearestStation(currentPoint.x, currentPoint.y, currentMapIndex, true);

            if ((Integer) viewModel.getPosition().getValue() != -1) {
                nearest = (Integer) viewModel.getPosition().getValue();
            }

            // -1 and -2 are the ids for no station or an unavailable interchange, so neither leads
            // to centring.
            if (nearest != -1 && nearest != -2) {
                LineDetails station = LineRepository.getDataManager().getStation(nearest);

                if ((Integer) viewModel.getPosition().getValue() != -1) {
                    SubwayDataManager dm = LineRepository.getDataManager();
                    LineDetails selectedStationDetails = (LineDetails) dm.stations.get(viewModel.getPosition().getValue());
                    // A selected station is carried over only if it links to the target map. It is
                    // then swapped for the station at its lineIndex, which is also shown. Without
                    // a link, station becomes null and the scaled fallback below is used.
                    if (selectedStationDetails.hasLink(mapIndex)) {
                        station = LineRepository.getDataManager().getStation(selectedStationDetails.lineIndex);

                        showStation(station.lineIndex);

                    } else {
                        station = null;
                    }
                }

                // The view centres on the station when it has an interchange or the target is not
                // a night map. An inactive station switches the map mode to "accessible", and
                // negative coordinates on the current map skip the centring.
                if (station != null && (station.hasInterchange || !AppConfig.getInstance().isNightMap(mapIndex))) {
                    if (!station.active) {
                        AppConfig.getInstance().setMapMode("accessible");
                    }
                    final int currX = station.getFromIndex(getCurrentMapId());
                    final int currY = station.getToIndex(getCurrentMapId());
                    if (currX > -1 && currY > -1) {
                        this.bindTo(new MapLayer(station.getFromIndex(getCurrentMapId()), station.getToIndex(getCurrentMapId()), 1));
                    }
                } else {

                    // calculate the relative scaling factor for the tile images
                    final MapConfig from = AppConfig.getInstance().getMapConfig(getContext(), currentMapIndex);
                    from.resolution = AppUtils.selectTileResolution( getResources(), from);

                    final MapConfig to = AppConfig.getInstance().getMapConfig(getContext(), mapIndex);
                    to.resolution = AppUtils.selectTileResolution(getResources(), to);

                    MapLayer reverseOffset = null;
                    try {
                        if (getContext() != null) {
                            final double fromOffX = from.getHalfWidth();
                            final double fromOffY = from.getHalfHeight();
                            final double toOffX = to.getHalfWidth();
                            final double toOffY = to.getHalfHeight();

                            if (toOffX > 0 && fromOffX > 0 && toOffY > 0 && fromOffY > 0) {

                                final double xFactor = (toOffX / fromOffX);
                                final double yFactor = (toOffY / fromOffY);

                                int nox = (int) (Math.round(currentPoint.x * xFactor));
                                int noy = (int) (Math.round(currentPoint.y * yFactor));

                                if (nox <= toOffX && noy <= toOffY) {
                                    reverseOffset = new MapLayer(nox, noy, 1);
                                }
                            }
                        }
                    } catch (Exception ae) {
                        ae.printStackTrace();
                    }

                    if (reverseOffset == null) {
                        reverseOffset = new MapLayer(currentPoint);
                    }

                    bindTo(reverseOffset);
                }
            }
        }
        // Overlays are redrawn for the new map before currentMapIndex is updated, so the next
        // switch treats this map as the outgoing one.
        refreshOverlays();

        this.currentMapIndex = mapIndex;
    }

    /**
     * Maps a tap in tile pixels to a station. The position is scaled down to base map space and
     * multiplied by 2^(zoom-1), so zoom 1 gives a factor of 1 and zoom 3 a factor of 4. For
     * example, a tap at (600, 400) on XXHIGH at zoom 2 becomes (600, 400) in base space. The
     * nearest station on the current map, or -1/-2, is then handed to showStation.
     */
    @Override
    public final void onTap(final int x, final int y, final int zoom) {

        // work out the zoom
        final int l = (int) Math.pow(2, zoom - 1);

        // resample back into the 1x map space
        final int xFactor = scaleDownForTile(x);
        final int yFactor = scaleDownForTile(y);

        final int currentMapId = getCurrentMapId();
        final SubwayDataManager dm = LineRepository.getDataManager();
        int fromStation = dm.findNearestStation(xFactor* l, yFactor * l, getCurrentMapId(), false);
        showStation(fromStation);
    }

    /**
     * Opens the station info card. position is updated, then the toolbar is expanded before
     * stationCardShown is set, because animateMapToolbar(true) returns early once the card counts
     * as open. The bundle carries the station id, the active map and the one-shot departures flag.
     * The step also records that station info was viewed, moves the map to the station, logs
     * analytics and offers a major-interaction interstitial.
     */
    public final void onStationSelected(int station)  {
        viewModel.getPosition().setValue( station);
        animateMapToolbar(true);
        Bundle stationSelectedData = new Bundle();
        stationSelectedData.putInt("station-id", station);
        stationSelectedData.putInt("active-map", getCurrentMapId());
        stationSelectedData.putBoolean("show-departures", showDepartures);
        ((HomeActivity) getActivity()).showFragment("StationInfoHoldFragment", stationSelectedData, null);
        showDepartures = false;
        stationCardShown = true;
        AppUtils.logDebug("MapFragment", "Station clicked");
        SharedPreferences.Editor editor = ((HomeActivity) getActivity()).getSharedPreferences("ConsumerFlowPreferences", Context.MODE_PRIVATE).edit();
        editor.putBoolean("HasUserViewedStationInfo", true);
        editor.apply();
        refreshTile(station);
        Analytics.logEvent("MapView_StationInfo");


        if (TaggedAdapter.isBlendedModeEnabled()) {
            Bundle bundle = new Bundle();
            bundle.putString("station_selected", "MXMapFragment");
            Analytics.logBundleEvent(bundle, "user_action");
        }

        TaggedAdapter.triggerBlendedInterstitial((HomeActivity) getActivity(), BlendedInterstitialManager.InteractionType.MAJOR_INTERACTION, (HomeActivity) getActivity());
    }

    /**
     * Pads the map container at the bottom, which clears any top padding set in onHiddenChanged.
     * The current centre is then applied again, so the tile view sets it once more after the
     * change.
     */
    public final void setBottomPadding(int bottomPadding) {
        mapContainer.setPadding(0, 0, 0, bottomPadding);
        tileView.setCentre(tileView.getCentre());
        mapContainer.invalidate();
    }

    /**
     * Runs the location flow. When both GPS and network providers are off, the settings dialog is
     * shown. When neither fine nor coarse location is granted, both are requested. Otherwise the
     * last known location is fetched and delivered to a MapLocationListener tied to the activity's
     * lifecycle.
     */
    public final void requestLocation() {
        // start location flow
        AppUtils.logDebug("MXMapFragment", "requesting location");
        LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return;
        }

        if (getActivity() == null) {
            return;
        }

        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            // location is disabled, show the dialog with a button to open the settings screen
            showLocationDisabledDialog();
        } else if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            String[] permissions = new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            locationPermissionLauncher.launch(permissions);
        } else if (getActivity() == null || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            FusedLocationProviderClient fusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
            fusedLocationClient.getLastLocation().addOnSuccessListener(getActivity(), new MapLocationListener(this, 6));
        }
    }

    /**
     * @return true if the permission request dialog was displayed, false if not
     */
    public final boolean requestNotificationPermission() {

        AppUtils.logDebug("MXMapFragment", "requestNotificationPermission");

        HomeActivity activity = (HomeActivity) getActivity();

        if (activity == null) {
            return false;
        }

        if (notificationRequested) {
            return false;
        }

        if (OnboardingConsent.isCurrentlyDisplaying()) {
            return false;
        }

        // do we need notification permission
        CarriageExitManager carriageManager = CarriageExitManager.getInstance();
        if (carriageManager.needsNotificationPermission(activity)) {
            // The flag is set before launching, so a second call while the system prompt is open
            // returns false instead of launching again.
            notificationRequested = true;

            AppUtils.logDebug("MXMapFragment", "requestNotificationPermission requestedNotificationThisSession");

            String[] permissions = new String[] {Manifest.permission.POST_NOTIFICATIONS};
            notificationPermissionLauncher.launch(permissions);
            
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds the location-disabled dialog with open-settings and cancel buttons plus a cancel
     * listener, each bound to this fragment. The created dialog is handed to a SwitchRunnable that
     * runs on the UI thread; nothing happens while the fragment is detached.
     */
    public final void showLocationDisabledDialog() {

        if (getActivity() != null) {

            final MaterialAlertDialogBuilder mb = new MaterialAlertDialogBuilder((HomeActivity) getActivity());
            mb.setTitle(getString(R.string.location_disabled));
            mb.setMessage(getString(R.string.open_settings));

            // wire up the actions
            mb.setPositiveButton(getString(R.string.location_open_settings), new LocationSettingsDialogListener(this, 0));
            mb.setNegativeButton(getString(R.string.cancel), new LocationSettingsDialogListener(this, 1));

            mb.setOnCancelListener(new DialogCancelListener(this, 1));

            final androidx.appcompat.app.AlertDialog ad = mb.create();

            getActivity().runOnUiThread(new SwitchRunnable(11, this, ad));
        }
    }

    /**
     * "enable_location_displayed" is what onCreate restores. "orientation" stores the activity's
     * changing-configuration flags and is not read back in this class.
     */
    @Override
    public final void onSaveInstanceState(final Bundle outstate) {
        if (getActivity() != null) {
            outstate.putInt("orientation", getActivity().getChangingConfigurations());
        }
        outstate.putBoolean("enable_location_displayed", locationEnabled);
        super.onSaveInstanceState(outstate);
    }

    /**
     * Shows a one-time tooltip below the view. The default balloon text is the beta feedback text,
     * and only ACCESSIBLE_FEEDBACK gets its own text. The tooltip is marked as seen only when it
     * was really shown, with a balloon created and the drawer closed, so a blocked attempt can be
     * repeated later. Exceptions are printed and swallowed.
     */
    public final void showTooltip(View view, Tooltips.Tooltip tooltip) {

        if (AppUtils.isTooltipSeen(getContext(), tooltip)) {
            return;
        }

        String feedback = getString(R.string.feedback);

        try {
            Balloon tooltipBalloon = AppUtils.createTooltipBalloon(
                    getContext(), getViewLifecycleOwner(), getString(R.string.beta_tooltip_text, feedback), 8500
            );

            if (tooltip == Tooltips.Tooltip.BETA_FEEDBACK) {
                tooltipBalloon = AppUtils.createTooltipBalloon(
                        getContext(), getViewLifecycleOwner(),
                        getString(R.string.beta_tooltip_text, feedback), 8500
                );
            } else if (tooltip == Tooltips.Tooltip.ACCESSIBLE_FEEDBACK) {
                tooltipBalloon = AppUtils.createTooltipBalloon(
                        getContext(), getViewLifecycleOwner(),
                        getString(R.string.accessible_tooltip_text), 8500
                );
            }

            if (tooltipBalloon != null && !((HomeActivity) getActivity()).isDrawerOpen()) {
                tooltipBalloon.showAlignBottom(view);
                AppUtils.markTooltipSeen(getContext(), tooltip);
            }
        } catch (Exception ae) {
            ae.printStackTrace();
        }
    }

    /**
     * Shows the menu dropdown tooltip for 6 seconds, offset 40 from the view. It is skipped during
     * onboarding, after it has been shown in this instance, or once MAP_2 is marked seen. Showing
     * it marks MAP_2 seen and sets menuTooltipShown, which also stops showTooltipsIfNeeded.
     */
    public final void showMenuButtonTooltip(View view) {
        try {

            if (OnboardingConsent.isCurrentlyDisplaying()) {
                return;
            }

            if (menuTooltipShown) {
                return;
            }

            if (AppUtils.isTooltipSeen(getContext(), Tooltips.Tooltip.MAP_2)) {
                return;
            }

            AppUtils.logDebug("MXMapFragment", "showMenuButtonTooltip");

            String tooltipCopy = getString(R.string.menu_dropdown_tooltip_text);
            Balloon menuTooltipViewTarget = AppUtils.createTooltipBalloon(
                    getContext(), getViewLifecycleOwner(),
                    tooltipCopy, 6000
            );

            if (menuTooltipViewTarget == null || ((HomeActivity) getActivity()).isDrawerOpen()) {
                return; //tooltip cant be displayed
            }
            menuTooltipViewTarget.showAlignBottom(view, 40, 0);
            AppUtils.markTooltipSeen(getContext(), Tooltips.Tooltip.MAP_2);
            menuTooltipShown = true;
        } catch (Exception ae) {
            ae.printStackTrace();
        }
    }

    /**
     * The view model already exists here because onCreateView ran switchMap, and through it
     * getCurrentMapId. The visibility value must be non-null, since it is unboxed. Only a false
     * value triggers the tooltip check. postValue applies true later on the main thread, so the
     * check runs once per false-to-true change.
     */
    @Override
    public final void onStart() {
        super.onStart();

        AppUtils.logDebug("MXMapFragment", "onStart()");

        if (AppUtils.loggingEnabled) {
            Log.w("MAP", "Started.");
        }

        TaggedHolder.getInstance();

        if (getActivity() != null) {
            if (!(Boolean) viewModel.getVisible().getValue()) {
                viewModel.getVisible().postValue(true);
                showTooltipsIfNeeded();
            }
        }
    }

    /**
     * Re-creates the view model if needed and logs screen names by map id (0 is standard, 1 is
     * night, anything else is secondary), then redraws overlays. Arguments that ask for a station
     * card select and show that station. The arguments are then cleared so the next resume does
     * not replay them; a missing "selected_station" reads as 0.
     */
    @Override
    public final void onResume() {
        super.onResume();

        AppUtils.logDebug("MXMapFragment","onResume()");

        Analytics.setCurrentScreen(this, "Map");
        initViewModel();

        if (HomeActivity.trackingEnabled) {
            Analytics.logScreen("Map Screen");
            int curentMapId = getCurrentMapId();
            if (curentMapId == 0) {
                Analytics.logScreen("Map Standard");
            } else if (getCurrentMapId() == 1) {
                Analytics.logScreen("Map Night");
            } else {
                Analytics.logScreen("Map Secondary");
            }
        }

        refreshOverlays();

        if (locationEnabled) {
            showLocationDisabledDialog();
        }

        Bundle arguments = getArguments();
        if (arguments != null) {
            int stationId = arguments.getInt("selected_station");
            boolean showCard = arguments.getBoolean("show_station_card");
            if (showCard) {
                viewModel.getPosition().postValue(stationId);
                showStation(stationId);
            }
            getArguments().clear();
        }
    }

    /**
     * Arguments set while the fragment is already resumed are applied at once: count is set to 0,
     * selecting the first map, and the station card is shown if requested, then the arguments are
     * cleared. Before that state they stay in place for onResume to handle. Any exception is
     * printed and swallowed.
     */
    @Override
    public final void setArguments(Bundle args) {
        super.setArguments(args);

        if (args != null) {
            try {
                // only act straight away when the fragment is already resumed
                if (((LifecycleRegistry) getLifecycle()).getCurrentState().compareTo(Lifecycle.State.RESUMED) >= 0) {
                    int stationId = args.getInt("selected_station");
                    boolean showCard = args.getBoolean("show_station_card");

                    viewModel.getCount().setValue(0);
                    if (showCard) {
                        viewModel.getPosition().postValue(stationId);
                        showStation(stationId);
                    }

                    getArguments().clear();
                }
            } catch (Exception ae) {
                ae.printStackTrace();
            }
        }
    }

    @Override
    public final void onPause() {

        if (HomeActivity.trackingEnabled && getCurrentMapId() != 0) {
            getCurrentMapId();
        }

        super.onPause();
    }

    /**
     * Stops the overlay animation when the screen is no longer visible; addSelectedStationOverlay
     * starts it again.
     */
    @Override
    public final void onStop() {
        super.onStop();
        if (AppUtils.loggingEnabled) {
            Log.w("MXMapFragment", "onStop()");
        }

        if (overlayView != null) {
            overlayView.stopAnimation();
        }

        if (AppUtils.loggingEnabled) {
            Log.w("MAP", "Stopped.");
        }
        super.onStop();
    }

    @Override
    public final MapLayer getCurrent() {
        return tileView.getCentre();
    }

    /**
     * Needs both the overlay and tile views. It redraws every overlay and then re-adds the
     * highlight for the station in position, which must be non-null because it is unboxed; -1
     * draws no highlight.
     */
    public final void refreshOverlays() {

        if (overlayView == null) {
            return;
        }

        if (tileView == null) {
            return;
        }

        overlayView.refreshOverlays();
        addSelectedStationOverlay((Integer) viewModel.getPosition().getValue());
    }

    /**
     * Replaces the highlight with one for the given station. The animation is stopped first and
     * restarted on every later exit path; only a missing context leaves it stopped. For -1 no
     * highlight is added. The station's base coordinates are scaled to tile space, for example
     * (200, 100) on XHIGH becomes (300, 150). If the existing highlight already has those
     * coordinates it is kept; otherwise all overlays are cleared and the new drawer is added.
     */
    public final void addSelectedStationOverlay(int stationId) {
        AppUtils.logDebug("MXMapFragment", "addSelectedStationOverlay [" + stationId + "]");
        overlayView.stopAnimation();

        if (getContext() == null) {
            AppUtils.logDebug("MXMapFragment", "addSelectedStationOverlay null context, abort");
            return;
        }

        // get the current map & stations
        final int currentMapId = getCurrentMapId();
        final SubwayDataManager dm = LineRepository.getDataManager();
        if (stationId == -1) {
            overlayView.startAnimation();
            return;
        }

        final OverlayDrawer drawer = new OverlayDrawer();

        drawer.overlayView = overlayView;
        drawer.currentItem = null;

        final int xPoint = dm.getCoordX(getCurrentMapId(), stationId), yPoint = dm.getCoordY(getCurrentMapId(), stationId);

        // transform station coordinates into a "screen space"
        int x = scaleUpForTile(xPoint);
        int y = scaleUpForTile(yPoint);

        if ( tileView == null ) {
            overlayView.startAnimation();
            return;
        }
        final int centreOffset = getCentreOffset();
        tileView.getZoomLevel();
        final int zoomOffset = centreOffset;

        // the centre offset cancels out, the overlay sits on the station itself
        y = y + centreOffset - zoomOffset;

        synchronized (drawer) {
            OverlayItem item = new OverlayItem();
            item.x = x;
            item.y = y;
            drawer.currentItem = item;
        }

        // nothing to do when the same station is already highlighted
        OverlayDrawer od = overlayView.getSelectedStationOverlay();
        if (od != null) {
            OverlayItem thisItem = od.getCurrentItem();
            OverlayItem odCurrentItem = drawer.currentItem;
            if (thisItem != null && thisItem.x == odCurrentItem.x && thisItem.y == odCurrentItem.y) {
                overlayView.startAnimation();
                return;
            }
        }

        // All overlays are cleared before the drawer is added, so only the selected-station
        // highlight remains until the next refreshOverlays. The add is done while holding the
        // overlay view's monitor.
        overlayView.clearOverlays();
        synchronized (overlayView) {
            overlayView.overlays.add(drawer);
        }

        AppUtils.logDebug("MXMapFragment", "addSelectedStationOverlay [" + stationId + "] show");
        overlayView.startAnimation();
    }

    /**
     * Picks at most one tooltip and posts it on the main looper after 500 ms. With more than one
     * map, variant 0 is posted while MAP_1 is unseen, then variant 1 while MAP_2 is unseen. With
     * exactly one map, variant 2 is posted while MAP_2 is unseen. With zero maps, or when all of
     * these are seen, nothing is posted. Onboarding or an already shown menu tooltip suppresses
     * all of them.
     */
    public final void showTooltipsIfNeeded() {
        //check if a tooltip needs to be shown

        if (getContext() == null) {
            return;
        }

        AppUtils.logDebug("MXMapFragment", "showTooltipsIfNeeded");

        if (OnboardingConsent.isCurrentlyDisplaying() || menuTooltipShown) {
            return;
        }

        Handler handler = new Handler(Looper.getMainLooper());

        if (AppConfig.getInstance().getMapCount(getContext()) > 1 && !AppUtils.isTooltipSeen(getContext(), Tooltips.Tooltip.MAP_1)) {
            Runnable runThis = new MapTooltipRunnable(this, 0);
            handler.postDelayed(runThis, 500);
        } else if (AppConfig.getInstance().getMapCount(getContext()) > 1 && AppUtils.isTooltipSeen(getContext(), Tooltips.Tooltip.MAP_1) && !AppUtils.isTooltipSeen(getContext(), Tooltips.Tooltip.MAP_2)) {
            Runnable runThis = new MapTooltipRunnable(this, 1);
            handler.postDelayed(runThis, 500);
        } else if (AppConfig.getInstance().getMapCount(getContext()) == 1 && !AppUtils.isTooltipSeen(getContext(), Tooltips.Tooltip.MAP_2)) {
            Runnable runThis = new MapTooltipRunnable(this, 2);
            handler.postDelayed(runThis, 500);
        }
    }

    /**
     * The map is ready for a minor interstitial when no station card is open and onboarding is not on screen.
     */
    public final boolean isReadyForAds() {
        return !stationCardShown && !OnboardingConsent.isCurrentlyDisplaying();
    }
}
