/*
 * Binds a journey's RouteSegment list to RecyclerView rows. getItemViewType returns each segment's
 * type value, onCreateViewHolder maps it back to a RouteSegment$Type and inflates a matching
 * holder, and onBindViewHolder branches on the holder's class. Most branches attach a
 * SegmentLayoutListener to the row's vertical line view, and some attach a ChangeLayoutListener,
 * so drawing follows layout. The shared RoutePlannerState supplies the hideFares and accessibility
 * flags. The carriage-exit branch keeps exitsLineId and exitsDirection across binds and writes
 * exit explanations into the state reached through routeController.
 */
package app.route2;

import app.exits.CarriageExit;
import app.exits.LineList;
import app.config.AppConfig;
import datasource.LineRepository;
import app.pellavan.CarriageExitManager;
import app.ui.RouteSegmentView;
import app.ui.SegmentCallback;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.format.DateFormat;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.util.ArrayList;

import uk.co.teldera.isubway.R;
import uk.co.teldera.isubway.model.datamanager.SubwayDataManager;
import uk.co.teldera.isubway.model.datamanager.Line;
import uk.co.teldera.isubway.model.routeplanner.RouteSegment$Type;
import uk.co.teldera.isubway.ui.view.ChangeView;
import uk.co.teldera.isubway.ui.view.VerticalLineSegmentView;
import uk.co.teldera.isubway.utils.AppUtils;

/**
 * RouteSegmentAdapter is a RecyclerView adapter for displaying route segments.
 */
public final class RouteSegmentAdapter extends RecyclerView.Adapter {

    public final SubwayDataManager dataManager;
    public final Context context;
    /**
     * The adapter's own list: the constructor copies the given segments in, so adding to or
     * removing from the caller's list later does not change the rows.
     */
    public ArrayList segments = new ArrayList();
    /**
     * Shared with the caller and read on every bind for hideFares and accessibility.
     */
    public final RoutePlannerState state;
    /**
     * Together with exitsDirection, this records the count and label of the first carriage-exits
     * segment that matches during a bind. The values -1 and "" mean that no segment has matched
     * yet. The pair is not reset anywhere in this class, so it holds across rebinds.
     */
    public int exitsLineId = -1;
    public String exitsDirection = "";
    public SegmentCallback mapController;
    /**
     * Read in the carriage-exit branch to reach the view model's selected RoutePlannerState, so it
     * must be set before a row with an exit list is bound.
     */
    public SegmentCallback routeController;

    public RouteSegmentAdapter(Context context, SubwayDataManager dataManager, RoutePlannerState state, ArrayList segments) {
        this.context = context;
        this.dataManager = dataManager;
        this.segments.addAll(segments);
        this.state = state;
    }

    /** The screen link that the carriage-exit row's click (ClickHandler 0) uses. */
    public SegmentCallback getCallback() {
        return routeController;
    }

    /**
     * Adds a new SegmentLayoutListener to the view on each call. The listener carries the line
     * index and the segment, so the line is set up whenever the view is laid out.
     */
    public static void addLayoutListener(int startIndex, RouteSegment currentSegment, VerticalLineSegmentView segmentView) {
        segmentView.addOnLayoutChangeListener(new SegmentLayoutListener(startIndex, currentSegment, segmentView));
    }

    @Override
    public final int getItemCount() {
        return this.segments.size();
    }

    @Override
    public final int getItemViewType(int position) {
        // The view type is the segment type's int value, which onCreateViewHolder turns back into
        // a type with fromValue, so each segment type gets its own pool of recycled holders.
        return ((RouteSegment) this.segments.get(position)).type.getValue();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Leaves the holder untouched when position is past the end or the slot holds null.
        if (segments.size() <= position) return;
        final RouteSegment currentSegment = (RouteSegment) segments.get(position);
        if (currentSegment == null) return;
        AppUtils.logDebug("s", "onBindViewHolder pos = " + position);

        // START rows. Here and below, visibility 0 is View.VISIBLE and 8 is View.GONE.
        if (holder instanceof ChangeTextViewHolder) {
            ChangeTextViewHolder titleHolder2 = (ChangeTextViewHolder) holder;
            AppUtils.logDebug("s", "onBindViewHolder [start]");

            addLayoutListener(currentSegment.startIndex, currentSegment, titleHolder2.segmentView);
            // Both listeners use the segment's own startIndex. Passing false separates this case
            // from the interchange branch, which passes true.
            titleHolder2.changeView.addOnLayoutChangeListener(new ChangeLayoutListener(titleHolder2.changeView, currentSegment, currentSegment.startIndex, false));

            // endName goes into the time text only when it is non-empty. Otherwise the time text
            // keeps whatever the layout or an earlier bind left.
            if (currentSegment.endName != null && currentSegment.endName.length() > 0) {
                String tempEndName = currentSegment.endName;
                titleHolder2.timeText.setText(tempEndName);
                titleHolder2.timeText.setVisibility(0);
            }
            if (state.hideFares) {
                titleHolder2.subtitleText.setVisibility(8);
            }
            // The subtitle is an upper-cased label, a line break and then startName. startName is
            // shown as it is when the device uses 24-hour time, and otherwise is passed through
            // AppUtils.convertTime24To12.
            if (DateFormat.is24HourFormat(context)) {
                titleHolder2.subtitleText.setText(context.getString(2131952554).toUpperCase() + "\n" + currentSegment.startName);
            } else {
                titleHolder2.subtitleText.setText(context.getString(2131952554).toUpperCase() + "\n" + AppUtils.convertTime24To12(currentSegment.startName));
            }
            if (currentSegment.info != null) {
                titleHolder2.titleText.setText((String) currentSegment.info.text);
            }
        } else if (holder instanceof DetailViewHolder) {
            // Serves LINE and WALK rows, plus any type that onCreateViewHolder has no specific
            // layout for.
            DetailViewHolder lineHolder = (DetailViewHolder) holder;
            AppUtils.logDebug("s", "onBindViewHolder [line]");

            // WALK rows get a fixed icon and title. Other rows look up a Line by startIndex, and
            // keep their previous icon when no line is found.
            if (currentSegment.type == RouteSegment$Type.WALK) {
                lineHolder.iconView.setImageBitmap(AppUtils.drawableToBitmap(context, 2131231442));
                lineHolder.titleText.setText(2131952463);
            } else {
                Line line = LineRepository.getDataManager().getLine(currentSegment.startIndex);
                if (line != null) {
                    lineHolder.iconView.setImageBitmap(AppUtils.getLineBitmap(context, line));
                }
                // code is opened as an asset path. An IOException is printed and binding
                // continues.
                if (currentSegment.code != null) {
                    try {
                        Bitmap svg = BitmapFactory.decodeStream(context.getAssets().open(currentSegment.code));
                        svg.setDensity(240);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (state.hideFares) {
                lineHolder.dot.setVisibility(8);
            }

            // The subtitle is hidden for every row in this branch.
            lineHolder.subtitleText.setVisibility(8);

            // info.text becomes the title and info.value the duration, and both are cast to
            // String. The time text is cleared and hidden.
            if (currentSegment.info != null) {
                lineHolder.titleText.setText((String) currentSegment.info.text);
                String duration = (String) currentSegment.info.value;
                lineHolder.timeText.setText("");
                lineHolder.timeText.setVisibility(8);
                lineHolder.durationText.setText(duration);
            }

            lineHolder.segmentView.setVisibility(8);
            // The row at position 0 gets no line listener, so its line view is only hidden and
            // shown again.
            if (position > 0) {
                addLayoutListener(currentSegment.startIndex, currentSegment, lineHolder.segmentView);
            }
            lineHolder.segmentView.setVisibility(0);
        } else if (holder instanceof StationViewHolder) {
            // CARRIAGE_EXITS rows. The release-carriages row starts hidden and is shown only when
            // the matching search below selects this segment.
            StationViewHolder lineEndHolder = (StationViewHolder) holder;

            lineEndHolder.rootRow.setVisibility(8);

            // All exit content is skipped when isLastLine reports true for startIndex. The divider
            // and line view are still set up below.
            if (!LineRepository.getDataManager().isLastLine(currentSegment.startIndex)) {

                ViewGroup details = lineEndHolder.lineLayout;
                // Emptied first so that a recycled holder does not show an old RouteSegmentView.
                details.removeAllViews();
                boolean enabled = uk.co.teldera.isubway.utils.AppConfig.enabled;
                boolean hasPremiumAccess = AppUtils.hasPremiumAccess();
                RouteSegmentView ceView = null;
                // set once the matching carriage exits segment has been handled
                boolean exitsHandled = false;
                // The search runs only for users without premium access or with an active
                // subscription.
                if ((!hasPremiumAccess || AppUtils.hasActiveSubscription()) && details.getChildCount() == 0) {
                    // Walks the segments from the first. A segment with the same startIndex and
                    // info equal to this one's non-null info handles the row. Before a match is
                    // found, any CARRIAGE_EXITS segment whose startIndex the route data manager
                    // does not report as a last line ends the walk unhandled. Example: with exits
                    // rows A then B on different lines, binding B stops at A unless A's line is a
                    // last line.
                    for (Object item : segments) {
                        RouteSegment c = (RouteSegment) item;
                        if (currentSegment.type == RouteSegment$Type.CARRIAGE_EXITS && currentSegment.startIndex == c.startIndex && currentSegment.info != null && currentSegment.info.equals(c.info)) {
                            // The first match records this segment's count and label as the chosen
                            // pair.
                            if (exitsLineId == -1) {
                                exitsLineId = currentSegment.count;
                                exitsDirection = currentSegment.label;
                            }

                            // Only the recorded pair shows the release-carriages row. For example,
                            // if count 3 with label "north" was stored, a later row with count 5
                            // stays hidden.
                            if (exitsLineId == currentSegment.count && exitsDirection.equals(currentSegment.label)) {
                                lineEndHolder.rootRow.setVisibility(0);
                                lineEndHolder.nameText.setVisibility(8);
                                TextView titleTextView = lineEndHolder.rootRow.findViewById(R.id.releaseCarriages);

                                String exitStatus = context.getString(2131951787) + " " + context.getString(2131952412);
                                SpannableString exitInfo = SpannableString.valueOf(new SpannableString(context.getString(2131951847, context.getString(2131951849))) + " ");
                                SpannableString exitStatusInfo = new SpannableString(context.getString(2131951848, exitStatus));
                                // Each span bolds the end of the text, counting back over the
                                // argument's length plus one. For example, a 4-character argument
                                // in a 9-character text (including the added trailing space) is
                                // bolded from 4 to 9. This relies on each formatted argument
                                // sitting at the end of its resource string.
                                exitInfo.setSpan(new StyleSpan(Typeface.BOLD), exitInfo.length() - context.getString(2131951849).length() - 1, exitInfo.length(), 0);
                                exitStatusInfo.setSpan(new StyleSpan(Typeface.BOLD), exitStatusInfo.length() - context.getString(2131951787).length() - 1 - context.getString(2131952412).length(), exitStatusInfo.length(), 0);
                                SpannableStringBuilder finalText = new SpannableStringBuilder(exitInfo);
                                finalText.append(exitStatusInfo);
                                titleTextView.setText(SpannableString.valueOf(finalText));
                                lineEndHolder.detailsLayout.setVisibility(0);
                                lineEndHolder.rootRow.setOnClickListener(new ClickHandler(this, 0));

                            } else {
                                lineEndHolder.rootRow.setVisibility(8);
                                lineEndHolder.nameText.setVisibility(8);

                            }
                            // Stops the walk and keeps the fallback explanation below from
                            // running.
                            exitsHandled = true;
                            break;
                        } else if (c.type == RouteSegment$Type.CARRIAGE_EXITS &&
                                !LineRepository.getRouteDataManager().isLastLine(c.startIndex)) {
                            break;
                        }
                    }
                }
                // Fallback for a row the search did not handle whose segment has an origin exit
                // list: builds a RouteSegmentView that explains which carriages to use.
                if (!exitsHandled && currentSegment.origin != null && details.getChildCount() == 0) {
                    lineEndHolder.rootRow.setVisibility(8);
                    lineEndHolder.nameText.setVisibility(8);
                    // No view is built when AppConfig has no exit manager.
                    if ((CarriageExitManager) AppConfig.getInstance().exitManager != null) {
                        CarriageExitManager carriageExitManager = (CarriageExitManager) AppConfig.getInstance().exitManager;
                        LineList origin = currentSegment.origin;
                        if (origin.lines.size() > 0) {
                            ArrayList exitList = origin.lines;
                            CarriageExit firstExit = (CarriageExit) exitList.get(0);
                            String explanation;
                            // Kind 0 and the other kinds use separate sets of strings. In both,
                            // one exit names its carriage, two exits name the first and last
                            // carriages, and three or more use a fixed text. For example, exits at
                            // carriages 2 and 5 give the two-argument text filled with
                            // formatCarriage(2) and formatCarriage(5).
                            if (firstExit.kind == 0) {
                                if (exitList.size() == 1) {
                                    explanation = String.format(context.getResources().getString(2131951962), carriageExitManager.formatCarriage(firstExit.carriage));
                                } else if (exitList.size() == 2) {
                                    explanation = String.format(context.getResources().getString(2131951961), carriageExitManager.formatCarriage(firstExit.carriage),
                                            carriageExitManager.formatCarriage(((CarriageExit) exitList.get(exitList.size() - 1)).carriage));
                                } else {
                                    explanation = context.getResources().getString(2131951960);
                                }
                            } else {
                                dataManager.getStation(firstExit.stationId);
                                if (exitList.size() == 1) {
                                    explanation = String.format(context.getResources().getString(2131951965), carriageExitManager.formatCarriage(firstExit.carriage));
                                } else if (exitList.size() == 2) {
                                    explanation = String.format(context.getResources().getString(2131951964), carriageExitManager.formatCarriage(firstExit.carriage),
                                            carriageExitManager.formatCarriage(((CarriageExit) exitList.get(exitList.size() - 1)).carriage));
                                } else {
                                    explanation = context.getResources().getString(2131951963);
                                }
                            }
                            // The view's carriage count comes from the first exit.
                            ceView = new RouteSegmentView(context, dataManager, firstExit.carriageCount, origin);
                            ceView.setCarriageSpacing(4);
                            ceView.setExplanation(explanation);
                        }
                        if (ceView != null) {
                            lineEndHolder.nameText.setVisibility(View.VISIBLE);
                            String fromStation = ceView.getExplanation();
                            ((RouteLeg) ((RoutePlannerState) routeController.host.viewModel.selectedLocation.getValue()).stops.get(currentSegment.endIndex - 1)).explanation = fromStation;
                            lineEndHolder.nameText.setText(fromStation);
                        }
                    }
                    // rootRow is always hidden on this path, whatever happened above.
                    lineEndHolder.rootRow.setVisibility(View.GONE);
                }
                // A built view is added to the emptied details layout, and the details layout and
                // name text are shown.
                if (ceView != null) {
                    lineEndHolder.detailsLayout.setVisibility(View.VISIBLE);
                    lineEndHolder.nameText.setVisibility(View.VISIBLE);
                    details.addView(ceView);
                }
            }

            if (state.hideFares) {
                lineEndHolder.dividerView.setVisibility(8);
            }
            int lineId = currentSegment.startIndex;
            VerticalLineSegmentView segmentView = lineEndHolder.segmentView;
            // The size is read now, and is 0 before the view's first layout. The layout listener
            // added afterwards gets later size changes.
            int viewHeight = segmentView.getHeight();
            int viewWidth = segmentView.getWidth();
            AppUtils.logDebug("VerticalLineSegmentView", "setRouteSegment");
            segmentView.routeSegment = currentSegment;
            segmentView.lineId = lineId;
            segmentView.segmentHeight = viewHeight;
            segmentView.segmentWidth = viewWidth;
            segmentView.redraw();
            addLayoutListener(currentSegment.startIndex, currentSegment, segmentView);
            segmentView.setVisibility(0);

        } else if (holder instanceof LineEndViewHolder) {
            // INTERMEDIATE rows: the station name comes from info.text.
            LineEndViewHolder intermediateHolder = (LineEndViewHolder) holder;
            AppUtils.logDebug("s", "onBindViewHolder [intermediate]");

            if (currentSegment.info != null) {
                intermediateHolder.stationText.setText((String) currentSegment.info.text);
            }

            intermediateHolder.segmentView.setVisibility(8);
            addLayoutListener(currentSegment.startIndex, currentSegment, intermediateHolder.segmentView);

            if (state.hideFares) {
                intermediateHolder.dot.setVisibility(8);
            }
            intermediateHolder.segmentView.setVisibility(0);

        } else if (holder instanceof SimpleStopViewHolder) {
            // SHOW_HIDE_BUTTON rows.
            final SimpleStopViewHolder showHideHolder = (SimpleStopViewHolder) holder;
            AppUtils.logDebug("s", "onBindViewHolder [showHide]");

            // Reads the following segment, so a show/hide row must not be the last one.
            RouteSegment nextSegment = (RouteSegment) segments.get(position + 1);

            // Both texts pick their plural by points.size(), but only the non-INTERMEDIATE one
            // inserts that count with String.format. For example, with 3 points and a STOP next,
            // the second plural is used with 3 filled in.
            if (nextSegment.type == RouteSegment$Type.INTERMEDIATE) {
                showHideHolder.stationText.setText(showHideHolder.stationText.getContext().getResources().getQuantityText(2131820547, currentSegment.points.size()));
            } else {
                String showStationsTxts = String.valueOf(showHideHolder.stationText.getContext().getResources().getQuantityText(2131820548, currentSegment.points.size()));
                showHideHolder.stationText.setText(String.format(showStationsTxts, currentSegment.points.size()));
            }
            // Clicks run ClickDispatcher kind 0 with this adapter and segment.
            showHideHolder.stationText.setOnClickListener(new ClickDispatcher(0, this, currentSegment));

            if (state.hideFares) {
                showHideHolder.dot.setVisibility(8);
            }
            // When accessibility equals "accessible" in any case, the dot and the text are both
            // hidden, so the toggle cannot be reached.
            if (state.accessibility != null && state.accessibility.equalsIgnoreCase("accessible")) {
                showHideHolder.dot.setVisibility(8);
                showHideHolder.stationText.setVisibility(8);
            }

            showHideHolder.segmentView.setVisibility(8);
            addLayoutListener(currentSegment.startIndex, currentSegment, showHideHolder.segmentView);
            showHideHolder.segmentView.setVisibility(0);

        } else if (holder instanceof InterchangeViewHolder) {
            // CHANGE rows.
            InterchangeViewHolder changeHolder = (InterchangeViewHolder) holder;
            AppUtils.logDebug("s", "onBindViewHolder [change]");

            if (state.hideFares) {
                changeHolder.subtitleText.setVisibility(8);
            }

            // Reads rows two before and one after, so a change row needs position >= 2 and a
            // following row. For example, at position 5 the top line draws row 3 with row 4's
            // index, while the bottom line and the change view use row 6.
            RouteSegment titleSegment = (RouteSegment) segments.get(position - 2);
            addLayoutListener(((RouteSegment) segments.get(position - 1)).startIndex, titleSegment, changeHolder.topSegment);

            RouteSegment lineSegment = (RouteSegment) segments.get(position + 1);
            addLayoutListener(((RouteSegment) segments.get(position + 1)).startIndex, lineSegment, changeHolder.bottomSegment);

            RouteSegment changeSegment = (RouteSegment) segments.get(position + 1);
            int changeLineId = ((RouteSegment) segments.get(position + 1)).startIndex;
            // true marks the interchange case. The START and STOP branches pass false.
            changeHolder.changeView.addOnLayoutChangeListener(new ChangeLayoutListener(changeHolder.changeView, changeSegment, changeLineId, true));

            if (DateFormat.is24HourFormat(context)) {
                changeHolder.subtitleText.setText(context.getString(2131951853).toUpperCase() + "\n" + currentSegment.startName);
            } else {
                changeHolder.subtitleText.setText(context.getString(2131951853).toUpperCase() + "\n" + AppUtils.convertTime24To12(currentSegment.startName));
            }
            if (currentSegment.info != null) {
                changeHolder.titleText.setText((String) currentSegment.info.text);
            }

        } else if (holder instanceof LegViewHolder) {
            // STOP rows.
            final LegViewHolder stopHolder = (LegViewHolder) holder;
            AppUtils.logDebug("s", "onBindViewHolder [stop]");

            // The icon is shown only when text is set and destination has at least one line. When
            // text is null, the icon's visibility is left as it was.
            if (currentSegment.text != null) {
                if (currentSegment.destination != null && currentSegment.destination.lines.size() > 0) {
                    stopHolder.iconView.setVisibility(0);
                } else {
                    stopHolder.iconView.setVisibility(8);
                }
            }
            addLayoutListener(currentSegment.startIndex, currentSegment, stopHolder.segmentView);

            if (!(currentSegment.endName == null || currentSegment.endName.isEmpty())) {
                String tempEndName = currentSegment.endName;
                stopHolder.timeText.setText(tempEndName);
                stopHolder.timeText.setVisibility(0);
            }
            if (state.hideFares) {
                stopHolder.subtitleText.setVisibility(8);
            }
            if (DateFormat.is24HourFormat(context)) {
                stopHolder.subtitleText.setText(context.getString(2131952002).toUpperCase() + "\n" + currentSegment.startName);
            } else {
                stopHolder.subtitleText.setText(context.getString(2131952002).toUpperCase() + "\n" + AppUtils.convertTime24To12(currentSegment.startName));
            }
            // The change view uses the segment's own startIndex with false, as the START branch
            // does.
            stopHolder.changeView.addOnLayoutChangeListener(new ChangeLayoutListener(stopHolder.changeView, currentSegment, currentSegment.startIndex, false));

            if (currentSegment.info != null) {
                stopHolder.titleText.setText((String) currentSegment.info.text);
            }

        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
        // Rows are inflated with attachToRoot false because RecyclerView attaches them itself.
        // Types are checked with ==, so a null or unlisted type from fromValue falls through to
        // the detail layout and DetailViewHolder, the same as LINE and WALK.
        AppUtils.logDebug("s", "onCreateViewHolder type = " + viewType);
        RouteSegment$Type type = RouteSegment$Type.fromValue(viewType);
        if (type == RouteSegment$Type.START) {
            View view = LayoutInflater.from(group.getContext()).inflate(2131558681, group, false);
            return new ChangeTextViewHolder(view);
        }
        if (type != RouteSegment$Type.LINE && type != RouteSegment$Type.WALK) {
            if (type == RouteSegment$Type.CHANGE) {
                View view = LayoutInflater.from(group.getContext()).inflate(2131558676, group, false);
                return new InterchangeViewHolder(view);
            }
            if (type == RouteSegment$Type.STOP) {
                View view = LayoutInflater.from(group.getContext()).inflate(2131558677, group, false);
                return new LegViewHolder(view);
            }
            if (type == RouteSegment$Type.INTERMEDIATE) {
                View view = LayoutInflater.from(group.getContext()).inflate(2131558679, group, false);
                return new LineEndViewHolder(view);
            }
            if (type == RouteSegment$Type.SHOW_HIDE_BUTTON) {
                View view = LayoutInflater.from(group.getContext()).inflate(2131558678, group, false);
                return new SimpleStopViewHolder(view);
            }
            if (type == RouteSegment$Type.CARRIAGE_EXITS) {
                View view = LayoutInflater.from(group.getContext()).inflate(2131558675, group, false);
                return new StationViewHolder(view);
            }
            View view = LayoutInflater.from(group.getContext()).inflate(2131558680, group, false);
            return new DetailViewHolder(view);
        }
        View view = LayoutInflater.from(group.getContext()).inflate(2131558680, group, false);
        return new DetailViewHolder(view);
    }
}
