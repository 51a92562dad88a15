/*
 * Holds the views of one service row, found once when the holder is created. RouteResultsAdapter
 * sets their text and visibility directly when it binds an entry that is not a RoutePlannerState,
 * and attaches the tap handler to itemView.
 */
package app.route2;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import uk.co.teldera.isubway.R;

public final class ServiceViewHolder extends RecyclerView.ViewHolder {
    public final TextView action;
    public final LinearLayout container;
    public final ImageView icon;
    public final TextView price;
    public final TextView subtitle;
    public final TextView tag;
    public final TextView title;

    public ServiceViewHolder(View view) {
        super(view);
        CardView card = (CardView) view.findViewById(R.id.journey_segment_card);
        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.journey_segment_root);
        TextView title = (TextView) view.findViewById(R.id.journey_result_service_title);
        TextView subtitle = (TextView) view.findViewById(R.id.journey_result_station_text);
        ImageView imageView_icon = (ImageView) view.findViewById(R.id.journey_results_icon);
        TextView price = (TextView) view.findViewById(R.id.rail_replacement_fare_amount);
        LinearLayout container = (LinearLayout) view.findViewById(R.id.journey_result_time_layout);
        TextView tag = (TextView) view.findViewById(R.id.rail_replacement_passable);
        // action reads the break_text view, where the adapter writes the change summary for the
        // entry.
        TextView action = (TextView) view.findViewById(R.id.break_text);
        // The row layout's top-level view must be a RelativeLayout; any other root type makes this
        // cast throw ClassCastException.
        RelativeLayout rootLayout = (RelativeLayout) view;
        this.title = title;
        this.subtitle = subtitle;
        this.icon = imageView_icon;
        this.price = price;
        this.container = container;
        this.tag = tag;
        this.action = action;
    }
}
