/*
 * Caches the title, subtitle and icon views of one search-result row, so binding code can switch
 * them without repeated lookups. Each field is resolved once by id from the inflated row view.
 * SearchResultsAdapter2.bindRow then hides every icon and shows only those that fit the location.
 */
package uk.co.teldera.isubway.search;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import uk.co.teldera.isubway.R;

public final class LocationViewHolder extends RecyclerView.ViewHolder {
    public final ImageView carriageExitsIcon;
    public final ImageView currentLocationIcon;
    public final TextView titleText;
    public final ImageView workIcon;
    public final ImageView stepFreeIcon;
    public final TextView subtitleText;
    public final ImageView stationIcon;
    public final ImageView showHideButton;
    public final ImageView poiIcon;
    public final ImageView overgroundIcon;
    public final ImageView homeIcon;
    public final ImageView dlrIcon;
    public final ImageView elizabethIcon;
    public final ImageView liveLocationIcon;
    public final ImageView tramIcon;
    public final ImageView undergroundIcon;

    /**
     * The view must contain every id looked up here. findViewById returns null for a missing id,
     * and that field would stay null and fail later when bindRow sets its visibility.
     */
    public LocationViewHolder(View view) {
        super(view);
        this.titleText = (TextView) view.findViewById(R.id.titleText);
        this.subtitleText = (TextView) view.findViewById(R.id.subtitleText);
        LinearLayout iconsLayout = (LinearLayout) view.findViewById(R.id.iconsLayout);
        this.homeIcon = (ImageView) view.findViewById(R.id.homeIcon);
        this.workIcon = (ImageView) view.findViewById(R.id.workIcon);
        this.currentLocationIcon = (ImageView) view.findViewById(R.id.currentLocationIcon);
        this.liveLocationIcon = (ImageView) view.findViewById(R.id.liveLocationIcon);
        this.poiIcon = (ImageView) view.findViewById(R.id.poiIcon);
        this.stationIcon = (ImageView) view.findViewById(R.id.stationIcon);
        this.undergroundIcon = (ImageView) view.findViewById(R.id.undergroundIcon);
        this.overgroundIcon = (ImageView) view.findViewById(R.id.overgroundIcon);
        this.elizabethIcon = (ImageView) view.findViewById(R.id.elizabethIcon);
        this.dlrIcon = (ImageView) view.findViewById(R.id.dlrIcon);
        // showHideButton, carriageExitsIcon and stepFreeIcon are bound to ids whose names differ
        // from the fields; keep these pairs in step when the row layout changes.
        this.showHideButton = (ImageView) view.findViewById(R.id.fss_button);
        this.tramIcon = (ImageView) view.findViewById(R.id.tramIcon);
        this.carriageExitsIcon = (ImageView) view.findViewById(R.id.carriage_exits_button);
        this.stepFreeIcon = (ImageView) view.findViewById(R.id.fss_none_image_view);
        RelativeLayout mainTextLayout = (RelativeLayout) view.findViewById(R.id.mainTextLayout);
    }
}
