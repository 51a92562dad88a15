/*
 * One leg of a planned route, holding timing, line, stops, endpoints and travel mode in public
 * fields that other code fills in. describe turns these fields into display text for the current
 * locale. It chooses the wording first by whether the leg has a line, and then, for legs without
 * one, by travel mode. It returns the texts in an AppConfig holder through its text, primaryText
 * and secondaryText fields.
 */
package app.route2;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import app.config.AppConfig;
import app.ui.compat.ApiConfig;
import datasource.LineRepository;
import uk.co.teldera.isubway.R;
import uk.co.teldera.isubway.model.SearchableLocation;
import uk.co.teldera.isubway.model.datamanager.Line;
import uk.co.teldera.isubway.model.routeplanner.RouteResultLeg$JourneyPlannerResultLegMode;
import uk.co.teldera.isubway.utils.AppUtils;

public final class RouteLeg {
    public Date departure;

    public Date arrival;

    /**
     * Inserted as plain text into the wait message for Wait legs.
     */
    public int duration;

    public String instruction;

    public String extra;

    public Line line;

    public String stopName;

    public String destinationName;

    /**
     * Selects the line-based branch of describe. When this is true but line is null, describe
     * returns an empty text and sets neither primaryText nor secondaryText.
     */
    public boolean hasLine;

    public ApiConfig details;

    public RouteResultLeg$JourneyPlannerResultLegMode mode;

    public ArrayList stops;

    public SearchableLocation from;

    public SearchableLocation to;

    public String name;

    public String time;

    public String status;

    /** The carriage-exit advice shown for the stop this leg ends at. */
    public String explanation;

    public RouteLeg() {
    }

    /**
     * Builds the display texts for this leg. text is the accumulated sentence, while
     * primaryText and secondaryText hold the split form. Legs with a line never get a primaryText.
     */
    public final AppConfig describe(Context context) {
        StringBuilder legText = new StringBuilder();
        AppConfig extract = new AppConfig(2);
        RouteResultLeg$JourneyPlannerResultLegMode legMode = mode;

        // Outside Korean and Hindi locales, the text starts with the line name and
        // take_line_towards is formatted with an empty line slot and the destination. Korean and
        // Hindi start with the destination and put the line name inside take_line_towards instead.
        // For example, English with line "Circle" and destination "Aldgate" gives "Circle"
        // followed by take_line_towards("", "Aldgate").
        if (hasLine) {
            if (line != null) {
                if (!Locale.getDefault().getLanguage().equals("ko") &&
                        !Locale.getDefault().getLanguage().equals("hi"))
                    legText.append(line.name);
                else
                    legText.append(destinationName);


                // In this branch secondaryText is the raw destination name and is never
                // capitalised, unlike the branch without a line.
                extract.secondaryText = destinationName;

                String lineName = line.name;
                if (LineRepository.getInstance().isRestricted(line.code)) {
                    context.getString(2131952463);
                }

                // A null or empty destination adds nothing after the leading line or destination
                // name.
                if (destinationName != null && !destinationName.equals("")) {

                    if (!Locale.getDefault().getLanguage().equals("ko") &&
                            !Locale.getDefault().getLanguage().equals("hi"))
                        legText.append(context.getString(R.string.journey_plan_take_line_towards, "", destinationName));
                    else
                        legText.append(context.getString(R.string.journey_plan_take_line_towards, line.name, ""));

                }
            }
        } else {
            // Wait legs put the same wait message into text and primaryText. They skip the
            // trailing space and capitalisation at the end of the else branch, so secondaryText is
            // left unset.
            if (legMode == RouteResultLeg$JourneyPlannerResultLegMode.Wait) {
                legText.append(context.getString(R.string.journey_plan_wait_for_service, duration + ""));
                extract.primaryText = context.getString(R.string.journey_plan_wait_for_service, duration + "");
            } else {
                // The raw destination is the default secondaryText. Several modes below replace it
                // with a "towards" phrase, and all of them have it capitalised at the end.
                extract.secondaryText = destinationName;

                if (legMode == RouteResultLeg$JourneyPlannerResultLegMode.Bicycle) {

                    //Set the bicycle title
                    String a = context.getString(R.string.journey_plan_cycle);
                    legText.append(context.getString(R.string.journey_plan_cycle));
                } else if (legMode == RouteResultLeg$JourneyPlannerResultLegMode.Car) {

                    String a = context.getString(R.string.journey_plan_drive);
                    legText.append(context.getString(R.string.journey_plan_drive));

                } else if (legMode == RouteResultLeg$JourneyPlannerResultLegMode.Walking) {
                    // to must be non-null here, because getName is called on it unchecked. A named
                    // target gives a single formatted sentence; otherwise the leg gets a generic
                    // text plus a towards-destination secondaryText.
                    if (to.getName() != null && !to.getName().equals("")) {
                        legText.append(context.getString(2131952120, to.getName()));

                    } else {
                        String a = context.getString(2131952463);
                        legText.append(context.getString(2131952463));
                        extract.secondaryText = context.getString(R.string.journey_plan_towards, destinationName);

                    }


                } else if (legMode == RouteResultLeg$JourneyPlannerResultLegMode.Tram) {
                    // A tram leg uses the take-line-towards wording only when it has both a
                    // destination and a line. Otherwise it shows the generic take-tram text, and
                    // secondaryText stays the raw destination.
                    if (destinationName != null && !destinationName.equals("")) {
                        if (line != null) {


                            legText.append(context.getString(R.string.journey_plan_take_line_towards, line.name, destinationName));

                            String title = line.name;
                            extract.secondaryText = context.getString(R.string.journey_plan_towards, destinationName);


                        } else {
                            String a = context.getString(R.string.journey_plan_take_tram);
                            legText.append(context.getString(R.string.journey_plan_take_tram));
                        }
                    } else {
                        String a = context.getString(R.string.journey_plan_take_tram);
                        legText.append(context.getString(R.string.journey_plan_take_tram));
                    }

                } else if (legMode == RouteResultLeg$JourneyPlannerResultLegMode.Bus) {
                    // The bus-at-stop phrase fills the line-name slot of take_line_towards.
                    // destinationName is not checked for null or empty in this case.
                    String title = context.getString(R.string.bus_at, stopName);
                    legText.append(context.getString(R.string.journey_plan_take_line_towards, context.getString(R.string.bus_at, stopName), destinationName));

                    extract.secondaryText = context.getString(R.string.journey_plan_towards, destinationName);


                } else if (legMode == RouteResultLeg$JourneyPlannerResultLegMode.Rail) {

                    String a = context.getString(R.string.rail_replacement_bus);
                    legText.append(context.getString(R.string.rail_replacement_bus));

                } else {
                    // For other modes, text is added only when both a destination and a line
                    // exist. Without them the text ends up as just the trailing space.
                    if (destinationName != null && !destinationName.equals("")) {

                        if (line != null) {


                            legText.append(context.getString(R.string.journey_plan_take_line_towards, line.name, destinationName));

                            extract.secondaryText = context.getString(R.string.journey_plan_towards, destinationName);
                            String title = line.name;


                        }
                    }

                }

                // Every leg without a line, except Wait legs, ends with a space. Each such leg's
                // primaryText is the capitalised instruction, whatever its mode.
                legText.append(" ");
                extract.primaryText = AppUtils.capitalise(instruction);
                extract.secondaryText = AppUtils.capitalise((String) extract.secondaryText);
            }
        }
        extract.text = legText.toString();
        return extract;
    }
}
