/*
 * Shows the header of a station's information screen and hosts the station's detail fragment in a
 * child frame. The header holds the name, home and work flags, night-service and colour notes,
 * accessibility state, and mode and line icons. onCreateView reads the station from its arguments,
 * builds the header from the repository, then adds or replaces the child and records it on a
 * stack. navigateToMap reads that stack to decide whether back goes through the child or leaves
 * the screen. Each resume refreshes the flags and sends a station-status request; the reply
 * arrives through onResponse, is stored in the shared view model and sets the accessibility icon,
 * and onPause cancels the pending request.
 */
package app.ui;

import androidx.core.content.ContextCompat;

import androidx.activity.result.contract.ActivityResultContracts;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONObject;

import app.analytics.Analytics;
import app.remoteconfig.RemoteConfig;
import app.network.ApiRequest;
import app.network.ResponseListener;
import app.bridge.MultiRoleDispatcher;
import app.bridge.TaggedHolder;
import datasource.LineRepository;
import comparators.IntKeyComparator;
import app.tasks.SwitchRunnable;
import uk.co.teldera.isubway.R;
import uk.co.teldera.isubway.model.FavouriteLocationManager;
import uk.co.teldera.isubway.model.FavouriteManager;
import uk.co.teldera.isubway.model.SearchableLocation;
import uk.co.teldera.isubway.model.StationSearchResult;
import uk.co.teldera.isubway.model.datamanager.LineDetails;
import uk.co.teldera.isubway.model.datamanager.Line;
import uk.co.teldera.isubway.model.datamanager.SubwayDataManager;
import uk.co.teldera.isubway.ui.HomeActivity;
import uk.co.teldera.isubway.utils.AppUtils;
import uk.co.teldera.isubway.utils.Tooltips;
import app.viewmodel.ProgressViewModel;
import app.viewmodel.QueryViewModel;

public class StationInfoHoldFragment extends BaseFragment implements ResponseListener {

    /**
     * Static, so the value is shared by every instance and carried over when a later station's
     * arguments omit active-map.
     */
    public static int activeMap;

    /**
     * Taken from the arguments in onCreateView or restored from saved state in onCreate; the
     * repository lookups and the status request all use it.
     */
    public int stationId;
    /**
     * updateAdvisoryIcon shows the advisory icon only when this is non-null with at least one
     * entry.
     */
    public JSONArray advisories = null;
    public RelativeLayout touchLayout;
    public TextView stationNameView;
    public RelativeLayout accessibilityLayout;
    public ImageView accessibilityIcon;
    public ImageView advisoryIcon;
    public ImageView firstFlagIcon;
    public ImageView secondFlagIcon;
    public SubwayDataManager dataManager;
    public Button detailsButton;
    public LinearLayout advisoriesLayout;
    public FrameLayout childContainer;
    public MultiRoleDispatcher dialogLauncher;
    public boolean showDepartures = false;
    public ProgressViewModel viewModel;
    /**
     * Children added to the frame, newest on top; onCreateView refuses to push a second
     * StationInfoFragment2 onto one already on top, and navigateToMap uses its size to decide how
     * back behaves.
     */
    public final Stack childFragments = new Stack<>();
    public final ArrayList pendingItems = new ArrayList<>();
    public QueryViewModel sharedViewModel;

    /**
     * Added to the root view's tree observer in onResume.
     */
    public final LayoutChangeListener layoutListener = new LayoutChangeListener(this, 0);
    /** The station status of this station, asked for on every resume. */
    public ApiRequest statusRequest;

    /**
     * The activity-result registration is made in the constructor, because AndroidX requires such
     * registrations before the fragment is created.
     */
    public StationInfoHoldFragment() {
        registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new MultiRoleDispatcher(this, 6));
    }

    /** The station status is handed on as the shared status response, parsed below. */
    @Override
    public final void onResponse(ApiRequest request, String response) {
        // Each resume replaces statusRequest with a new request object, so a reply to an earlier
        // request fails this identity test and is dropped.
        if (request == statusRequest) {
            // The request is passed as null because onAccessibilityLoaded only parses a call with
            // a null request and a non-null response.
            onAccessibilityLoaded(null, response);
        }
    }

    @Override
    public final void onRefreshFailed(ApiRequest request, Exception ex) {
        AppUtils.logError("StationInfoHoldFragment", "refresh failed");
    }

    @Override
    public final void onAccessibilityLoaded(ApiRequest request, String response) {
        // A call with a non-null request, or with no response, changes nothing, so the
        // accessibility row keeps its current state.
        if (request == null && response != null) {
            // The reply is stored in the shared query first and read back from it, so anything
            // observing that query receives the same raw status text.
            sharedViewModel.query.setValue(response);
            JSONArray accessibleStatus = null;
            String query = (String) sharedViewModel.query.getValue();
            if (query != null) {
                // Walks msptl_response, then server_response, then accessibility_status; a missing
                // level, an empty array or a parse error (printed) leaves accessibleStatus null,
                // which hides the row below.
                try {
                    JSONObject jsonObj = new JSONObject(query);
                    JSONObject resp = jsonObj.optJSONObject("msptl_response");
                    if (resp != null) {
                        JSONObject serverResp = resp.optJSONObject("server_response");
                        if (serverResp != null) {
                            JSONArray response_accessible_status = serverResp.optJSONArray("accessibility_status");
                            if (response_accessible_status != null
                                    && response_accessible_status.length() > 0) {
                                accessibleStatus = response_accessible_status;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (accessibleStatus != null) {
                int accessibleStations = 0;
                int inaccessibleStations = 0;
                // Counts entries whose ada is 1 as accessible and 0 as not, while other values
                // count as neither. For example, ada values 1, 1, 0 give counts 2 and 1, neither
                // equal to 3, so the mixed icon shows; 1, 1, 1 gives the accessible icon.
                for (int i = 0; i < accessibleStatus.length(); i++) {
                    JSONObject obj = accessibleStatus.optJSONObject(i);
                    if (obj.optInt("ada") == 0) inaccessibleStations++;
                    else if (obj.optInt("ada") == 1) accessibleStations++;
                }

                // The icon is only changed while attached, but the row below is made visible
                // either way.
                if ((HomeActivity) getActivity() != null) {
                    if (accessibleStations == accessibleStatus.length()) {
                        accessibilityIcon.setImageDrawable(ContextCompat.getDrawable(((HomeActivity) getActivity()), R.drawable.ic_accessible));
                    } else if (inaccessibleStations == accessibleStatus.length()) {
                        accessibilityIcon.setImageDrawable(ContextCompat.getDrawable(((HomeActivity) getActivity()), R.drawable.ic_not_accessible));
                    } else {
                        accessibilityIcon.setImageDrawable(ContextCompat.getDrawable(((HomeActivity) getActivity()), R.drawable.ic_some_not_accessible));
                    }
                }
                accessibilityLayout.setVisibility(View.VISIBLE);
            } else {
                accessibilityLayout.setVisibility(View.GONE);
            }
        }
    }

    // ------------------------------------------------------------------------------------
    // ------------------------------------------------------------------------------------

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        dialogLauncher = new MultiRoleDispatcher(getActivity(), new ActionRunnable(this, 1));

        setHasOptionsMenu(true);

        // The holder gets the activity as its ViewModelStoreOwner; sharedViewModel is written on
        // resume and by onAccessibilityLoaded, and viewModel's position is set to -1 by
        // navigateToMap.
        TaggedHolder holder = new TaggedHolder((androidx.lifecycle.ViewModelStoreOwner) getActivity());
        viewModel = (ProgressViewModel) holder.createViewModelKey(ProgressViewModel.class);
        sharedViewModel = (QueryViewModel) holder.createViewModelKey(QueryViewModel.class);

        if ((HomeActivity) getActivity() != null) {
            // Marks favourites as the selected drawer item when the activity has a drawer.
            if (((HomeActivity) getActivity()).mxDrawerLayout != null) {
                ((HomeActivity) getActivity()).mxDrawerLayout.setSelectedMenuItem(R.id.drawer_favourites);
            }
        }

        // A saved id replaces the default 0, but onCreateView reads station-id from the arguments
        // again whenever they exist.
        if (savedInstanceState != null) {
            this.stationId = savedInstanceState.getInt("station_id");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_station_info_v2, container, false);

        final Bundle args = getArguments();

        touchLayout = rootView.findViewById(R.id.touch_layout);
        touchLayout.setOnTouchListener(new BalloonTouchListener(this, 2));

        firstFlagIcon = rootView.findViewById(R.id.flag_icon_1);
        secondFlagIcon = rootView.findViewById(R.id.flag_icon_2);
        childContainer = rootView.findViewById(R.id.child_frame_layout);

        // Everything below needs the arguments; without them, only the flag icons and the child
        // frame are looked up, and the view is returned with no header filled.
        if (args != null) {
            stationId = args.getInt("station-id");
            // The second argument keeps the current static value when active-map is absent.
            activeMap = args.getInt("active-map", activeMap);
            dataManager = LineRepository.getInstance();

            showDepartures = args.getBoolean("show-departures", false);

            final LineDetails station = LineRepository.getInstance().getStation(this.stationId);

            stationNameView = rootView.findViewById(R.id.station_name);
            final TextView separatedLines = rootView.findViewById(R.id.separated_lines);
            // Cleared first because the night-service and colour notes below are appended to it.
            separatedLines.setText("");

            // A station without night service gets the warning in bold red across the whole
            // string; the two trailing spaces separate it from the colour note.
            if (!station.nightService) {
                SpannableString spannableString = new SpannableString(getString(R.string.each_line_runs_separately_at_night) + "  ");
                StyleSpan bold = new StyleSpan(android.graphics.Typeface.BOLD);
                spannableString.setSpan(bold, 0, spannableString.length(), 0);
                int color = Color.RED;
                spannableString.setSpan(new ForegroundColorSpan(color),
                        0, spannableString.length(), 0);
                separatedLines.append(spannableString);
            }
            String colour = station.colour;

            // An empty colour adds nothing; otherwise the text is the colour label, a space, the
            // value and a trailing space.
            if (!colour.equals("")) {
                separatedLines.append(getString(R.string.colour) + " " + colour + " ");
            }

            accessibilityLayout = rootView.findViewById(R.id.accessibility_layout);
            accessibilityIcon = rootView.findViewById(R.id.accessibility_icon);
            advisoryIcon = rootView.findViewById(R.id.advisory_icon);
            // Both start hidden: the accessibility row appears only after a status reply, and the
            // advisory icon only when advisories has entries.
            accessibilityLayout.setVisibility(View.GONE);
            advisoryIcon.setVisibility(View.GONE);
            // Sets the home and work flags and the station name before the rest of the header is
            // built.
            refreshStatus();
            updateAdvisoryIcon();

            detailsButton = rootView.findViewById(R.id.details_button);
            SpannableString spanString = new SpannableString(this.getString(R.string.station_details));
            spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
            detailsButton.setText(spanString);
            detailsButton.setOnClickListener(new StationClickListener2(this, 0));

            ImageView iconAccessible = rootView.findViewById(R.id.station_accessible_icon);
            ImageView iconInterchange = rootView.findViewById(R.id.station_interchange_icon);

            iconAccessible.setVisibility(station.accessible ? View.VISIBLE : View.GONE);
            iconInterchange.setVisibility(station.hasInterchange ? View.VISIBLE : View.GONE);


            SubwayDataManager mgr = LineRepository.getInstance();
            getContext();
            ArrayList<Line> lines = mgr.getLinesForStation(stationId);
            lines.sort(new IntKeyComparator(10));

            ImageView iconUnderground = rootView.findViewById(R.id.station_underground_icon);

            ImageView iconLondonOverground = rootView.findViewById(R.id.station_london_overground_icon);
            ImageView iconElizabethLine = rootView.findViewById(R.id.station_elizabeth_line_icon);
            ImageView iconDLR = rootView.findViewById(R.id.station_dlr_icon);
            ImageView iconTram = rootView.findViewById(R.id.station_tram_icon);

            getContext();
            ArrayList<String> lineNames = dataManager.getLineNames(stationId);
            // Names other than these four are ignored, and a repeated name only sets the same icon
            // visible again.
            for (String id : lineNames) {
                switch (id) {
                    case "underground":
                        iconUnderground.setVisibility(View.VISIBLE);
                        break;
                    case "overground":
                        iconLondonOverground.setVisibility(View.VISIBLE);
                        break;
                    case "elizabeth":
                        iconElizabethLine.setVisibility(View.VISIBLE);
                        break;
                    case "dlr":
                        iconDLR.setVisibility(View.VISIBLE);
                        break;
                }
            }

            LinearLayout lineIcons = rootView.findViewById(R.id.line_icons_layout);

            // With no lines, the icon strip is hidden rather than left empty.
            if (lines.isEmpty()) {
                lineIcons.setVisibility(View.GONE);
            } else {

                // deduplicate
                ArrayList<Line> localArray = new ArrayList<>();
                // Keeps the first line for each id in sorted order, comparing ids with
                // Objects.equals so two null ids also match; for example, ids A, B, A give icons
                // A, B.
                for (Line line : lines) {
                    boolean exists = false;
                    for (Line line_ : localArray) {
                        if (Objects.equals(line.id, line_.id)) {
                            exists = true;
                            break;
                        }
                    }
                    if (!exists) {
                        localArray.add(line);
                    }
                }

                for (Line line : localArray) {
                    ImageView imageView = new ImageView(requireContext());
                    imageView.setImageDrawable(AppUtils.getLineBitmapDrawable(requireContext(), line));
                    final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.MATCH_PARENT);
                    // setMargins takes raw pixels, so the 8-pixel gap on each side is not scaled
                    // for screen density.
                    layoutParams.setMargins(8, 0, 8, 0);
                    imageView.setLayoutParams(layoutParams);

                    lineIcons.addView(imageView);

                }
            }

            // The child's arguments take the values as they stand now, so showDepartures reaches
            // the child before the reset below.
            int sID = stationId;
            int aMap = activeMap;
            boolean shDepartures = showDepartures;

            StationInfoFragment2 stationFragment;
            stationFragment = new StationInfoFragment2();
            // The child keeps a reference back to this fragment as its navigator.
            stationFragment.navigator = this;

            Bundle bundle = new Bundle();
            bundle.putInt("station-id", sID);
            bundle.putInt("active-map", aMap);
            bundle.putBoolean("show-departures", shDepartures);

            stationFragment.setArguments(bundle);

            // Children are only added while attached. If a StationInfoFragment2 is already on top
            // of the stack, as when the view is recreated, nothing is pushed; otherwise the first
            // child is added plainly and a later one replaces the current child with a slide
            // animation.
            if ((HomeActivity) getActivity() != null) {

                // Get the FragmentManager and start a transaction
                if (childFragments.size() > 0
                        && childFragments.peek().getClass().equals(StationInfoFragment2.class)) {
                    AppUtils.logError("StationInfoHoldFragment",
                            "duplicate child added, reject second instance");
                } else {
                    FragmentManager fragmentManager = getChildFragmentManager();
                    androidx.fragment.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                    try {
                        // Add the fragment to the child FrameLayout
                        if (childFragments.isEmpty()) {
                            fragmentTransaction.add(R.id.child_frame_layout, stationFragment, "StationInfoFragment");
                        } else {
                            fragmentTransaction.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_down, 0, 0);
                            fragmentTransaction.replace(R.id.child_frame_layout, stationFragment, "StationInfoFragment");
                        }

                        // Pushed before commit, which runs asynchronously, so the stack records
                        // the child as soon as the transaction is queued.
                        childFragments.add(stationFragment);

                        fragmentTransaction.commit();
                    } catch (IllegalStateException e) {
                        // commit throws IllegalStateException once the activity state has been
                        // saved; the exception is printed and the view is still returned.
                        e.printStackTrace();
                    }
                }
            }

            showDepartures = false; // reset the 'show departures' flag

            advisoriesLayout = rootView.findViewById(R.id.advisories_layout);

            // Only stations with weekend service get a tappable advisories row; hiding it for
            // others also stops onResume's tooltip, which needs the row visible.
            if (station.weekendService) {
                advisoriesLayout.setOnClickListener(new StationClickListener2(this, 1));
            } else {
                advisoriesLayout.setVisibility(View.GONE);
            }

            AppUtils.logDebug("StationInfoHoldFragment", "handleTemporaryAdvisories");
            LinearLayout temporaryAdvisoryLayout = rootView.findViewById(2131361910);
            TextView advisoryHeaderText = rootView.findViewById(2131361912);
            TextView advisoryBodyText = rootView.findViewById(2131361913);
            TextView advisoryDetailText = rootView.findViewById(2131361911);
            // The temporary-advisory views are handed to a runnable given to RemoteConfig's
            // whenReady, so their content is set there rather than here.
            RemoteConfig.getInstance().whenReady(new ActionRunnable(this, advisoryHeaderText, advisoryBodyText,
                    temporaryAdvisoryLayout, advisoryDetailText, 1));
        }
        return rootView;
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Cancels the outstanding status request when the screen pauses; onResume always builds a
        // new one.
        if (statusRequest != null) {
            statusRequest.cancel();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Refreshed on each resume, so a home or work change made on another screen shows on
        // return.
        refreshStatus();

        // The shared query is cleared with both setValue and postValue, so it is empty now and
        // again once the posted update is delivered.
        sharedViewModel.query.setValue("");
        sharedViewModel.query.postValue("");

        if (getContext() != null) {
            // The station's code from the repository is sent as clusterid; storing the request
            // lets onResponse match the reply and onPause cancel it.
            statusRequest = new ApiRequest(this);
            statusRequest.execute(AppUtils.buildUrl(getContext(), "stationstatus",
                    "clusterid=" + LineRepository.getInstance().getStationCode(stationId)));
        }

        if (getContext() != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("station_name", LineRepository.getInstance().getStationName(getContext(), stationId));
            Analytics.logEvent("Station Information Screen", params);

            Analytics.trackScreen(this, "Station - Popup");
        }
        if (getView() != null) {
            // Registers layoutListener on each resume; the view must exist, hence the check.
            getView().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }

        // The tooltip needs a context, its shown flag still unset and the advisories row visible.
        // The balloon is built now with the help text and handed to a runnable posted on the main
        // looper 400 ms later.
        if (getContext() != null
                && !AppUtils.isTooltipShown(getContext(), Tooltips.Tooltip.STATION_INFO_1) && advisoriesLayout.getVisibility() == View.VISIBLE) {
            com.skydoves.balloon.Balloon balloon = AppUtils.createBalloon(getContext(), getViewLifecycleOwner(),
                    getString(R.string.view_alerts_btn_help_msg), 4000L);

            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new SwitchRunnable(9, this, balloon), 400L);
        }

    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under station_id, the key onCreate restores, which differs from the station-id
        // argument key.
        outState.putInt("station_id", stationId);
    }

    @Override
    public final void onStart() {
        super.onStart();

        // On phones in landscape the map fragment is shown in place of this screen; tablets stay
        // here in either orientation.
        if (!AppUtils.isTablet(getActivity())) {
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // landscape mode
                ((HomeActivity) getActivity()).showFragment("MXMapFragment", null, null);
            }
        }
    }

    /**
     * Builds a station search result from the name and id, then asks FavouriteLocationManager
     * separately whether it is stored under the home key and under the work key, so a station can
     * show both flags. The cast to short keeps only the low 16 bits, so ids must fit in a short.
     * It returns early without a context.
     */
    public final void refreshStatus() {
        if (getContext() == null) return;
        StationSearchResult starredResult = new StationSearchResult(
                LineRepository.getInstance().getStationName(this.getContext(), stationId),
                (short) stationId,
                SearchableLocation.Type.STATION
        );
        boolean isHomeStation = FavouriteLocationManager.isFavourite(
                starredResult,
                FavouriteManager.homeKey,
                getContext()
        );
        boolean isWorkStation = FavouriteLocationManager.isFavourite(
                starredResult,
                FavouriteManager.workKey,
                getContext()
        );

        if (isHomeStation) {
            firstFlagIcon.setVisibility(View.VISIBLE);
        } else {
            firstFlagIcon.setVisibility(View.GONE);
        }
        if (isWorkStation) {
            secondFlagIcon.setVisibility(View.VISIBLE);
        } else {
            secondFlagIcon.setVisibility(View.GONE);
        }
        stationNameView.setText(LineRepository.getInstance().getStationName(this.getContext(), stationId));
    }

    /** The home and work flags follow a change made in the child's rows. */
    public final void onFavouritesChanged() {
        refreshStatus();
    }

    @Override
    public final void navigateToMap() {
        // With more than one child, the top child handles the call. With one child or none, if
        // AppUtils.initialised is set, the flag is cleared and the activity finished; otherwise
        // the shared position is set to -1. For example, a stack of two forwards the call, and a
        // stack of one with the flag unset sets -1.
        if (!childFragments.isEmpty()) {
            if (childFragments.size() == 1) {
                if (AppUtils.initialised) {
                    AppUtils.initialised = false;
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                    return;
                }

                viewModel.getPosition().setValue(-1);
                return;
            }

            ((BaseFragment) childFragments.peek()).navigateToMap();
            return;

        }

        if (AppUtils.initialised) {
            AppUtils.initialised = false;
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else {
            viewModel.getPosition().setValue(-1);
        }
    }

    /**
     * Uses advisoryIcon, so it must run after onCreateView has found that view.
     */
    public final void updateAdvisoryIcon() {
        advisoryIcon.setVisibility(View.GONE);
        if (advisories != null && advisories.length() > 0) {
            advisoryIcon.setVisibility(View.VISIBLE);
        }
    }
}
