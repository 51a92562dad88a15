/*
 * Feeds the route results list. It keeps separate offline, live, disruption and multi-modal lists,
 * and merges them in that fixed order into items whenever a setter changes one. After each merge
 * it tells the header listener the section sizes. The live, multi-modal and disruption setters
 * clear their list and refill it only when the matching has* flag is on, so those flags must be
 * set before the setters are called. Binding shows a RoutePlannerState as a journey row and any
 * other entry as a service row, starts slide-in animations, and attaches click listeners that lead
 * back to this adapter and its fragment.
 */
package app.route2;

import android.graphics.Typeface;
import androidx.core.content.ContextCompat;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import app.ui.RoutePlannerResultsFragment;
import uk.co.teldera.isubway.R;
import uk.co.teldera.isubway.ui.view.HorizontalRouteSchematicView;
import uk.co.teldera.isubway.utils.AppUtils;

public final class RouteResultsAdapter extends RecyclerView.Adapter {
    public final ArrayList disruptions;

    public final FragmentActivity context;

    public final ArrayList items;

    public final ArrayList liveResults;
    public final ArrayList multiModalResults;
    public final ArrayList offlineResults;

    public final RoutePlannerResultsFragment planner;

    /**
     * Becomes true once as many offline rows have animated as there are offline results; from then
     * on offline rows no longer animate. Nothing in this class resets it.
     */
    public boolean animating;
    /**
     * Counts the binds in which an offline row started its slide-in animation.
     */
    public int animatedCount;
    public boolean hasDisruptions;

    public boolean hasLive;

    public boolean hasMultiModal;
    /**
     * When set, it is given the section counts on every rebuildItems call.
     */
    public HeaderAdapter listener;
    /**
     * Read from preferences only inside setMultiModalResults, and only while hasMultiModal is
     * true.
     */
    public boolean multiModalEnabled;

    public RouteResultsAdapter(FragmentActivity context, RoutePlannerResultsFragment planner) {
        this.animating = false;
        this.animatedCount = 0;
        this.items = new ArrayList();
        this.offlineResults = new ArrayList();
        this.liveResults = new ArrayList();
        this.multiModalResults = new ArrayList();
        this.disruptions = new ArrayList();
        this.hasLive = false;
        this.hasMultiModal = false;
        this.hasDisruptions = false;
        this.context = context;
        this.planner = planner;
    }

    /**
     * Moves the view from 500 px below its resting place up to 0, with an overshoot, after a 100
     * ms delay and over 600 ms. Binding runs it on the same view together with an XML view
     * animation.
     */
    public static void animateIn(View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", 500.0f, 0.0f);
        animator.setInterpolator(new OvershootInterpolator());
        animator.setStartDelay(100L);
        animator.setDuration(600L);
        animator.start();
    }

    /**
     * When hasDisruptions is false, the list is emptied but items is not rebuilt. items keeps the
     * old disruption entries until another setter rebuilds it.
     */
    public final void setDisruptions(ArrayList disruptions) {
        ArrayList disruptionList = this.disruptions;
        disruptionList.clear();
        if (this.hasDisruptions) {
            disruptionList.addAll(disruptions);
            rebuildItems();
        }

    }

    public final void setMultiModalResults(ArrayList multiModalResults) {

        ArrayList multiModalList = this.multiModalResults;
        multiModalList.clear();
        if (this.hasMultiModal) {
            // Multi-modal entries are listed only when MultiModalEnabled in MultiModalPreferences
            // is true, which defaults to false. When it is false, the list stays empty but
            // rebuildItems still runs.
            this.multiModalEnabled = this.context.getSharedPreferences("MultiModalPreferences", Context.MODE_PRIVATE).getBoolean("MultiModalEnabled", false);
            if (this.multiModalEnabled) {

                multiModalList.addAll(multiModalResults);
            } else {
                multiModalList.addAll(new ArrayList());
            }

            rebuildItems();
        }



    }

    /**
     * Unlike the other setters, this one copies and rebuilds without checking any flag.
     */
    public final void setOfflineResults(ArrayList results) {

        ArrayList ors = this.offlineResults;
        ors.clear();
        ors.addAll(results);

        this.rebuildItems();
    }

    public final void setLiveResults(ArrayList liveResults) {
        ArrayList lrs = this.liveResults;
        lrs.clear();

        if (this.hasLive) {
            // An empty live list rebuilds items without any live results and returns.
            if (liveResults.size() == 0) {
                rebuildItems();
                return;
            }


            lrs.addAll(liveResults);
            rebuildItems();
        }

    }
    /**
     * Rebuilds items from the four lists, reports section sizes to the header listener, and
     * refreshes the whole list.
     */
    public final void rebuildItems() {
        this.items.clear();

        // walking-only live results are not listed
        for (int i = liveResults.size()-1; i >= 0; i--) {
            // Walking from the end lets entries be removed without shifting the indices that are
            // still to be checked. The removal edits liveResults itself, so a later rebuild no
            // longer sees those entries. Entries with null json are kept.
            if(((RoutePlannerState) liveResults.get(i)).json != null && ((RoutePlannerState) liveResults.get(i)).json.optString("mode_key").equalsIgnoreCase("WALK")){
                this.liveResults.remove(liveResults.get(i));
            }
        }

        // This order fixes the position ranges: offline first, then live, disruptions and
        // multi-modal. For example, 2 offline and 3 live results put the live entries at positions
        // 2 to 4. ResultClickListener's online rank relies on offline entries coming first.
        this.items.addAll(this.offlineResults);
        this.items.addAll(this.liveResults);
        this.items.addAll(this.disruptions);
        this.items.addAll(this.multiModalResults);
        HeaderAdapter listener = this.listener;
        if(listener != null){
            // When there are no multi-modal results and the preference is off, the listener
            // receives 1 instead of the actual size 0 for the multi-modal count. When the
            // preference is on, an empty list is reported as 0.
            if(this.multiModalResults.size() == 0 && !multiModalEnabled){
                listener.buildHeaders(this.offlineResults.size(), this.hasLive, this.liveResults.size(), this.hasMultiModal, 1, this.hasDisruptions, this.disruptions.size());
            }
            else{
                listener.buildHeaders(this.offlineResults.size(), this.hasLive, this.liveResults.size(), this.hasMultiModal, this.multiModalResults.size(), this.hasDisruptions, this.disruptions.size());
            }
        }


        // Every visible row is bound again, which restarts the service rows' animations.
        this.notifyDataSetChanged();
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    /**
     * A position past the end yields null, which is not a RoutePlannerState, so it is treated as a
     * service row (102).
     */
    @Override
    public final int getItemViewType(int position) {
        ArrayList localItems = this.items;
        Object item = localItems.size() > position ? localItems.get(position) : null;
        return item instanceof RoutePlannerState ? 101 : 102;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ArrayList localItems = this.items;
        // Positions beyond the current items bind nothing and attach no listener.
        if (localItems.size() <= position) {
            return;
        }
        Object item = localItems.size() > position ? localItems.get(position) : null;
        if (holder instanceof JourneyViewHolder) {
            JourneyViewHolder resultViewHolder = (JourneyViewHolder) holder;
            RoutePlannerState jurneyResult = (RoutePlannerState) item;
            if (jurneyResult != null) {
                TextView arrivalText = resultViewHolder.arrivalText;
                arrivalText.setVisibility(View.GONE);

                ImageView modeIcon = resultViewHolder.modeIcon;
                TextView modeText = resultViewHolder.modeText;
                // hideFares results, which ResultClickListener labels as offline, show a grey walk
                // icon. All other results hide both the mode icon and the mode text.
                if (jurneyResult.hideFares) {
                    modeIcon.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.ti_walk_line));
                    modeIcon.getDrawable().setTint(context.getColor(R.color.grey_default));
                    modeText.setVisibility(View.GONE);
                } else {
                    modeText.setVisibility(View.GONE);
                    modeIcon.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.icon_rail));
                    modeIcon.getDrawable().setTint(context.getColor(R.color.grey_default));
                    modeIcon.setVisibility(View.GONE);
                }

                TextView durationText = resultViewHolder.durationText;
                // Fares below 1, that is zero or negative, hide the fare view; otherwise
                // formatFare's text is shown.
                if (jurneyResult.fareInPence < 1) {
                    durationText.setVisibility(View.GONE);
                } else {
                    durationText.setVisibility(View.VISIBLE);
                    durationText.setText(jurneyResult.formatFare());
                }

                TextView detailText = resultViewHolder.detailText;
                LegFilter result;
                // The change summary appears only for results without hideFares that have a
                // filter. transferable picks the wording that includes breaks, and sortOrder's
                // string fills in the count.
                if (!jurneyResult.hideFares && (result = jurneyResult.result) != null) {
                    if (result.transferable) {
                        detailText.setText(this.context.getString(R.string.journey_plan_changes_breaks, result.sortOrder.toString()));
                    } else {
                        detailText.setText(this.context.getString(R.string.journey_plan_changes, result.sortOrder.toString()));
                    }
                    detailText.setVisibility(View.VISIBLE);
                } else {
                    detailText.setVisibility(View.GONE);
                }

                new GradientDrawable().setStroke(0, ContextCompat.getColor(this.context, 2131100654));
                TextView departureText = resultViewHolder.departureText;
                departureText.setVisibility(View.VISIBLE);
                // Builds a two-line label of selectedIndex over units, with the number at 1.5×
                // size and the units at 0.6×. Span bounds come from the length of the units
                // string. For example, with selectedIndex 25 and a three-character units string,
                // the text is 6 characters long: the large span covers 0 to 3, including the
                // newline, and the small span covers 3 to 6.
                SpannableString text = new SpannableString(jurneyResult.selectedIndex + "\n" + departureText.getResources().getString(R.string.units));
                text.setSpan(new RelativeSizeSpan(1.5F), 0, text.length() - this.context.getString(R.string.units).length(), 0);
                text.setSpan(new RelativeSizeSpan(0.6F), text.length() - this.context.getString(R.string.units).length(), text.length(), 0);
                departureText.setText(text);

                ArrayList stops = jurneyResult.stops;
                // The schematic and times are shown only for results that have at least one stop.
                if (stops != null && stops.size() > 0) {
                    HorizontalRouteSchematicView schematicView = resultViewHolder.schematic;
                    schematicView.setRoute(jurneyResult, true);
                    schematicView.setVisibility(View.VISIBLE);
                    arrivalText.setVisibility(View.GONE);
                    TextView endTimeText = resultViewHolder.endTime;
                    TextView startTimeText = resultViewHolder.startTime;
                    if (!jurneyResult.hideFares) {
                        // The start time is the first leg's departure and the end time is the last
                        // leg's arrival. Every entry in stops must be a RouteLeg.
                        Date startTime = ((RouteLeg) jurneyResult.stops.get(0)).departure;
                        Date endTime = ((RouteLeg) jurneyResult.stops.get(jurneyResult.stops.size() - 1)).arrival;
                        // This HH:mm text is used only as input to convertTime24To12 on 12-hour
                        // devices; 24-hour devices format the Date with AppUtils.formatTime
                        // instead.
                        DateFormat sdf = new SimpleDateFormat("HH:mm", Locale.UK);

                        String startT = sdf.format(startTime);
                        String endT = sdf.format(endTime);
                        startTimeText.setVisibility(View.VISIBLE);
                        endTimeText.setVisibility(View.VISIBLE);
                        if (android.text.format.DateFormat.is24HourFormat(this.context)) {
                            startTimeText.setText(AppUtils.formatTime(startTime));
                            endTimeText.setText(AppUtils.formatTime(endTime));
                        } else {
                            startTimeText.setText(AppUtils.convertTime24To12(startT));
                            endTimeText.setText(AppUtils.convertTime24To12(endT));
                        }
                    } else {
                        startTimeText.setVisibility(View.GONE);
                        endTimeText.setVisibility(View.GONE);
                    }
                }

                if (jurneyResult.hideFares) {
                    ArrayList top = this.offlineResults;
                    // offline results animate in only once, on the first bind
                    if (position <= top.size() && !this.animating) {
                        // For example, with 3 offline results, animating turns true after the
                        // third animated bind, and no offline row animates on later binds.
                        ++this.animatedCount;
                        Animation animation = AnimationUtils.loadAnimation(this.context, R.anim.slide_in_up_fast);
                        holder.itemView.startAnimation(animation);
                        animateIn(holder.itemView);
                        if (this.animatedCount == top.size()) {
                            this.animating = true;
                        }
                    }
                }

                // Results without hideFares animate once per holder. Holders are reused, so a new
                // result bound into a holder that has already animated does not slide in.
                if (!jurneyResult.hideFares && !resultViewHolder.animated) {
                    Animation animation = AnimationUtils.loadAnimation(this.context, R.anim.slide_in_up);
                    holder.itemView.startAnimation(animation);
                    animateIn(holder.itemView);
                    resultViewHolder.animated = Boolean.TRUE;
                }

                arrivalText.setVisibility(View.GONE);
            }
            resultViewHolder.root.setOnClickListener(new ResultClickListener(this, jurneyResult, position));
        } else if (holder instanceof ServiceViewHolder) {
            ServiceViewHolder serviceViewHolder = (ServiceViewHolder) holder;
            // Every entry that is not a RoutePlannerState is cast to RouteAlternative, so
            // disruption and multi-modal entries of any other type throw ClassCastException.
            RouteAlternative service = (RouteAlternative) item;
            if (service == null) {
                return;
            }

            // The duration field is used as a drawable resource id.
            serviceViewHolder.icon.setImageResource(service.duration);
            serviceViewHolder.title.setText(service.title);
            // Any title containing "bus", ignoring case, is replaced by the replacement bus
            // string.
            if (service.title.toLowerCase(Locale.UK).contains("bus")) {
                serviceViewHolder.title.setText(this.context.getString(R.string.replacement_bus));
            }

            // The container starts hidden and is shown only when the entry has json.
            serviceViewHolder.container.setVisibility(View.GONE);
            // A non-empty code becomes the subtitle, and unselected entries get a fixed title
            // resource. Entries without a code whose title mentions a bus get that title and a
            // loading subtitle.
            if (service.code != null) {

                if(service.code.equalsIgnoreCase("")){

                } else {

                    serviceViewHolder.subtitle.setText(service.code);
                    serviceViewHolder.subtitle.setVisibility(View.VISIBLE);
                }

                if (!service.selected) {
                    serviceViewHolder.title.setText(2131952477);

                }
            } else if (service.title.toLowerCase(Locale.UK).contains("bus")) {
                serviceViewHolder.title.setText(2131952477);
                serviceViewHolder.subtitle.setText(R.string.replacement_bus_loading);
            }

            String price = service.subtitle;
            // Only digits are kept for the price, so "2.50" becomes "250". subtitle must be
            // non-null.
            String clearCodes = price.replaceAll("[^0-9]", "");
            SpannableString text = new SpannableString(clearCodes + '\n' + serviceViewHolder.price.getResources().getString(R.string.units));
            text.setSpan(new RelativeSizeSpan(1.5F), 0, text.length() - this.context.getString(R.string.units).length(), 0);
            text.setSpan(new RelativeSizeSpan(0.6F), text.length() - this.context.getString(R.string.units).length(), text.length(), 0);
            serviceViewHolder.price.setText(text);

            // The same change summary wording as journey rows, chosen by transferable.
            LegFilter details = service.details;

            if(details != null){
                if (details.transferable) {
                    serviceViewHolder.action.setText(this.context.getString(R.string.journey_plan_changes_breaks, details.sortOrder.toString()));
                } else {
                    serviceViewHolder.action.setText(this.context.getString(R.string.journey_plan_changes, details.sortOrder.toString()));
                }
                serviceViewHolder.action.setVisibility(View.VISIBLE);
            }

            if (service.json != null) {

                serviceViewHolder.container.setVisibility(View.VISIBLE);

                // A "walk" mode, ignoring case, switches the row to walk-instead texts and hides
                // the action. Any other mode shows the probably-unavailable text with the code in
                // bold and makes the tag visible.
                if(service.json.optString("mode").equalsIgnoreCase("walk")) {
                    serviceViewHolder.tag.setText(R.string.button_grey_walk);
                    serviceViewHolder.subtitle.setText(R.string.rail_replacement_walk);
                    serviceViewHolder.action.setVisibility(View.GONE);
                    serviceViewHolder.title.setText(R.string.walk_or_cycle_instead);
                } else {
                    String code = service.code != null ? service.code : "";
                    SpannableString textrs = new SpannableString(this.context.getString(R.string.probably_unavailable, code) + ' ' + this.context.getString(R.string.spaces_copy3));
                    TextView toc = serviceViewHolder.subtitle;
                    // The bold span covers the last code-length characters of the formatted
                    // probably_unavailable string. For example, a 20-character string with code
                    // "XY" bolds 18 to 20. An empty code gives an empty span.
                    textrs.setSpan(new StyleSpan(Typeface.BOLD), this.context.getString(R.string.probably_unavailable, code).length() - code.length(), this.context.getString(R.string.probably_unavailable, code).length(), 0);
                    toc.setText(textrs);
                    serviceViewHolder.tag.setVisibility(View.VISIBLE);

                }
            }

            serviceViewHolder.itemView.setOnClickListener(new ClickDispatcher(1, this, service));
            // Service rows animate on every bind, unlike journey rows.
            Animation animation = AnimationUtils.loadAnimation(this.context, R.anim.slide_in_up);
            holder.itemView.startAnimation(animation);
            animateIn(holder.itemView);
        }

    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
        View view;
        FragmentActivity activity = this.context;
        // getItemViewType produces only 101 and 102; any other type returns null.
        if (viewType == 101) {
            view = LayoutInflater.from(activity).inflate(R.layout.adapter_journey_result2, group, false);            JourneyViewHolder journeyViewHolder = new JourneyViewHolder(view);
            return journeyViewHolder;
        } else if (viewType == 102) {
            view = LayoutInflater.from(activity).inflate(R.layout.adapter_service_result, group, false);
            ServiceViewHolder serviceViewHolder = new ServiceViewHolder(view);
            return serviceViewHolder;
        } else
            return null;
    }
}
