package app.route2;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import uk.co.teldera.isubway.R;
import uk.co.teldera.isubway.ui.view.VerticalLineSegmentView;

/**
 * ViewHolder for station entries in the itinerary view.
 * <p>
 * Holds references to the row, details layout, station name, line details layout,
 * vertical line segment view, and divider view.
 */
public final class StationViewHolder extends BaseRouteViewHolder {
    public final View rootRow;
    public final LinearLayout detailsLayout;
    public final TextView nameText;
    public final LinearLayout lineLayout;
    public final VerticalLineSegmentView segmentView;
    public final View dividerView;

    /**
     * Views are looked up once here. findViewById returns null for an id missing from the inflated
     * layout, so the item layout must contain all six ids.
     */
    public StationViewHolder(@NonNull View itemView) {
        super(itemView);
        rootRow = itemView.findViewById(R.id.item_journey_station);
        detailsLayout = itemView.findViewById(R.id.item_journey_station_details_layout);
        nameText = itemView.findViewById(R.id.item_journey_station_name);
        lineLayout = itemView.findViewById(R.id.item_journey_station_line_layout);
        segmentView = itemView.findViewById(R.id.item_journey_station_segment);
        dividerView = itemView.findViewById(R.id.item_journey_station_divider);
    }
}
