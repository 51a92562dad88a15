package app.route2;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import uk.co.teldera.isubway.R;
import uk.co.teldera.isubway.ui.view.VerticalLineSegmentView;

/**
 * ViewHolder for stop entries in the journey view.
 * <p>
 * Holds references to the station name, vertical line segment view, and divider view.
 */
public final class LineEndViewHolder extends BaseRouteViewHolder {
    public final TextView stationText;
    public final VerticalLineSegmentView segmentView;
    public final View dot;

    /**
     * The dot field holds the view with the divider id. The item layout must contain all three
     * ids.
     */
    public LineEndViewHolder(@NonNull View itemView) {
        super(itemView);
        stationText = itemView.findViewById(R.id.item_journey_station_text);
        segmentView = itemView.findViewById(R.id.item_journey_station_segment);
        dot = itemView.findViewById(R.id.item_journey_station_divider);
    }
}
