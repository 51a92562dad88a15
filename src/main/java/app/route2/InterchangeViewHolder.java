package app.route2;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import uk.co.teldera.isubway.R;
import uk.co.teldera.isubway.ui.view.ChangeView;
import uk.co.teldera.isubway.ui.view.VerticalLineSegmentView;

/**
 * ViewHolder for interchange rows in an itinerary or journey view.
 * <p>
 * Holds references to the UI components used to display interchange details,
 * such as the station name, instructions, change visualisation, and vertical route segments.
 */
public final class InterchangeViewHolder extends RecyclerView.ViewHolder {
    public final TextView titleText;
    public final TextView subtitleText;
    public final ChangeView changeView;
    public final VerticalLineSegmentView topSegment;
    public final VerticalLineSegmentView bottomSegment;

    /**
     * The top and bottom segments are separate views. This holder does not extend
     * BaseRouteViewHolder, so code checking for that base type will not match it.
     */
    public InterchangeViewHolder(@NonNull View itemView) {
        super(itemView);
        titleText = itemView.findViewById(R.id.item_journey_station_text);
        subtitleText = itemView.findViewById(R.id.item_journey_station_instruction);
        changeView = itemView.findViewById(R.id.item_journey_station_line);
        topSegment = itemView.findViewById(R.id.segment_top);
        bottomSegment = itemView.findViewById(R.id.segment_bottom);
    }
}
