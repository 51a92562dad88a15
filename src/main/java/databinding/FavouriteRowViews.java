package databinding;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import uk.co.teldera.isubway.ui.view.HorizontalRouteSchematicView;

/** The views of one favourite route row (layout row_favorite). */
public final class FavouriteRowViews {
    public final RelativeLayout layout;
    public final TextView titleText;
    public final LinearLayout editLayout;
    public final TextView durationText;
    public final LinearLayout resultLayout;
    public final TextView arrivalTimeText;
    public final ImageView statusIcon;
    public final LinearLayout liveLayout;
    public final TextView hintText;
    public final TextView departureTimeText;
    public final TextView subheadingText;
    public final ImageView emptyIcon;
    public final HorizontalRouteSchematicView schematicView;
    public final RelativeLayout timesLayout;

    public FavouriteRowViews(RelativeLayout layout, TextView titleText, LinearLayout editLayout, TextView durationText,
            LinearLayout resultLayout, TextView arrivalTimeText, ImageView statusIcon, LinearLayout liveLayout,
            TextView hintText, TextView departureTimeText, TextView subheadingText, ImageView emptyIcon,
            HorizontalRouteSchematicView schematicView, RelativeLayout timesLayout) {
        this.layout = layout;
        this.titleText = titleText;
        this.editLayout = editLayout;
        this.durationText = durationText;
        this.resultLayout = resultLayout;
        this.arrivalTimeText = arrivalTimeText;
        this.statusIcon = statusIcon;
        this.liveLayout = liveLayout;
        this.hintText = hintText;
        this.departureTimeText = departureTimeText;
        this.subheadingText = subheadingText;
        this.emptyIcon = emptyIcon;
        this.schematicView = schematicView;
        this.timesLayout = timesLayout;
    }
}
