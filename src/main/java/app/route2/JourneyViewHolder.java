/*
 * Holds the views of one journey result row in the route results list. The views are found once,
 * when the holder is created, so binding can set text, visibility and animation without searching
 * the view tree again. RouteResultsAdapter reads these public fields directly while binding and
 * attaches its click listener to root.
 */
package app.route2;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import uk.co.teldera.isubway.R;
import uk.co.teldera.isubway.ui.view.HorizontalRouteSchematicView;

public final class JourneyViewHolder extends RecyclerView.ViewHolder {
    public final TextView arrivalText;

    public final HorizontalRouteSchematicView schematic;

    public final TextView departureText;

    public final TextView detailText;

    public final TextView durationText;

    public final ImageView modeIcon;

    public final TextView modeText;

    public final RelativeLayout root;

    public final TextView startTime;

    public final TextView endTime;

    /**
     * RouteResultsAdapter sets this to true after the first slide-in of an online result, so this
     * holder does not play that animation again when it is reused. It is a boxed Boolean that the
     * adapter negates, which unboxes it, so it must never be set to null.
     */
    public Boolean animated = Boolean.FALSE;

    public JourneyViewHolder(View view) {
        super(view);
        CardView card = (CardView) view.findViewById(R.id.journey_segment_card);
        TextView departureText = (TextView) view.findViewById(R.id.journey_result_departure_text);
        TextView arrivalText = (TextView) view.findViewById(R.id.journey_result_arrival_text);
        TextView durationText = (TextView) view.findViewById(R.id.journey_result_duration_text);
        HorizontalRouteSchematicView schematic = (HorizontalRouteSchematicView) view.findViewById(R.id.journey_result_route_schematic);
        TextView modeText = (TextView) view.findViewById(R.id.journey_result_mode_text);
        ImageView modeIcon = (ImageView) view.findViewById(R.id.journey_result_mode_icon);
        TextView startTime = (TextView) view.findViewById(R.id.journey_result_start_time_text);
        TextView endTime = (TextView) view.findViewById(R.id.journey_result_end_time_text);
        // The change summary lives in the view with id break_text; the service row layout uses the
        // same id for its action text.
        TextView detailText = (TextView) view.findViewById(R.id.break_text);
        // The row layout's top-level view must be a RelativeLayout; any other root type makes this
        // cast throw ClassCastException.
        RelativeLayout root = (RelativeLayout) view;
        this.departureText = departureText;
        this.arrivalText = arrivalText;
        this.durationText = durationText;
        this.schematic = schematic;
        this.modeText = modeText;
        this.modeIcon = modeIcon;
        this.startTime = startTime;
        this.endTime = endTime;
        this.detailText = detailText;
        this.root = root;
    }
}
