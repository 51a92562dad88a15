/*
 * Caches the child views of a journey detail row once, when the holder is built, so binding code
 * reads fields instead of searching the view tree each time; as a BaseRouteViewHolder it can be
 * handled together with the other rows of that type.
 */
package app.route2;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import uk.co.teldera.isubway.R;
import uk.co.teldera.isubway.ui.view.VerticalLineSegmentView;

/**
 * ViewHolder for journey detail rows.
 * <p>
 * Stores references to the title, subtitle, time and duration texts,
 * icon, vertical line segment, and divider view.
 */
public final class DetailViewHolder extends BaseRouteViewHolder {
    public final TextView titleText;
    public final TextView subtitleText;
    public final TextView timeText;
    public final TextView durationText;
    public final VerticalLineSegmentView segmentView;
    public final ImageView iconView;
    public final View dot;

    /**
     * findViewById returns null for any id missing from the inflated layout, so the item view must
     * come from a layout that has all these ids, or the matching fields stay null.
     */
    public DetailViewHolder(@NonNull View itemView) {
        super(itemView);
        titleText = itemView.findViewById(R.id.item_journey_detail_text);
        subtitleText = itemView.findViewById(R.id.item_journey_detail_info);
        timeText = itemView.findViewById(R.id.item_journey_detail_time);
        durationText = itemView.findViewById(R.id.item_journey_detail_duration);
        segmentView = itemView.findViewById(R.id.item_journey_station_segment);
        iconView = itemView.findViewById(R.id.item_journey_detail_icon);
        RelativeLayout flagLayout = itemView.findViewById(R.id.item_journey_detail_flag);
        dot = itemView.findViewById(R.id.item_journey_station_divider);
    }
}
