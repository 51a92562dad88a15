/*
 * Shows line status as a list with a two-tab switch between the user's monitored lines and all
 * lines, plus swipe-to-refresh and separate loading, empty and error panels. onCreate registers
 * this instance with the two line-status singletons, onCreateView builds the binding, adapter and
 * tabs, and onResume counts visits in preferences, takes a snapshot of the monitored line names,
 * starts the shared network request and draws whatever lines are already held. finishLoading and
 * showMonitorResult clear the loading flag. refreshLines reads the view model's pinnedOnly and
 * timePeriod values to fill the adapter's two lists, and onPause compares the snapshot with the
 * current monitored lines and logs the difference as one analytics event.
 */
package app.ui;

import androidx.core.content.ContextCompat;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.tabs.TabLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import bindings.BusStopBinding;
import app.config.LineSelector;
import app.listeners.DispatchListener;
import app.network.ApiRequest;
import app.departures.ui.LineStatusAdapter;
import app.departures.ui.NamedItem;
import app.analytics.Analytics;
import uk.co.teldera.isubway.R;
import uk.co.teldera.isubway.model.linestatus.LineNotificationManager;
import uk.co.teldera.isubway.model.linestatus.LineStatusManager;
import uk.co.teldera.isubway.ui.HomeActivity;
import uk.co.teldera.isubway.utils.AppUtils;
import uk.co.teldera.isubway.viewmodel.LineStatusViewModel;

/**
 * Implementing the refresh listener lets the SwipeRefreshLayout call onRefresh directly. binding
 * and adapter stay null until onCreateView has run, so the methods that use them depend on the
 * view already existing.
 */
public class LineStatusFragment extends BaseFragment implements androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener {
    public BusStopBinding binding;
    public LineStatusViewModel viewModel;
    public LineStatusAdapter adapter;
    /**
     * Monitored line names captured in onResume. onPause compares this snapshot against the
     * current set, so it depends on onResume having run first.
     */
    public String[] lineNames;

    /**
     * Only index 0, the first tab, means pinned lines only; every other index shows all lines. The
     * tab is selected only when it is not already current. Selecting it fires the tab listener,
     * which writes the same pinnedOnly value a second time.
     */
    public final void selectTab(int index) {
        viewModel.pinnedOnly.setValue(index == 0);
        if (((TabLayout) binding.tabLayout).getSelectedTabPosition() != index) {
            TabLayout.Tab tab = ((TabLayout) binding.tabLayout).getTabAt(index);
            tab.select();
        }
    }


    /**
     * Rebuilds the adapter contents and chooses which panel is visible. Both the network callbacks
     * and the lifecycle call it, so it has to cope with any state the fragment is in.
     */
    public final void refreshLines() {

        // The casts to HomeActivity and the resource lookups below need a live host, so the method
        // does nothing when the fragment has no context or view model, or is detached or being
        // removed.
        if (getContext() != null && viewModel != null && !isDetached() && !isRemoving()) {



            // The hint shows only when both flags in the "widget_enabled" preferences file are
            // false; each flag defaults to false when it is absent.
            adapter.showHint = !((HomeActivity) getActivity()).getApplicationContext().getSharedPreferences("widget_enabled", Context.MODE_PRIVATE).getBoolean("widget_enabled", false) &&
                    !((HomeActivity) getActivity()).getApplicationContext().getSharedPreferences("widget_enabled", Context.MODE_PRIVATE).getBoolean("widget_upsell_dismissed", false);

            // On the pinned tab the manager returns only monitored lines; on the all tab it
            // returns every line for the chosen period.
            LineStatusViewModel.TimePeriod timePeriod = (LineStatusViewModel.TimePeriod) viewModel.timePeriod.getValue();
            ArrayList lines = LineStatusManager.getInstance().getLines(getContext(), timePeriod, (Boolean) viewModel.pinnedOnly.getValue());

            // The adapter is refilled on the all tab, or on the pinned tab when at least one line
            // is monitored. Otherwise it keeps its previous contents, and only the panel choice
            // below runs.
            if (!(Boolean) viewModel.pinnedOnly.getValue() || //either if we're on all or if we have lines
                    (Boolean) viewModel.pinnedOnly.getValue() && LineNotificationManager.getInstance().loadLines(getContext()).length > 0) {
                // For the current period, lines are split into two sections. Any other period
                // places every line in a single section.
                if (timePeriod == LineStatusViewModel.TimePeriod.NOW) {
                    ArrayList goodLines = new ArrayList<>();
                    ArrayList remainingLines = new ArrayList<>();

                    // When the list is empty the adapter is not touched for this period, and the
                    // panel logic below handles the empty case.
                    if(lines.size()!=0) {
                        for (int i = 0; i < lines.size(); i++) { //separate lines with good service from the rest
                            // A line counts as good when its prefix, lower-cased with the UK
                            // locale, contains "good". For example, a prefix of "Good Service"
                            // goes to goodLines, and "Minor Delays" goes to remainingLines.
                            if (((LineSelector) lines.get(i)).prefix.toLowerCase(Locale.UK).contains("good")) {
                                goodLines.add((LineSelector) lines.get(i));
                            } else {
                                remainingLines.add((LineSelector) lines.get(i));
                            }
                        }


                        // Placeholders keep both sections non-empty. If every line is good,
                        // remainingLines gets one part_closure item; if none is good, goodLines
                        // gets one normal_service item.
                        if (goodLines.isEmpty()) {
                            goodLines.add(new NamedItem(getContext().getString(R.string.normal_service)));
                        }
                        if (remainingLines.isEmpty()) {
                            remainingLines.add(new NamedItem(getContext().getString(R.string.part_closure)));
                        }
                        adapter.otherLines.clear();
                        adapter.favouriteLines.clear();
                        adapter.items.clear();
                        adapter.otherLines.clear();
                        // Only the good lines are sorted with the adapter's comparator; the
                        // remaining lines keep the manager's order. Good lines go into otherLines
                        // and the rest into favouriteLines, and then refreshItems rebuilds items
                        // from both lists.
                        goodLines.sort(adapter.comparator);
                        adapter.otherLines.addAll(goodLines);
                        adapter.favouriteLines.clear();
                        adapter.favouriteLines.addAll(remainingLines);
                        adapter.refreshItems();
                    }


                } else {

                    // For periods other than now, an empty result shows a single part_closure
                    // placeholder, so the list is never blank.
                    if (lines.isEmpty()) {
                        lines.add(new NamedItem(getContext().getString(R.string.part_closure)));
                    }
                    adapter.otherLines.clear();
                    adapter.favouriteLines.clear();
                    adapter.items.clear();
                    adapter.favouriteLines.clear();
                    adapter.favouriteLines.addAll(lines);
                    adapter.refreshItems();
                }

            }
            // While the loading flag is true, only the loading panel is shown. Otherwise the list,
            // error or empty panel is chosen from the line count and the network state.
            if ((Boolean) viewModel.loading.getValue()) {
                binding.loadingLayout.setVisibility(View.VISIBLE);
                ((RelativeLayout) binding.emptyLayout).setVisibility(View.GONE);
            } else {
                binding.loadingLayout.setVisibility(View.GONE);

                // The list is shown only when there is at least one line and the network is
                // connected. With no lines or no network, the pinned tab shows the error panel
                // with its retry button, and the all tab shows the empty panel.
                if (getContext() != null && lines.size() > 0 && AppUtils.isNetworkConnected(getActivity())) {

                    ((RelativeLayout) binding.errorLayout).setVisibility(View.GONE);
                    ((RelativeLayout) binding.emptyLayout).setVisibility(View.GONE);
                    ((RecyclerView) binding.recyclerView).setVisibility(View.VISIBLE);

                } else if (lines.size() == 0 || !AppUtils.isNetworkConnected(getActivity())) {

                    if ((Boolean) viewModel.pinnedOnly.getValue()) {
                        ((RelativeLayout) binding.errorLayout).setVisibility(View.VISIBLE);
                        // The retry button gets action code 2 of LineStatusClickListener each time
                        // this branch runs.
                        binding.retryButton.setOnClickListener(new LineStatusClickListener(this, 2));
                    } else {
                        ((RelativeLayout) binding.emptyLayout).setVisibility(View.VISIBLE);
                    }
                    ((RecyclerView) binding.recyclerView).setVisibility(View.GONE);
                }
            }
        }
    }



    @Override
    public final void onRefresh() {
        // pending belongs to the adapter class, not to one adapter, so it is cleared here before a
        // fresh load. keepSelection is reset so the reload does not keep the earlier selection.
        LineStatusAdapter.pending.clear();
        binding.loadingLayout.setVisibility(View.VISIBLE);
        adapter.keepSelection = false;

        if (getContext() != null) {
            viewModel.loading.setValue(true);
            Context context = getContext();

            LineStatusManager manager = LineStatusManager.getInstance();
            String route = AppUtils.buildUrl(context, "linestatus", null);
            // The request object lives on the manager singleton. It is created once, with the
            // manager passed in, and is reused on every later refresh. Its context is held through
            // a WeakReference so the request does not keep that context alive, and it stays the
            // context from when the request was first created.
            if (manager.request == null) {
                manager.request = new ApiRequest(manager);
                manager.request.context = new WeakReference<>(context);
            }
            manager.request.execute(route);
        }
        // Without a network the empty panel is shown straight away, whatever the request does
        // later.
        if (!AppUtils.isNetworkConnected(getContext())) {
            ((RelativeLayout) binding.emptyLayout).setVisibility(View.VISIBLE);
            ((RelativeLayout) binding.errorLayout).setVisibility(View.GONE);
        }
        ((SwipeRefreshLayout) binding.swipeRefresh).setRefreshing(false);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Using this fragment as the ViewModelProvider owner scopes the view model to the
        // fragment, so its values survive a configuration change.
        viewModel = (LineStatusViewModel) new androidx.lifecycle.ViewModelProvider(this).get(LineStatusViewModel.class);

        // The "open_all_tab" argument forces the all-lines view before any view exists.
        if(getArguments()!=null&&!getArguments().isEmpty()) {
            if (getArguments().getBoolean("open_all_tab", false)) {
                viewModel.pinnedOnly.setValue(false);
            }
        }
        if(getContext()!=null) {
            // The managers hold one fragment at a time. The instance being replaced gets its
            // loading panel hidden and its flag cleared, so it does not stay in a loading state
            // once it no longer receives callbacks.
            LineStatusFragment previous = LineNotificationManager.getInstance().fragment;
            LineNotificationManager.getInstance().fragment = this;
            LineStatusManager manager = LineStatusManager.getInstance();
            manager.fragment = this;
            if(previous!=null) {
                previous.binding.loadingLayout.setVisibility(View.GONE);
                previous.viewModel.loading.setValue(false);
            }
        }

    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.line_status_fragment, container, false);

        // look up every view of the layout; a missing one is reported after this block
        int id;
        // Each lookup stores its id before calling findViewById, so breaking out of this labelled
        // block leaves id set to the view that is missing. The exception at the end then names
        // that view. Some views are only checked for presence and are not kept.
        lookup:
        {
            id = 2131362564;
            RelativeLayout messageLayout = (RelativeLayout) view.findViewById(id);
            if (messageLayout == null) break lookup;
            LinearLayout rootView = (LinearLayout) view;
            id = 2131362576;
            RelativeLayout noticeLayout = (RelativeLayout) view.findViewById(id);
            if (noticeLayout == null) break lookup;
            id = 2131362577;
            TabLayout tabLayout = (TabLayout) view.findViewById(id);
            if (tabLayout == null) break lookup;
            id = 2131362578;
            CircularProgressIndicator progressIndicator = (CircularProgressIndicator) view.findViewById(id);
            if (progressIndicator == null) break lookup;
            id = 2131362579;
            RecyclerView recyclerView = (RecyclerView) view.findViewById(id);
            if (recyclerView == null) break lookup;
            id = 2131362588;
            SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(id);
            if (swipeRefreshLayout == null) break lookup;
            id = 2131362589;
            TextView headerText = (TextView) view.findViewById(id);
            if (headerText == null) break lookup;
            id = 2131362590;
            LinearLayout headerLayout = (LinearLayout) view.findViewById(id);
            if (headerLayout == null) break lookup;
            id = 2131362825;
            MaterialButton retryButton = (MaterialButton) view.findViewById(id);
            if (retryButton == null) break lookup;
            id = 2131362826;
            if ((TextView) view.findViewById(id) == null) break lookup;
            id = 2131363265;
            if ((RelativeLayout) view.findViewById(id) == null) break lookup;
            id = 2131363266;
            LinearLayout upsellButton = (LinearLayout) view.findViewById(id);
            if (upsellButton == null) break lookup;
            id = 2131363267;
            if ((TextView) view.findViewById(id) == null) break lookup;
            id = 2131363268;
            LinearLayout upsellLayout = (LinearLayout) view.findViewById(id);
            if (upsellLayout == null) break lookup;
            id = 2131363269;
            if ((ImageView) view.findViewById(id) == null) break lookup;
            id = 2131363270;
            if ((TextView) view.findViewById(id) == null) break lookup;
            id = 2131363271;
            if ((TextView) view.findViewById(id) == null) break lookup;

            // The binding holds 12 of the views looked up above; the rest only have to exist in
            // the layout.
            binding = new BusStopBinding(rootView, messageLayout, noticeLayout, tabLayout, progressIndicator,
                    recyclerView, swipeRefreshLayout, headerText, headerLayout, retryButton, upsellButton,
                    upsellLayout);

            // The upsell button uses action code 0 and the filter layout uses action code 1 of the
            // same click listener class.
            upsellButton.setOnClickListener(new LineStatusClickListener(this, 0));
            ((LinearLayout) binding.filterLayout).setOnClickListener(new LineStatusClickListener(this, 1));
            ((RelativeLayout) binding.emptyLayout).setVisibility(View.GONE);
            ((RelativeLayout) binding.errorLayout).setVisibility(View.GONE);
            // The loading panel starts visible and stays that way until refreshLines or
            // finishLoading sees the loading flag cleared.
            binding.loadingLayout.setVisibility(View.VISIBLE);
            ((SwipeRefreshLayout) binding.swipeRefresh).setOnRefreshListener(this);
            ((SwipeRefreshLayout) binding.swipeRefresh).setColorSchemeResources(R.color.ttcyan);

            ((RecyclerView) binding.recyclerView).setLayoutManager(new LinearLayoutManager(getContext()));

            // The adapter observes data through the view's lifecycle owner, not the fragment's,
            // and gets a Handler bound to the current thread's looper.
            adapter = new LineStatusAdapter(getContext(), this, getViewLifecycleOwner(), new Handler(), viewModel);
            ((RecyclerView) binding.recyclerView).setAdapter(adapter);
            // The two calls after this block set the tab background and text colours again. The
            // final state is therefore the button_tabs drawable, with ttdarklight text for both
            // selected and unselected tabs.
            if (getContext() != null) {
                ((TabLayout) binding.tabLayout).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.ttred));
                ((TabLayout) binding.tabLayout).setTabTextColors(
                        ContextCompat.getColor(getContext(), R.color.ttwhite),
                        ContextCompat.getColor(getContext(), R.color.ttdarklight));        }
            ((TabLayout) binding.tabLayout).setBackground(ContextCompat.getDrawable( getContext(),R.drawable.button_tabs));
            ((TabLayout) binding.tabLayout).setTabTextColors (getContext().getColor(R.color.ttdarklight) , getContext().getColor(R.color.ttdarklight)) ;
            // Tab order matters: position 0 is the pinned tab and position 1 is the all tab, and
            // both selectTab and the listener below map positions on that basis.
            TabLayout.Tab tabMy = ((TabLayout) binding.tabLayout).newTab();
            tabMy.setTag("pinned");
            tabMy.setText(R.string.my_lines);
            ((TabLayout) binding.tabLayout).addTab(tabMy);

            TabLayout.Tab tabAll = ((TabLayout) binding.tabLayout).newTab();
            tabAll.setTag("all");
            tabAll.setText(R.string.all_lines);
            ((TabLayout) binding.tabLayout).addTab(tabAll);

            ((TabLayout) binding.tabLayout).addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // Position 0 sets pinnedOnly to true; any other position sets it to false.
                    viewModel.pinnedOnly.setValue(tab.getPosition() == 0);
                }
                @Override public void onTabUnselected(TabLayout.Tab tab) {}
                @Override public void onTabReselected(TabLayout.Tab tab) {}
            });
            // With open_all_tab the all tab is selected. With no arguments, the pinned tab is
            // chosen when at least one line is monitored, and the all tab otherwise. Non-empty
            // arguments without the flag select nothing here.
            if(viewModel != null&& getArguments()!=null&&!getArguments().isEmpty()) {
                if (getArguments().getBoolean("open_all_tab", false)) {
                    selectTab(1);
                }
            }else {
                if (LineNotificationManager.getInstance().loadLines(getContext()).length > 0) {
                    selectTab(0);
                } else {
                    selectTab(1);
                }
            }
            // Each time the view is created the period is reset to now, so the split-section
            // layout is used first.
            viewModel.timePeriod.setValue(LineStatusViewModel.TimePeriod.NOW);

            ((LinearLayout) binding.hintLayout).setVisibility(View.GONE);

            // open_all_tab is applied again after the tab setup, so the view model ends up showing
            // all lines even if a tab selection above changed it.
            if(viewModel != null&& getArguments()!=null&&!getArguments().isEmpty()) {
                if (getArguments().getBoolean("open_all_tab", false)) {
                    viewModel.pinnedOnly.setValue(false);
                }
            }
            // The observer uses action code 5 of DispatchListener. Because it is bound to the
            // view's lifecycle, LiveData removes it when the view is destroyed.
            viewModel.pinnedOnly.observe(getViewLifecycleOwner(), new DispatchListener(this, 5));

            // Whenever any arguments are present, action code 0 of DelayedActionRunnable runs one
            // second later on this thread's looper.
            if(getArguments()!=null) {
                Handler handler = new Handler();
                handler.postDelayed(new DelayedActionRunnable(this, 0), 1000L);

            }

            return rootView;
        }
        // This is reached only through a break out of the labelled block. getResourceName turns
        // the stored id into its resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @Override
    public final void onDestroy() {
        // Cancels the shared request when this fragment is destroyed. The object stays on the
        // manager, so a later onResume calls execute on this same request.
        ApiRequest apiRequest = LineStatusManager.getInstance().request;
        if (apiRequest != null) {
            apiRequest.cancel();
        }
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // LOG any changes to which lines the user is monitoring
        if (viewModel != null && getContext() != null) {
            // removedLines is the snapshot minus the current set, and addedLines is the current
            // set minus the snapshot. For example, a snapshot of [a, b] and a current set of [b,
            // c] give removed 1, added 1 and total 2.
            ArrayList<String> prefNotification = new ArrayList<>(Arrays.asList(lineNames));
            ArrayList<String> currentNotification = LineNotificationManager.getInstance().dedupeNotifiedLines();


            ArrayList<String> removedLines = new ArrayList<>(prefNotification);
            ArrayList<String> addedLines = new ArrayList<>(currentNotification);
            int lines = currentNotification.size();
            removedLines.removeAll(currentNotification);

            int removedCount = removedLines.size();
            addedLines.removeAll(prefNotification);
            int addedCount = addedLines.size();
            // Every line for the current period, from the all-lines list, becomes an event key.
            // Each key is lower-cased, passed through prefixLineIds and starts with the value
            // "false".
            ArrayList<LineSelector> LineSelectorArrayList = LineStatusManager
                    .getInstance()
                    .getLines(getContext(), (LineStatusViewModel.TimePeriod) viewModel.timePeriod.getValue(), false);
            ArrayList<String> originalLines = new ArrayList<>();
            for (LineSelector lineSelector : LineSelectorArrayList) {
                originalLines.add(lineSelector.getName().toLowerCase());
            }
            AppUtils.prefixLineIds(originalLines);

            HashMap<String, String> linesMap = new HashMap<>();
            for (int i = 0; i < originalLines.size(); i++) {
                linesMap.put( originalLines.get(i),String.valueOf(false));
             }
            // A few monitored ids are swapped for display names before prefixLineIds runs. This
            // lets them match keys that were built from line names instead of ids. The list has
            // the same length as currentNotification.
            ArrayList<String> formattedLines = new ArrayList<>(currentNotification);
            for (int i = 0; i < formattedLines.size(); i++) {
                if (formattedLines.get(i).equalsIgnoreCase("dlr")) {
                    formattedLines.set(i, "Docklands Light Railway");
                }
                if (formattedLines.get(i).equalsIgnoreCase("hammersmith-city")) {
                    formattedLines.set(i, "Hammersmith & City");
                }
                if (formattedLines.get(i).equalsIgnoreCase("london-overground")) {
                    formattedLines.set(i, "London Overground");
                }
                if (formattedLines.get(i).equalsIgnoreCase("waterloo-city")) {
                    formattedLines.set(i, "Waterloo & City");
                }if (formattedLines.get(i).equalsIgnoreCase("tfl-rail")) {
                    formattedLines.set(i, "Tfl Rail");
                }
            }
            AppUtils.prefixLineIds(formattedLines);

            // A key becomes "true" when any formatted monitored line equals it exactly, so a
            // monitored line whose formatted form matches no key is not counted. The index k is
            // valid because formattedLines has the same length as currentNotification.
            for (Map.Entry<String, String> entry : linesMap.entrySet()) {
                for (int k = 0; k < currentNotification.size(); k++) {

                    if (formattedLines.get(k).equals(entry.getKey())) {
                        entry.setValue(String.valueOf(true));
                    }
                }


            }
            // The three counts are stored as strings in the same map as the per-line flags, so the
            // whole map can go into one bundle.
            linesMap.put("lines_added", String.valueOf(addedCount));
            linesMap.put("lines_removed", String.valueOf(removedCount));
            linesMap.put("total_number_of_lines", String.valueOf(lines));
            // Every value is copied with putString, so the per-line flags arrive as the strings
            // "true" and "false", not as booleans.
            Bundle bundle = new Bundle();
            for (Map.Entry<String, String> entry : linesMap.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
            Analytics.logEventWithBundle(bundle, "LineStatus_Notifications_Changed");

        }
    }


    @Override
    public final void onResume() {
        // Each resume increments the UserVisitedLineStatus counter in ConsumerFlowPreferences.
        // Only the activity branch also records a launch. apply writes in the background, so the
        // value on disk may trail the value in memory briefly.
        super.onResume();
        if (getActivity() != null) {
            AppUtils.recordLaunch(getActivity());
            SharedPreferences sharedPref = getActivity().getSharedPreferences("ConsumerFlowPreferences", Context.MODE_PRIVATE);
            int visitedLineStatus = sharedPref.getInt("UserVisitedLineStatus", 0);
            SharedPreferences.Editor editor = sharedPref.edit();
            visitedLineStatus++;
            editor.putInt("UserVisitedLineStatus", visitedLineStatus);
            editor.apply();
        } else if (getContext() != null) {
            SharedPreferences sharedPref = getContext().getSharedPreferences("ConsumerFlowPreferences", Context.MODE_PRIVATE);
            int visitedLineStatus = sharedPref.getInt("UserVisitedLineStatus", 0);
            SharedPreferences.Editor editor = sharedPref.edit();
            visitedLineStatus++;
            editor.putInt("UserVisitedLineStatus", visitedLineStatus);
            editor.apply();
        }

        // Each resume also increments one of two counters, depending on whether any line is
        // monitored, and sets HasUserSetLineStatusNotifications to match.
        if (LineNotificationManager.getInstance().loadLines(getContext()).length > 0) {
            SharedPreferences sharedPref = getContext().getSharedPreferences("ConsumerFlowPreferences",
                    Context.MODE_PRIVATE);
            int setNotifications = sharedPref.getInt("UserSetNotifications", 0);
            SharedPreferences.Editor editor = sharedPref.edit();
            setNotifications++;
            editor.putInt("UserSetNotifications", setNotifications);
            editor.apply();

            SharedPreferences.Editor userHasNotSetNotifications = getContext().getSharedPreferences("ConsumerFlowPreferences", Context.MODE_PRIVATE).edit();
            userHasNotSetNotifications.putBoolean("HasUserSetLineStatusNotifications", true);
            userHasNotSetNotifications.apply();
        } else {
            SharedPreferences sharedPref = getContext().getSharedPreferences("ConsumerFlowPreferences",
                    Context.MODE_PRIVATE);
            int userNotSetNotifications = sharedPref.getInt("UserHasNotSetNotifications", 0);
            SharedPreferences.Editor editor = sharedPref.edit();
            userNotSetNotifications++;
            editor.putInt("UserHasNotSetNotifications", userNotSetNotifications);
            editor.apply();

            SharedPreferences.Editor userHasNotSetNotifications = getContext().getSharedPreferences("ConsumerFlowPreferences", Context.MODE_PRIVATE).edit();
            userHasNotSetNotifications.putBoolean("HasUserSetLineStatusNotifications", false);
            userHasNotSetNotifications.apply();
        }
        // This snapshot is the baseline that onPause compares the monitored lines against.
        lineNames = LineNotificationManager.getInstance().loadLines(getContext());
        Analytics.logScreen("Lines Status Screen");
        Analytics.logScreenWithFragment(this, "Menu - Line Status");
        Analytics.logEvent("LineStatus");

        // Starts the same shared request as onRefresh. refreshLines then draws the lines already
        // held while the request runs; with loading set to true, the loading panel is shown.
        if (getContext() != null) {
            viewModel.loading.setValue(true);

            Context context = getContext();

            LineStatusManager manager = LineStatusManager.getInstance();
            String route = AppUtils.buildUrl(context, "linestatus", null);
            if (manager.request == null) {
                manager.request = new ApiRequest(manager);
                manager.request.context = new WeakReference<>(context);
            }
            manager.request.execute(route);
            refreshLines();

        }

            // The network check runs after the request and the redraw, so with no network the
            // empty panel replaces whatever refreshLines chose.
            if (!AppUtils.isNetworkConnected(getContext())) {
                ((RelativeLayout) binding.emptyLayout).setVisibility(View.VISIBLE);
                ((RelativeLayout) binding.errorLayout).setVisibility(View.GONE);
            }

    }



    @Override
    public final void onStop() {
        // Clears the adapter-wide pending set when the fragment stops.
        LineStatusAdapter.pending.clear();
        super.onStop();
    }

    @Override
    public final void navigateToMap() {
        // When AppUtils.initialised is set, the flag is cleared and the activity is finished
        // instead of using the base navigation. When it is not set, the base class handles the
        // navigation.
        if (AppUtils.initialised) {
            AppUtils.initialised = false;
            if(getActivity()!=null) {
                getActivity().finish();
            }
        } else {
            super.navigateToMap();
        }
    }

    /**
     * The flag is cleared before the redraw, so refreshLines takes the branch that hides the
     * loading panel.
     */
    public final void finishLoading() {
        viewModel.loading.setValue(false);
        refreshLines();
    }

    /**
     * A false result shows the err_monitor toast when an activity is present. The loading panel
     * and flag are cleared whatever the result.
     */
    public final void showMonitorResult(boolean result) {
        AppUtils.logDebug("LineStatusFragment", "notification onMonitorResult " + result);

        if (!result) {
            if(getActivity()!=null) {
                Toast.makeText(
                        getActivity(),
                        R.string.err_monitor,
                        Toast.LENGTH_LONG).show();
            }
        }
        binding.loadingLayout.setVisibility(View.GONE);
        viewModel.loading.setValue(false);
    }

}
