package app.route2;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import uk.co.teldera.isubway.R;
import uk.co.teldera.isubway.ui.view.ChangeView;
import uk.co.teldera.isubway.ui.view.VerticalLineSegmentView;

/**
 * ViewHolder for a text description of the change between journey legs.
 * <p>
 * Holds references to the change view, title, subtitle and time texts,
 * and vertical line segment view.
 */
public final class ChangeTextViewHolder extends RecyclerView.ViewHolder {
    public final ChangeView changeView;
    public final TextView titleText;
    public final TextView subtitleText;
    public final TextView timeText;
    public final VerticalLineSegmentView segmentView;

    /**
     * The item layout must contain all five ids. The change view is looked up under
     * item_journey_line_change.
     */
    public ChangeTextViewHolder(@NonNull View itemView) {
        super(itemView);
        changeView = itemView.findViewById(R.id.item_journey_line_change);
        titleText = itemView.findViewById(R.id.item_journey_station_text);
        subtitleText = itemView.findViewById(R.id.item_journey_station_instruction);
        timeText = itemView.findViewById(R.id.item_journey_time);
        segmentView = itemView.findViewById(R.id.item_journey_station_segment);
    }
}
