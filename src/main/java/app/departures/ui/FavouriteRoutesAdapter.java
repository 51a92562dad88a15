/*
 * Lists favourite routes and shows the best journey known for each one. A row prefers an online
 * result from the shared RouteKeys.keyCache, keyed by the origin and destination pair; failing
 * that it uses the route's offlineJourney, and failing both it shows an empty icon. resolveRoute
 * computes the offline journey once per route and then calls fetchJourney. In single mode,
 * fetchJourney either rebinds the row from a cache entry younger than a minute or starts a single
 * online request per route, guarded by the route's requesting flag. expandAll switches every row
 * to its edit layout on the next bind.
 */
package app.departures.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import app.ui.MultiCallback;
import app.analytics.Analytics;
import app.config.AppConfig;
import androidx.core.content.ContextCompat;
import databinding.FavouriteRowViews;
import app.route2.ClickDispatcher;
import app.route2.OfflineRouteFinder;
import app.route2.RouteLeg;
import app.route2.RoutePlanRequest;
import app.route2.RoutePlannerState;
import uk.co.teldera.isubway.R;
import uk.co.teldera.isubway.model.FavouriteManager;
import uk.co.teldera.isubway.model.SearchableLocation;
import uk.co.teldera.isubway.model.datamanager.SubwayDataManager;
import uk.co.teldera.isubway.model.favourites.FavouriteRoute;
import uk.co.teldera.isubway.ui.FavouriteRoutesFragment;
import uk.co.teldera.isubway.ui.view.HorizontalRouteSchematicView;
import uk.co.teldera.isubway.utils.AppUtils;
import uk.co.teldera.isubway.utils.CacheEntry;
import uk.co.teldera.isubway.utils.RouteKeys;
import uk.co.teldera.isubway.utils.StationJsonParser;

/**
 * RecyclerView adapter for the favourite routes list.
 */
public final class FavouriteRoutesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final FavouriteRoutesFragment fragment;
    /**
     * Entries are cast to FavouriteRoute wherever they are read; null entries are skipped by
     * refreshRoute and onBindViewHolder.
     */
    public final ArrayList items = new ArrayList();
    /**
     * Read only during binding, so after a change the rows must be rebound before it shows. When
     * true, each row shows editLayout and hides resultLayout.
     */
    public boolean expandAll = false;

    @NonNull
    public final Context context;

    public FavouriteRoutesAdapter(FavouriteRoutesFragment favouriteRoutesFragment, Context context) {
        this.fragment = favouriteRoutesFragment;
        this.context = context;
    }

    /**
     * Does nothing unless AppConfig.singleModeEnabled. A cache entry 45 s old just rebinds the
     * row; one 75 s old, or no entry at all, starts a new request unless one is already marked as
     * running for this route.
     */
    public final void fetchJourney(FavouriteRoute favouriteRoute, SubwayDataManager subwayDataManager) {
        SearchableLocation origin = favouriteRoute.origin;
        SearchableLocation destination = favouriteRoute.destination;
        String pairKey = RouteKeys.pairKey(origin, destination);
        if (AppConfig.singleModeEnabled) {
            CacheEntry cacheEntry = (CacheEntry) RouteKeys.keyCache.get(pairKey);
            // Reuse a cached online result younger than a minute
            if (cacheEntry != null && System.currentTimeMillis() - cacheEntry.timestamp < 60000L) {
                refreshRoute(favouriteRoute);
                return;
            } else if (!favouriteRoute.requesting) {
                // The flag is set before the request starts, so calls made while it is true return
                // without starting a second request.
                favouriteRoute.requesting = true;
                // Dropping the stale entry makes onBindViewHolder fall back to the offline or
                // empty view until a new entry is stored.
                RouteKeys.keyCache.remove(pairKey);
                System.currentTimeMillis();
                RoutePlanRequest request = new RoutePlanRequest(new MultiCallback(13, this, favouriteRoute));
                AppUtils.logDebug("g", "onlineRequest request [" + favouriteRoute.origin + "][" + favouriteRoute.destination + "]");
                request.planRoute(context, subwayDataManager, favouriteRoute.origin, favouriteRoute.destination, true);
                return;
            } else {
                return;
            }
        }
    }

    /**
     * Matches rows by pair key rather than by identity, so a different FavouriteRoute with the
     * same endpoints still counts as a match; only the first match is notified. Null entries fall
     * into the empty branch and are passed over.
     */
    public final void refreshRoute(FavouriteRoute journey) {
        String pairKey = RouteKeys.pairKey(journey.origin, journey.destination);
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) == null || !RouteKeys.pairKey(((FavouriteRoute) items.get(i)).origin, ((FavouriteRoute) items.get(i)).destination).equals(pairKey)) {
            } else {
                notifyItemChanged(i);
                return;
            }
        }
    }

    /**
     * Synchronized on the adapter, so concurrent calls resolve routes one at a time. The offline
     * journey is computed only while it is still null, so a route is searched offline at most once
     * until that field is reset. fetchJourney is called every time, even when an offline journey
     * already existed.
     */
    public final void resolveRoute(Context context, SubwayDataManager dataManager, int countryCode, FavouriteRoute route) {
        synchronized (this) {
            if (route.offlineJourney == null) {
                route.offlineJourney = OfflineRouteFinder.findOfflineRoute(context, dataManager, countryCode, route.origin, route.destination, dataManager.defaultTimezone, true, null);
                if (route.offlineJourney == null) {
                    StationJsonParser.stationId(route.origin, dataManager, countryCode);
                    StationJsonParser.stationId(route.destination, dataManager, countryCode);
                }
                // The row is found by identity, so it must be the same object that is stored in
                // items.
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i) == route) {
                        AppUtils.logDebug("g", "offline result notify changed [" + route.offlineJourney + "]");
                        notifyItemChanged(i);
                        break;
                    }
                }
            }
            fetchJourney(route, dataManager);
        }
    }

    /**
     * Positions out of range are ignored. The favourite is first removed from storage through
     * FavouriteManager, then from the list. notifyItemRemoved then animates just that row, and the
     * fragment is told afterwards so its empty state reflects the new size.
     */
    public final void removeRoute(Context context, int position) {
        if (position >= 0 && position < items.size()) {
            FavouriteRoute favouriteRoute = (FavouriteRoute) items.get(position);
            FavouriteManager.removeFavourite(favouriteRoute.origin, favouriteRoute.destination, context);
            items.remove(position);
            notifyItemRemoved(position);
            fragment.updateEmptyState();
        }
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {

        if (position >= 0 && position < items.size()) {

            if (viewHolder instanceof FavouriteViewHolder) {
                FavouriteViewHolder holder = (FavouriteViewHolder) viewHolder;
                FavouriteRoute route = (FavouriteRoute) items.get(position);
                if (route != null) {
                    SearchableLocation originLocation = route.origin;
                    String originLocationName = originLocation.getName();
                    SearchableLocation destinationLocation = route.destination;
                    String destinationLocationName = destinationLocation.getName();
                    Locale locale = Locale.getDefault();
                    // The title reads origin name, the localized connecting word, then destination
                    // name.
                    String titleString = originLocationName + " " + holder.views.titleText.getContext().getString(R.string.text_to) + " " + destinationLocationName;
                    SpannableString built = new SpannableString(titleString);
                    // indexOf finds the first occurrence of each name. When both names are the
                    // same, as in "Bank to Bank", both bold spans cover the first "Bank".
                    built.setSpan(new StyleSpan(Typeface.BOLD), titleString.indexOf(originLocationName), titleString.indexOf(originLocationName) + originLocationName.length(), 0);
                    built.setSpan(new StyleSpan(Typeface.BOLD), titleString.indexOf(destinationLocationName), titleString.indexOf(destinationLocationName) + destinationLocationName.length(), 0);
                    holder.views.titleText.setText(built);

                    // name must be non-null. An empty name hides the subheading, and any other
                    // value shows it.
                    if (!route.name.equals("")) {
                        holder.views.subheadingText.setVisibility(View.VISIBLE);
                        holder.views.subheadingText.setText(route.name);
                    } else {
                        holder.views.subheadingText.setVisibility(View.GONE);
                    }

                    // The row click hands the route to ClickDispatcher and the edit-layout click
                    // hands it the holder, each with its own mode number.
                    holder.itemView.setOnClickListener(new ClickDispatcher(17, this, route));
                    holder.views.editLayout.setOnClickListener(new ClickDispatcher(18, this, holder));

                    // Uses the same pair key under which fetchJourney checks and clears the cache.
                    String pairKey = RouteKeys.pairKey(originLocation, destinationLocation);
                    CacheEntry cacheEntry = (CacheEntry) RouteKeys.keyCache.get(pairKey);

                    RoutePlannerState stationSubsetAvl;
                    // Any cached entry with data wins here whatever its age; the 60-second
                    // freshness check applies only in fetchJourney.
                    if (cacheEntry != null && (stationSubsetAvl = cacheEntry.data) != null) {
                        AppUtils.logDebug("g", "onBind with online result");
                        holder.views.resultLayout.setVisibility(View.VISIBLE);
                        holder.views.durationText.setText("" + stationSubsetAvl.selectedIndex);
                        holder.views.hintText.setVisibility(View.VISIBLE);
                        holder.views.statusIcon.setVisibility(View.VISIBLE);
                        holder.views.hintText.setText(context.getString(R.string.route_via_text));
                        holder.views.statusIcon.setVisibility(View.GONE);
                        holder.views.emptyIcon.setVisibility(View.GONE);
                        holder.views.schematicView.setVisibility(View.VISIBLE);
                        holder.views.schematicView.setRoute(stationSubsetAvl, false);
                        holder.views.timesLayout.setVisibility(View.VISIBLE);
                        // Requires at least one stop. The departure comes from the first stop and
                        // the arrival from the last.
                        Date earliestTime = ((RouteLeg) stationSubsetAvl.stops.get(0)).departure;
                        Date latestTime = ((RouteLeg) stationSubsetAvl.stops.get(stationSubsetAvl.stops.size() - 1)).arrival;
                        // 24-hour HH:mm, in the default time zone because none is set on the
                        // format: a 08:05 departure shows as "08:05".
                        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.UK);
                        String earliestTimeString = format.format(earliestTime);
                        String latestTimeString = format.format(latestTime);
                        holder.views.departureTimeText.setText(earliestTimeString);
                        holder.views.arrivalTimeText.setText(latestTimeString);
                    } else if (route.offlineJourney != null) {
                        AppUtils.logDebug("g", "onBind with offline result");
                        holder.views.hintText.setVisibility(View.GONE);
                        holder.views.resultLayout.setVisibility(View.VISIBLE);
                        holder.views.durationText.setText("" + route.offlineJourney.selectedIndex);
                        holder.views.hintText.setVisibility(View.GONE);
                        holder.views.statusIcon.setVisibility(View.VISIBLE);
                        holder.views.statusIcon.setImageDrawable(ContextCompat.getDrawable(holder.views.statusIcon.getContext(), R.drawable.icon_alert));
                        holder.views.statusIcon.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(holder.views.statusIcon.getContext(), R.color.departing)));
                        holder.views.emptyIcon.setVisibility(View.GONE);
                        holder.views.schematicView.setVisibility(View.VISIBLE);
                        holder.views.schematicView.setRoute(route.offlineJourney, false);
                        holder.views.timesLayout.setVisibility(View.INVISIBLE);
                        // In single mode liveLayout is not touched here, so it keeps the
                        // visibility from whatever this holder showed before.
                        if (!AppConfig.singleModeEnabled) {
                            holder.views.liveLayout.setVisibility(View.GONE);
                        }
                    } else {
                        AppUtils.logDebug("g", "onBind with no journey result");
                        holder.views.resultLayout.setVisibility(View.GONE);
                        holder.views.hintText.setVisibility(View.INVISIBLE);
                        holder.views.statusIcon.setVisibility(View.INVISIBLE);
                        holder.views.emptyIcon.setVisibility(View.VISIBLE);
                        holder.views.schematicView.setVisibility(View.GONE);
                        holder.views.timesLayout.setVisibility(View.INVISIBLE);
                    }
                    // Applied after the result branches, so edit mode always hides resultLayout
                    // whichever branch ran above.
                    if (expandAll) {
                        holder.views.editLayout.setVisibility(View.VISIBLE);
                        holder.views.resultLayout.setVisibility(View.GONE);
                    } else {
                        holder.views.editLayout.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_favorite, viewGroup, false);
        // Look up each child view; the first missing one is reported
        int i = R.id.row_favorite_title_text;
        TextView titleText = (TextView) Analytics.requireView(R.id.row_favorite_title_text, view);
        if (titleText != null) {
            i = R.id.row_favorite_icon;
            if ((ImageView) Analytics.requireView(R.id.row_favorite_icon, view) != null) {
                i = R.id.row_favorite_edit_layout;
                LinearLayout editLayout = (LinearLayout) Analytics.requireView(R.id.row_favorite_edit_layout, view);
                if (editLayout != null) {
                    i = R.id.row_favorite_edit_text;
                    if ((TextView) Analytics.requireView(R.id.row_favorite_edit_text, view) != null) {
                        i = R.id.row_favorite_route_duration_text;
                        TextView durationText = (TextView) Analytics.requireView(R.id.row_favorite_route_duration_text, view);
                        if (durationText != null) {
                            i = R.id.row_favorite_route_result_layout;
                            LinearLayout resultLayout = (LinearLayout) Analytics.requireView(R.id.row_favorite_route_result_layout, view);
                            if (resultLayout != null) {
                                i = R.id.row_favorite_route_arrival_text;
                                TextView arrivalTimeText = (TextView) Analytics.requireView(R.id.row_favorite_route_arrival_text, view);
                                if (arrivalTimeText != null) {
                                    i = R.id.row_favorite_route_status_icon;
                                    ImageView statusIcon = (ImageView) Analytics.requireView(R.id.row_favorite_route_status_icon, view);
                                    if (statusIcon != null) {
                                        i = R.id.row_favorite_route_live_layout;
                                        LinearLayout liveLayout = (LinearLayout) Analytics.requireView(R.id.row_favorite_route_live_layout, view);
                                        if (liveLayout != null) {
                                            i = R.id.row_favorite_route_hint_text;
                                            TextView hintText = (TextView) Analytics.requireView(R.id.row_favorite_route_hint_text, view);
                                            if (hintText != null) {
                                                i = R.id.row_favorite_route_departure_text;
                                                TextView departureTimeText = (TextView) Analytics.requireView(R.id.row_favorite_route_departure_text, view);
                                                if (departureTimeText != null) {
                                                    i = R.id.row_favorite_subheading_text;
                                                    TextView subheadingText = (TextView) Analytics.requireView(R.id.row_favorite_subheading_text, view);
                                                    if (subheadingText != null) {
                                                        i = R.id.row_favorite_route_empty_icon;
                                                        ImageView emptyIcon = (ImageView) Analytics.requireView(R.id.row_favorite_route_empty_icon, view);
                                                        if (emptyIcon != null) {
                                                            i = R.id.row_favorite_schematic_view;
                                                            HorizontalRouteSchematicView schematicView = (HorizontalRouteSchematicView) Analytics.requireView(R.id.row_favorite_schematic_view, view);
                                                            if (schematicView != null) {
                                                                i = R.id.row_favorite_times_layout;
                                                                RelativeLayout timesLayout = (RelativeLayout) Analytics.requireView(R.id.row_favorite_times_layout, view);
                                                                if (timesLayout != null) {
                                                                    // The root of row_favorite must be a RelativeLayout,
                                                                    // or this cast throws.
                                                                    RelativeLayout relativeLayout = (RelativeLayout) view;

                                                                    FavouriteRowViews rowViews = new FavouriteRowViews(relativeLayout, titleText, editLayout,
                                                                            durationText, resultLayout, arrivalTimeText, statusIcon, liveLayout,
                                                                            hintText, departureTimeText, subheadingText, emptyIcon, schematicView, timesLayout);

                                                                    FavouriteViewHolder viewHolder = new FavouriteViewHolder(relativeLayout);
                                                                    // views is null between construction and this
                                                                    // assignment, so nothing may bind the holder before
                                                                    // it.
                                                                    viewHolder.views = rowViews;
                                                                    return viewHolder;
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
                }
            }
        }
        // Reached only when one of the nested lookups returned null.
        String resourceName = view.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
