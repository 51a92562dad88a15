/*
 * Caches the child views of an itinerary leg row at construction so binding code can reach them as
 * fields. Its title, subtitle, time and segment ids are the same ones ChangeTextViewHolder uses,
 * while the line drawing is looked up under its own leg id.
 */
package app.route2;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import uk.co.teldera.isubway.R;
import uk.co.teldera.isubway.ui.view.ChangeView;
import uk.co.teldera.isubway.ui.view.VerticalLineSegmentView;

/**
 * ViewHolder for journey leg entries within the itinerary.
 * <p>
 * Holds references to TextViews for route name and destination,
 * and the vertical line segment view.
 */

public final class LegViewHolder extends RecyclerView.ViewHolder {

    public final TextView titleText;
    public final TextView subtitleText;
    public final TextView timeText;
    public final VerticalLineSegmentView segmentView;
    public final ChangeView changeView;
    public final ImageView iconView;

    /**
     * Any id absent from the inflated layout leaves its field null, since findViewById returns
     * null rather than throwing.
     */
    public LegViewHolder(@NonNull View itemView) {
        super(itemView);
        titleText = itemView.findViewById(R.id.item_journey_station_text);
        subtitleText = itemView.findViewById(R.id.item_journey_station_instruction);
        timeText = itemView.findViewById(R.id.item_journey_time);
        segmentView = itemView.findViewById(R.id.item_journey_station_segment);
        changeView = itemView.findViewById(R.id.item_journey_leg_line);
        iconView = itemView.findViewById(R.id.item_journey_leg_icon);
    }
}
