/*
 * Keeps a planned journey as a map overlay and turns its legs into styled step text.
 * JourneyOverlay extends OverlayDrawer with a list of route items and an index cursor;
 * getCurrentItem, getMarkerResId and getCurrentSegment all read the item at that index. attach
 * must run before those readers, because it creates the routeItems list that they dereference
 * without a null check. clearCurrentItem empties both lists and sets the index back to zero.
 * buildStepText is static and works only from a RoutePlannerState, so it can describe a step
 * without an overlay instance.
 */
package app.map.route;

import app.geometry.MapLayer;
import app.geometry.OverlayItem;
import app.route2.RouteLeg;
import app.route2.RoutePlannerState;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.format.DateFormat;
import android.text.style.StyleSpan;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import uk.co.teldera.isubway.model.datamanager.Line;
import uk.co.teldera.isubway.model.routeplanner.RouteResultLeg$JourneyPlannerResultLegMode;
import uk.co.teldera.isubway.ui.map.MapOverlayView;
import uk.co.teldera.isubway.utils.AppUtils;

public final class JourneyOverlay extends OverlayDrawer {
    /**
     * Created empty by attach; the getters read the entry at index.
     */
    public ArrayList routeItems;
    public ArrayList stops;
    /**
     * Cursor into routeItems, reset to zero by clearCurrentItem; getCurrentItem and
     * getCurrentSegment compare it with the list size, while getMarkerResId needs it already in
     * range.
     */
    public int index = 0;

    /**
     * Builds the styled text for step {@code i} of the route; {@code i} equal to the number
     * of legs describes the arrival.
     */
    public static SpannableString buildStepText(FragmentActivity context, int i, RoutePlannerState routePlannerState) {
        SpannableString placeName = SpannableString.valueOf("");
        SpannableString description = SpannableString.valueOf("");
        SpannableString notes = SpannableString.valueOf("");
        // size is the number of legs, so i == size selects the arrival step, which is read from
        // the last leg.
        int size = routePlannerState.stops.size();
        RouteResultLeg$JourneyPlannerResultLegMode walking = RouteResultLeg$JourneyPlannerResultLegMode.Walking;
        RouteResultLeg$JourneyPlannerResultLegMode car = RouteResultLeg$JourneyPlannerResultLegMode.Car;
        RouteResultLeg$JourneyPlannerResultLegMode bicycle = RouteResultLeg$JourneyPlannerResultLegMode.Bicycle;
        String formatTime;
        int textRes;
        if (i == size) {
            RouteLeg leg = (RouteLeg) routePlannerState.stops.get(i - 1);
            placeName = SpannableString.valueOf(leg.to.getName());
            description = SpannableString.valueOf("");
            // The time is passed through convertTime24To12 only when the device is not set to
            // 24-hour format.
            if (DateFormat.is24HourFormat(context)) {
                formatTime = AppUtils.formatTime(leg.arrival);
            } else {
                formatTime = AppUtils.convertTime24To12(AppUtils.formatTime(leg.arrival));
            }

            RouteResultLeg$JourneyPlannerResultLegMode arrivalMode = leg.mode;
            // Walking, car and bicycle arrivals use one text resource, and any other mode uses the
            // other.
            if (!(arrivalMode == walking || arrivalMode == car || arrivalMode == bicycle)) {
                textRes = 2131952113;
            } else {
                textRes = 2131952114;
            }
        } else {
            String departureTime;
            // The first step uses a different heading resource from later departure steps.
            if (i == 0) {
                textRes = 2131952116;
            } else {
                textRes = 2131952110;
            }

            RouteLeg leg = (RouteLeg) routePlannerState.stops.get(i);
            if (DateFormat.is24HourFormat(context)) {
                departureTime = AppUtils.formatTime(leg.departure);
            } else {
                departureTime = AppUtils.convertTime24To12(AppUtils.formatTime(leg.departure));
            }

            if (leg != null) {
                String lineName;
                // lineName is the label that is bolded in a transit description: fixed words for
                // walking and rail, otherwise the leg's line name, or a fallback when the line is
                // null.
                RouteResultLeg$JourneyPlannerResultLegMode legMode = leg.mode;
                if (legMode == walking) {
                    lineName = "Walking";
                } else if (legMode == RouteResultLeg$JourneyPlannerResultLegMode.Rail) {
                    lineName = "Train";
                } else {
                    Line line = leg.line;
                    if (line != null) {
                        lineName = line.name;
                    } else {
                        lineName = "Unknown Line";
                    }
                }

                boolean hasLeg = i < routePlannerState.stops.size();
                if (hasLeg) {
                    RouteResultLeg$JourneyPlannerResultLegMode travelMode = leg.mode;
                    // Walking, bicycle and car legs name only the stop they go to; every other
                    // mode names the line and a destination.
                    if (travelMode == walking) {
                        description = SpannableString.valueOf(context.getString(2131952120, leg.to.getName()));
                    } else if (travelMode == bicycle) {
                        description = SpannableString.valueOf(context.getString(2131952111, leg.to.getName()));
                    } else if (travelMode == car) {
                        description = SpannableString.valueOf(context.getString(2131952112, leg.to.getName()));
                    } else {
                        String destinationName = leg.destinationName;
                        // A non-empty destinationName is preferred; otherwise the leg's to stop is
                        // used, and if that is also null the description stays empty.
                        if (destinationName == null || destinationName.equals("")) {
                            if (leg.to != null) {
                                String text = context.getString(2131952117, lineName) + " " + context.getString(2131952118, leg.to.getName());
                                description = SpannableString.valueOf(text);
                                // The span is counted back from the end: it ends where the
                                // destination part starts and begins lineName.length() + 1
                                // characters earlier, so it covers that many characters before the
                                // destination part. For example, a 40-character text with an
                                // 8-character lineName and a 10-character destination part gives a
                                // span from 21 to 30.
                                description.setSpan(new StyleSpan(1), description.length() - lineName.length() - 1 - context.getString(2131952118, leg.to.getName()).length(), description.length() - context.getString(2131952118, leg.to.getName()).length(), 0);
                            }
                        } else {
                            String text = context.getString(2131952117, lineName) + " " + context.getString(2131952118, leg.destinationName);
                            description = SpannableString.valueOf(text);
                            description.setSpan(new StyleSpan(1), description.length() - lineName.length() - 1 - context.getString(2131952118, leg.destinationName).length(), description.length() - context.getString(2131952118, leg.destinationName).length(), 0);
                        }
                    }
                    // leg.time, when present, becomes a separate notes block after two line
                    // breaks.
                    if (leg.time != null) {
                        notes = SpannableString.valueOf("\n\n" + leg.time);
                    }
                }

                // If reading the origin name throws, the exception is only printed and placeName
                // stays empty.
                try {
                    placeName = SpannableString.valueOf(leg.from.getName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                formatTime = departureTime;
            } else {
                formatTime = departureTime;
            }
        }

        // An empty time gives an empty prefix, so no lone " - " is shown.
        SpannableString timePrefix = SpannableString.valueOf(formatTime + " - ");
        if (formatTime.equals("")) {
            timePrefix = SpannableString.valueOf("");
        }
        SpannableString stepText = SpannableString.valueOf(context.getString(textRes, new Object[]{placeName}));
        SpannableString spannableString = new SpannableString(timePrefix + " " + stepText + " ");
        // The span ends just before the trailing space and starts placeName.length() + 2
        // characters earlier. With a timePrefix of 8, a stepText of 20 and a placeName of 6, the
        // string is 30 characters long and the span runs from 21 to 29.
        spannableString.setSpan(new StyleSpan(1), (timePrefix.length() + stepText.length()) - placeName.length() - 1, spannableString.length() - 1, 0);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(spannableString);
        // The description and notes keep their own bold spans when they are appended.
        spannableStringBuilder.append(description);
        spannableStringBuilder.append(notes);
        return SpannableString.valueOf(spannableStringBuilder);
    }

    @Override
    public final void clearCurrentItem() {
        this.currentItem = null;
        ArrayList items = this.routeItems;
        if (items != null) {
            items.clear();
        }
        ArrayList stopList = this.stops;
        if (stopList != null) {
            stopList.clear();
        }
        this.index = 0;
    }

    @Override
    public final OverlayItem getCurrentItem() {
        // Returns null once index is at or past the end, which includes an empty list.
        if (this.routeItems.size() > this.index) {
            return (OverlayItem) this.routeItems.get(this.index);
        }
        return null;
    }

    @Override
    public final int getMarkerResId() {
        // kind -1 returns -1, kinds 2 and 3 each have their own resource, and every other kind
        // gets the same default resource.
        int type = ((RouteItem) this.routeItems.get(this.index)).kind;
        if (type != -1) {
            if (type != 2) {
                if (type != 3) {
                    return 2131100618;
                }
                return 2131100616;
            }
            return 2131100617;
        }
        return -1;
    }

    public final MapLayer getCurrentSegment() {
        if (this.routeItems.size() > this.index && this.index >= 0) {
            return ((RouteItem) this.routeItems.get(this.index)).path;
        }
        // When index is out of range, the method returns null unless the list is non-empty and
        // index is greater than its size. With size 3, index 3 gives null and index 4 gives the
        // last item's path; a negative index always gives null.
        if (this.routeItems.size() <= 0 || this.routeItems.size() >= this.index) {
            return null;
        }
        return ((RouteItem) routeItems.get(routeItems.size() - 1)).path;
    }

    /**
     * Installs a new empty routeItems list and drops the current item; stops is left unchanged.
     */
    public final void attach(MapOverlayView mapOverlayView) {
        this.overlayView = mapOverlayView;
        this.currentItem = null;
        this.routeItems = new ArrayList();
    }
}
