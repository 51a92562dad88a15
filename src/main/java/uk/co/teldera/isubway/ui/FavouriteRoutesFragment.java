/*
 * Shows the user's saved favourite routes in a list beside home and work station cards, and sends
 * taps on to search, route planning or the map. onCreateView binds the layout and wires listeners
 * and FavouritesViewModel observers. onResume then reloads the saved favourites through
 * syncFavourites, which merges them into FavouriteRoutesAdapter and redraws the cards. The
 * modeActive LiveData switches an edit mode that swaps the reorder and done buttons and restyles
 * both cards, while homeStatus and workStatus drive each card's status chip through
 * styleStationCard. Station picks go out through searchLauncher, with pendingSlot recording which
 * slot the search is for.
 */
package uk.co.teldera.isubway.ui;

import app.config.AppConfig;

import app.ui.BaseFragment;
import app.ui.FragmentCallback;
import app.ui.FragmentClickListener;
import app.ui.RouteAlternativesAdapter;

import app.analytics.Analytics;

import androidx.core.content.ContextCompat;

import app.adapter.TaggedAdapter;

import app.ui.compat.ViewLookup;

import androidx.activity.result.ActivityResultLauncher;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentManager;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.Fade;

import app.viewmodel.ProgressViewModel;
import app.viewmodel.SearchViewModel;

import app.bridge.TaggedHolder;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.melvovio.advertising.BlendedInterstitialManager;

import java.util.ArrayList;

import datasource.LineRepository;
import app.departures.ui.FavouriteRoutesAdapter;

import app.databinding.FavouriteRoutesBinding;

import uk.co.teldera.isubway.model.SearchableLocation;
import uk.co.teldera.isubway.model.FavouriteLocationManager;
import uk.co.teldera.isubway.model.FavouriteManager;
import uk.co.teldera.isubway.model.favourites.FavouriteRoute;
import uk.co.teldera.isubway.utils.AppUtils;
import uk.co.teldera.isubway.viewmodel.FavouritesViewModel;

/**
 * Several methods cast getActivity() to HomeActivity, so the fragment must be hosted by one.
 */
public class FavouriteRoutesFragment extends BaseFragment {
    /**
     * Argument key read in onCreateView; a value equal to SOURCE_MAP makes the fragment hide the
     * activity's attached fragment when its view is built.
     */
    public static final String ARG_SOURCE = "source";
    public static final int SOURCE_MAP = 1;

    /**
     * Chooses the slot in pickStation: HOME takes one integer resource for pendingSlot, and any
     * other value takes the work one.
     */
    public enum StationType {
        HOME,
        WORK
    }


    // ── UI references ─────────────────────────────────────────────────────────

    public RecyclerView routesList;

    /**
     * Copied from the binding in onCreateView; refreshStationCards and styleStationCard work on
     * these fields rather than on the binding.
     */
    public MaterialCardView homeCard, workCard;
    public ImageView        homeIcon, workIcon;
    public TextView         homeName, workName;
    public TextView         homeStatus, workStatus;
    public MaterialButton   homeButton, workButton;


    /**
     * Non-null only between onCreateView and onDestroyView, which clears it.
     */
    public FavouriteRoutesBinding binding;

    // ── Data ──────────────────────────────────────────────────────────────────

    public FavouriteRoutesAdapter routesAdapter;
    /**
     * Created on first use by setDragEnabled and reused on every later call.
     */
    public ItemTouchHelper itemTouchHelper;

    // ── ViewModels ────────────────────────────────────────────────────────────

    public FavouritesViewModel favouritesViewModel;
    /**
     * Its getCount() value is passed both to route resolution in syncFavourites and as
     * selected_timezone in showRouteResult.
     */
    public ProgressViewModel  settingsViewModel;

    // ── Activity Result Launcher ──────────────────────────────────────────────

    /**
     * Launches SearchActivity; the result is handled by FavouriteRoutesResultHandler.
     */
    public final ActivityResultLauncher searchLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),new FavouriteRoutesResultHandler(this));

    /** Tracks which slot (home/work) the current search result is for. */
    public int pendingSlot;

    // ── Arguments ─────────────────────────────────────────────────────────────

    public static FavouriteRoutesFragment newInstance(int source) {
        // Keeping source in the arguments bundle rather than in a field lets it survive when the
        // system recreates the fragment.
        FavouriteRoutesFragment f = new FavouriteRoutesFragment();
        Bundle b = new Bundle();
        b.putInt(ARG_SOURCE, source);
        f.setArguments(b);
        return f;
    }

    // ── Lifecycle ─────────────────────────────────────────────────────────────

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((HomeActivity) getActivity()).selectMenuItem(2131362269);

        // Both view models are requested with the hosting activity as the ViewModelStoreOwner
        // rather than this fragment; showRouteResult obtains SearchViewModel the same way.
        settingsViewModel  = (ProgressViewModel) new TaggedHolder((ViewModelStoreOwner) getActivity()).createViewModelKey(ProgressViewModel.class);
        favouritesViewModel = (FavouritesViewModel) new TaggedHolder((ViewModelStoreOwner) getActivity()).createViewModelKey(FavouritesViewModel.class);
    }



    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // Inflated without attaching to container; the framework attaches the returned root.
        View view = inflater.inflate(2131558514, container, false);

        // Every required child view must exist; the first missing one ends in the exception below.
        int missingId;
        // Each lookup first stores its id in missingId and breaks out of this labelled block on
        // null, so the throw after the block names the view that failed. Some views are only
        // checked for presence and not kept in the binding.
        bind:
        {
            missingId = 2131362357;
            RecyclerView routesListView = (RecyclerView) ViewLookup.findChildViewById(2131362357, view);
            if (routesListView == null) break bind;

            missingId = 2131362365;
            MaterialButton contentButtonView = (MaterialButton) ViewLookup.findChildViewById(2131362365, view);
            if (contentButtonView == null) break bind;

            missingId = 2131362366;
            MaterialButton emptyAddButtonView = (MaterialButton) ViewLookup.findChildViewById(2131362366, view);
            if (emptyAddButtonView == null) break bind;

            missingId = 2131362367;
            if ((ImageView) ViewLookup.findChildViewById(2131362367, view) == null) break bind;

            missingId = 2131362368;
            if ((TextView) ViewLookup.findChildViewById(2131362368, view) == null) break bind;

            missingId = 2131362369;
            MaterialCardView emptyStateView = (MaterialCardView) ViewLookup.findChildViewById(2131362369, view);
            if (emptyStateView == null) break bind;

            missingId = 2131362370;
            MaterialButton homeButtonView = (MaterialButton) ViewLookup.findChildViewById(2131362370, view);
            if (homeButtonView == null) break bind;

            missingId = 2131362371;
            ImageView homeIconView = (ImageView) ViewLookup.findChildViewById(2131362371, view);
            if (homeIconView == null) break bind;

            missingId = 2131362372;
            MaterialCardView homeCardView = (MaterialCardView) ViewLookup.findChildViewById(2131362372, view);
            if (homeCardView == null) break bind;

            missingId = 2131362373;
            TextView homeStatusView = (TextView) ViewLookup.findChildViewById(2131362373, view);
            if (homeStatusView == null) break bind;

            missingId = 2131362374;
            TextView homeNameView = (TextView) ViewLookup.findChildViewById(2131362374, view);
            if (homeNameView == null) break bind;

            missingId = 2131362375;
            if ((LinearLayout) ViewLookup.findChildViewById(2131362375, view) == null) break bind;

            missingId = 2131362376;
            if ((TextView) ViewLookup.findChildViewById(2131362376, view) == null) break bind;

            missingId = 2131362377;
            NestedScrollView scrollView = (NestedScrollView) ViewLookup.findChildViewById(2131362377, view);
            if (scrollView == null) break bind;

            // The inflated root itself must be a RelativeLayout, or this cast fails.
            RelativeLayout root = (RelativeLayout) view;

            missingId = 2131362379;
            MaterialButton workButtonView = (MaterialButton) ViewLookup.findChildViewById(2131362379, view);
            if (workButtonView == null) break bind;

            missingId = 2131362380;
            ImageView workIconView = (ImageView) ViewLookup.findChildViewById(2131362380, view);
            if (workIconView == null) break bind;

            missingId = 2131362381;
            MaterialCardView workCardView = (MaterialCardView) ViewLookup.findChildViewById(2131362381, view);
            if (workCardView == null) break bind;

            missingId = 2131362382;
            TextView workStatusView = (TextView) ViewLookup.findChildViewById(2131362382, view);
            if (workStatusView == null) break bind;

            missingId = 2131362383;
            TextView workNameView = (TextView) ViewLookup.findChildViewById(2131362383, view);
            if (workNameView == null) break bind;

            missingId = 2131363255;
            if ((RelativeLayout) ViewLookup.findChildViewById(2131363255, view) == null) break bind;

            missingId = 2131363256;
            LinearLayout doneButtonView = (LinearLayout) ViewLookup.findChildViewById(2131363256, view);
            if (doneButtonView == null) break bind;

            missingId = 2131363257;
            if ((ImageView) ViewLookup.findChildViewById(2131363257, view) == null) break bind;

            missingId = 2131363258;
            if ((TextView) ViewLookup.findChildViewById(2131363258, view) == null) break bind;

            missingId = 2131363259;
            LinearLayout searchButtonView = (LinearLayout) ViewLookup.findChildViewById(2131363259, view);
            if (searchButtonView == null) break bind;

            missingId = 2131363260;
            LinearLayout reorderButtonView = (LinearLayout) ViewLookup.findChildViewById(2131363260, view);
            if (reorderButtonView == null) break bind;

            missingId = 2131363261;
            if ((ImageView) ViewLookup.findChildViewById(2131363261, view) == null) break bind;

            missingId = 2131363262;
            if ((TextView) ViewLookup.findChildViewById(2131363262, view) == null) break bind;

            missingId = 2131363263;
            if ((TextView) ViewLookup.findChildViewById(2131363263, view) == null) break bind;

            binding = new FavouriteRoutesBinding(root, routesListView, contentButtonView,
                    emptyAddButtonView, emptyStateView, homeButtonView, homeIconView, homeCardView,
                    homeStatusView, homeNameView, scrollView, workButtonView, workIconView,
                    workCardView, workStatusView, workNameView, doneButtonView, searchButtonView,
                    reorderButtonView);

            // When opened from the map, drop the activity's current fragment.
            if (getArguments() != null && getArguments().getInt(ARG_SOURCE) == SOURCE_MAP) {

                HomeActivity homeActivity = (HomeActivity) getActivity();

                // Any exception from hiding is caught and only its stack trace printed, so the
                // view is still built and returned.
                try {
                    FragmentManager fm = homeActivity.getSupportFragmentManager();
                    androidx.fragment.app.FragmentTransaction transaction = fm.beginTransaction();
                    transaction.hide(homeActivity.findAttachedFragment());
                    transaction.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }


            binding.searchButton.setOnClickListener(new FragmentClickListener(this, 0));
            binding.reorderButton.setOnClickListener(new FragmentClickListener(this, 3));
            binding.doneButton.setOnClickListener(new FragmentClickListener(this, 4));

            // Restore correct edit button state
            updateModeVisibility();

            // Observers are tied to the view lifecycle, so they stop when the view is destroyed
            // and are added again for each new view. LiveData delivers to them only once that
            // lifecycle has started, after the card fields below are assigned, so
            // refreshStationCards finds them set.
            favouritesViewModel.modeActive.observe(getViewLifecycleOwner(), isActive -> {
                refreshStationCards();
                updateModeVisibility();

            });




            // Refresh the station cards whenever a home/work status changes.
            favouritesViewModel.homeStatus.observe(getViewLifecycleOwner(), status -> refreshStationCards());
            favouritesViewModel.workStatus.observe(getViewLifecycleOwner(), status -> refreshStationCards());




            // Station cards
             homeCard   = binding.homeCard;
             homeIcon   = binding.homeIcon;
             homeName   = binding.homeName;
             homeStatus = binding.homeStatus;
             homeButton = binding.homeButton;
             homeButton.setOnClickListener(new FavouriteRoutesClickListener(this, 2));

             workCard   = binding.workCard;
             workIcon   = binding.workIcon;
             workName   = binding.workName;
             workStatus = binding.workStatus;
             workButton = binding.workButton;
             workButton.setOnClickListener(new FavouriteRoutesClickListener(this, 3));
             (homeCard).setOnClickListener(new FavouriteRoutesClickListener(this, 0));
             (workCard).setOnClickListener(new FavouriteRoutesClickListener(this, 1));

            // Empty state button
            binding.emptyAddButton.setOnClickListener(new FragmentClickListener(this, 1));

            binding.contentButton.setOnClickListener(new FragmentClickListener(this, 2));

            // routesList must be assigned before setDragEnabled, which attaches or detaches the
            // touch helper on it.
            this.routesList = binding.routesList;
            routesList.setLayoutManager(new LinearLayoutManager(getActivity()));
            routesAdapter = new FavouriteRoutesAdapter(this, getContext());
            routesList.setAdapter(routesAdapter);
            // Drag starts disabled; attaching the helper to null leaves the list without it.
            setDragEnabled(false);

            binding.scrollView.setOnScrollChangeListener(new FragmentCallback(this, 0));


            return binding.root;
        }
        // getResourceName turns the recorded id into its resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // The card fields still point at the old views until the next onCreateView replaces them.
        binding = null;
    }

    @Override
    public final void onResume() {
        super.onResume();

        Analytics.trackScreen(this, "Menu - Favourites");

        AppUtils.prepareScreen(getActivity());
        // Running on every resume merges favourites changed elsewhere into the list each time the
        // screen comes back.
        syncFavourites();
        // postValue dispatches later on the main thread, so both statuses reset to NONE after this
        // method returns and the observers redraw the cards once more.
        favouritesViewModel.homeStatus.postValue(FavouritesViewModel.StationStatus.NONE);
        favouritesViewModel.workStatus.postValue(FavouritesViewModel.StationStatus.NONE);



    }

    // ── Station picking ───────────────────────────────────────────────────────

    /**
     * Opens SearchActivity in favourite-station mode.
     * The result arrives in the launcher's result handler.
     */
    public final void pickStation(StationType type) {
        Intent intent = new Intent(getActivity(), SearchActivity.class);
        intent.putExtra("SEARCH_RESULT_TYPE", SearchActivity.SearchType.TYPE_FAVOURITE);
        // Record which slot this search is for so the result handler knows
        pendingSlot = (type == StationType.HOME)
                ? getResources().getInteger(2131427333)
                : getResources().getInteger(2131427335);
        TaggedAdapter.triggerBlendedInterstitial((HomeActivity)getActivity(), BlendedInterstitialManager.InteractionType.BLOCKED_MODE, (HomeActivity)getActivity());
        // pendingSlot is set before launching, so it already holds the chosen slot when the search
        // result comes back.
        searchLauncher.launch(intent);
    }

    // ── UI helpers ────────────────────────────────────────────────------------------

    /**
     * Populates home/work card views from saved values and applies the
     * status chip colour from the current StationStatus.
     */
    public final void refreshStationCards() {

        // With no saved home, the card shows placeholder icon and text and is styled as NONE
        // whatever homeStatus holds.
        if(FavouriteLocationManager.getHomeLocation(getContext())==null){
            homeIcon.setImageDrawable(ContextCompat.getDrawable(getContext(),2131231230));

            homeName.setText(getString(2131951701));
        styleStationCard(homeCard,homeStatus, FavouritesViewModel.StationStatus.NONE);
            homeButton.setVisibility(View.GONE);
        }
        else{
            homeIcon.setImageDrawable(ContextCompat.getDrawable(getContext(),2131231229));
            homeName.setText(FavouriteLocationManager.getHomeLocation(getContext()).getName());

            // Reads the current homeStatus value at the moment of the refresh.
            styleStationCard(homeCard,homeStatus, favouritesViewModel.homeStatus.getValue());

            homeButton.setVisibility(View.GONE);

        }

        // In edit mode show the button and hide the status
        if (Boolean.TRUE.equals(favouritesViewModel.modeActive.getValue())) {
            homeButton.setVisibility(View.VISIBLE);
            // Runs after styleStationCard, so in edit mode this background and the hidden status
            // replace what the chip styling set. Boolean.TRUE.equals treats a null mode as off.
            homeCard.setCardBackgroundColor(getContext().getColor(2131099747));
            homeStatus.setVisibility(View.GONE);
        }

        // The work card follows the same steps as the home card, with its own saved location and
        // workStatus.
        if(FavouriteLocationManager.getWorkLocation(getContext())==null){
            workIcon.setImageDrawable(ContextCompat.getDrawable(getContext(),2131231237));

            workName.setText(getString(2131951705));
            styleStationCard(workCard,workStatus, FavouritesViewModel.StationStatus.NONE);
            workButton.setVisibility(View.GONE);

        }else{
            workIcon.setImageDrawable(ContextCompat.getDrawable(getContext(),2131231236));

            workName.setText(FavouriteLocationManager.getWorkLocation(getContext()).getName());
            styleStationCard(workCard,workStatus, favouritesViewModel.workStatus.getValue());


            workButton.setVisibility(View.GONE);

        }


        if (Boolean.TRUE.equals(favouritesViewModel.modeActive.getValue())) {
            workButton.setVisibility(View.VISIBLE);
            // As for home, the edit-mode background must come after styleStationCard or the status
            // colour would win.
            workCard.setCardBackgroundColor(getContext().getColor(2131099747));
            workStatus.setVisibility(View.GONE);
        }


    }




    public final void updateModeVisibility() {
        // A null modeActive counts as off, which shows reorder and hides done; binding must still
        // be set when this runs.
        if (Boolean.TRUE.equals(favouritesViewModel.modeActive.getValue())) {
            binding.reorderButton.setVisibility(View.GONE);
            binding.doneButton.setVisibility(View.VISIBLE);
        } else {
            binding.reorderButton.setVisibility(View.VISIBLE);
            binding.doneButton.setVisibility(View.GONE);
        }
    }


    /**
     * Enables or disables drag-to-reorder on the route list.
     */
    public final void setDragEnabled(boolean enabled) {
        // One callback and helper serve every toggle, so enabling again reattaches the same
        // helper.
        if (itemTouchHelper == null) {
            RouteAlternativesAdapter callback = new RouteAlternativesAdapter(this);
            itemTouchHelper = new ItemTouchHelper(callback);
        }
        if (enabled) {
            // Attaching to null detaches the helper from the list it was on.
            itemTouchHelper.attachToRecyclerView(routesList);
        } else {
            itemTouchHelper.attachToRecyclerView(null);
        }
    }

    /**
     * Reloads the saved favourites and updates the adapter,
     * then refreshes the station cards.
     */
    public final void syncFavourites() {
        // When no adapter exists yet, only the station cards are refreshed.
        if (routesAdapter != null) {

            ArrayList<FavouriteRoute> updatedFavourites = FavouriteManager.loadFavourites(getContext());
            // The adapter's own items list is changed in place, and each change is reported with a
            // positional notify so the RecyclerView updates just that row.
            ArrayList<FavouriteRoute> existing = routesAdapter.items;

            // Add any favourites not yet in the adapter
            for (FavouriteRoute fav : updatedFavourites) {
                // Matching uses isSameRoute, so a loaded route that matches an existing item
                // leaves that item as it is; only unmatched routes are appended at the end.
                boolean exists = false;
                for (FavouriteRoute e : existing) {
                    if (fav.isSameRoute(e)) { exists = true; break; }
                }
                if (!exists) {
                    AppUtils.logDebug("g", "added a new favourite");
                    existing.add(fav);
                    routesAdapter.notifyItemInserted(existing.size() - 1);
                }
            }

            // Remove any adapter items no longer in the favourites list
            ArrayList<Integer> removeMe = new ArrayList<>();
            // Indices are collected from last to first. With five items and stale ones at 1 and 4,
            // removeMe is [4, 1]: removing 4 then 1 leaves index 1 still pointing at the right
            // item.
            for (int i = existing.size() - 1; i >= 0; i--) {
                boolean found = false;
                for (FavouriteRoute fav : updatedFavourites) {
                    if (fav.isSameRoute(existing.get(i))) { found = true; break; }
                }
                if (!found) removeMe.add(i);
            }
            // The for-each unboxes to int, so remove(int) removes by position and not by value.
            for (int i : removeMe) {
                AppUtils.logDebug("g", "removed an old favourite");
                existing.remove(i);
                routesAdapter.notifyItemRemoved(i);
            }

            // Resolve the first few routes that have no result yet
            int visMax = 3;
            // Caps resolution at the first three loaded favourites; with two saved, visMax becomes
            // 2 and only those two are checked.
            if (updatedFavourites.size() < visMax) visMax = updatedFavourites.size();

            for (int i = 0; i < visMax; i++) {
                FavouriteRoute favRoute = updatedFavourites.get(i);
                // Only routes whose offlineJourney is still null are passed to resolveRoute, along
                // with the ProgressViewModel count.
                if (favRoute.offlineJourney == null) {
                    routesAdapter.resolveRoute(getContext(), LineRepository.getInstance(), settingsViewModel.getCount().getValue(), favRoute);
                }
            }

            updateEmptyState();
        }
        refreshStationCards();
    }

    /**
     * Shows the route list or the empty-state prompt,
     * depending on whether there are any favourites.
     */
    public final void updateEmptyState() {
        // An empty items list shows the prompt and hides both the list and contentButton;
        // otherwise the reverse.
        if (routesAdapter.items.size() == 0) {
            binding.emptyState.setVisibility(View.VISIBLE);
            routesList.setVisibility(View.GONE);
            binding.contentButton.setVisibility(View.GONE);
        } else {
            binding.emptyState.setVisibility(View.GONE);
            routesList.setVisibility(View.VISIBLE);
            binding.contentButton.setVisibility(View.VISIBLE);

        }
    }

    // ── Navigation ────────────────────────────────────────────────────────────

    /**
     * Swaps this fragment for RouteResultFragment.
     * Clears the current search selection and passes on the selected timezone from the ViewModel.
     */
    public final void showRouteResult(FavouriteRoute route) {
        // The replacement is a RoutePlannerFragment. Clearing SearchViewModel's selection, origin
        // and destination first keeps earlier search state out of it, and a null route opens it
        // without start or end.
        RoutePlannerFragment newFragment = new RoutePlannerFragment();
        SearchViewModel searchModel = (SearchViewModel) new TaggedHolder((ViewModelStoreOwner) getActivity()).createViewModelKey(SearchViewModel.class);

        searchModel.selectedLocation.setValue(null);
        searchModel.destination = null;
        searchModel.origin = null;
        if (route != null) {
            newFragment.setStartLocation(route.origin);
            newFragment.setEndLocation(route.destination);
        }

        newFragment.setEnterTransition(new Fade());
        newFragment.setExitTransition(new Fade());

        Bundle bundle = new Bundle();
        // Sets the shared transport mode to rail before the planner is shown.
        AppConfig.getInstance().setTransportMode("rail");

        // The count is unboxed here, so getCount() must hold a value.
        bundle.putInt("selected_timezone", settingsViewModel.getCount().getValue());
        newFragment.setArguments(bundle);

        FragmentManager fm = getActivity().getSupportFragmentManager();
        androidx.fragment.app.FragmentTransaction t = fm.beginTransaction();
        // Remove and add share one transaction, so the planner takes this fragment's place in a
        // single commit under the tag route-result.
        t.remove(this);
        t.add(2131362486, newFragment, "route-result");
        t.commit();
        ((HomeActivity) getActivity()).selectMenuItem(-1);
    }

    /**
     * Passes the station identifier and a flag to show its card to the fragment shown as
     * MXMapFragment, then calls selectMenuItem(-1) as showRouteResult does.
     */
    public final void showStationOnMap(SearchableLocation station){


        Bundle bundle=new Bundle();
        bundle.putInt("selected_station",station.getIdentifier());
        bundle.putBoolean("show_station_card",true);
        ((HomeActivity)getActivity()).showFragment("MXMapFragment",
                bundle,
                null);
        ((HomeActivity) getActivity()).selectMenuItem(-1);
    }

    // ── Status chip styling ───────────────────────────────────────────────────

    /**
     * Applies the correct icon, text, and colours to a station status chip.
     */
    public final void styleStationCard(MaterialCardView card,TextView status,FavouritesViewModel.StationStatus statusVal){

        // Visibility is reset first, because a NONE status leaves the text INVISIBLE and edit mode
        // leaves it GONE from an earlier refresh.
        status.setVisibility(View.VISIBLE);
        Drawable icon = null;

        // iconColor holds a colour resource id, resolved later with ContextCompat.getColor, while
        // bgColor is already a resolved colour value.
        int iconColor = 2131099725;
        int bgColor = getContext().getColor(2131099747);
        // Cases follow the declaration order of StationStatus
        switch(statusVal.ordinal()) {
            // Ordinal 0 hides the text but keeps its space; 1 and 2 set only text with the default
            // colours; 3 to 5 also set an icon and a colour pair. Any other ordinal keeps the
            // defaults.
            case 0:
                status.setVisibility(View.INVISIBLE);
                break;
            case 1:
                status.setText(2131951860);
                break;
            case 2:
                status.setText(2131952319);
                break;
            case 3:
                status.setText(2131952028);
                icon = ContextCompat.getDrawable(getContext(), 2131231188);
                iconColor=2131100634;
                bgColor = getContext().getColor(2131100633);
                break;
            case 4:
                status.setText(2131952051);
                icon = ContextCompat.getDrawable(getContext(), 2131231190);
                iconColor=2131100636;
                bgColor = getContext().getColor(2131100635);
                break;
            case 5:
                status.setText(2131952557);
                icon = ContextCompat.getDrawable(getContext(), 2131231226);
                iconColor=2131100632;
                bgColor = getContext().getColor(2131100631);
                break;

        }

        // setCompoundDrawables uses the drawable's own bounds, so the icon is sized to a 20dp
        // square first.
        int px = (int) AppUtils.dpToPx(20);
        if (icon != null) {
            icon.setBounds(0, 0, px, px);
        }
        status.setCompoundDrawableTintList(ColorStateList.valueOf(ContextCompat.getColor(status.getContext(), iconColor)));
        // A null icon clears any icon left from an earlier status.
        status.setCompoundDrawables(icon, null, null, null);
        card.setCardBackgroundColor(bgColor);
    }


}
