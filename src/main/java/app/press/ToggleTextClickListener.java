/*
 * Flips ArrivalAdapter's expanded flag, sets a label on the LineStatusView to match and then asks
 * the adapter to refresh. Mode 0 writes to favouriteLabel; any other mode writes to
 * favouriteToggle.
 */
package app.press;

import android.view.View;

import app.departures.ui.ArrivalAdapter;

import uk.co.teldera.isubway.R;

public final class ToggleTextClickListener implements View.OnClickListener {
    public final int mode;
    public final LineStatusView holder;
    public final ArrivalAdapter favourite;

    public ToggleTextClickListener(LineStatusView ref_holder, ArrivalAdapter ref_favourite, int type) {
        super();
        this.mode = type;
        this.holder = ref_holder;
        this.favourite = ref_favourite;
    }

    @Override
    public void onClick(View v) {
        switch (this.mode) {
            case 0:
                // Expanded shows hide_favourites after collapsing, and collapsed shows show_all
                // after expanding, so the label names the next tap's action.
                if (this.favourite.expanded) {
                    this.favourite.expanded = Boolean.FALSE;
                    this.holder.favouriteLabel.setText(this.holder.getContext().getString(R.string.hide_favourites));
                } else {
                    this.favourite.expanded = Boolean.TRUE;
                    this.holder.favouriteLabel.setText(this.holder.getContext().getString(R.string.show_all));
                }

                // refreshItems is called after the flag is set, so it sees the new value.
                this.favourite.refreshItems();
                break;
            default:
                if (this.favourite.expanded) {
                    this.favourite.expanded = Boolean.FALSE;
                    // Same flip as mode 0, but the text goes to favouriteToggle instead of
                    // favouriteLabel.
                    this.holder.favouriteToggle.setText(this.holder.getContext().getString(R.string.hide_favourites));
                } else {
                    this.favourite.expanded = Boolean.TRUE;
                    this.holder.favouriteToggle.setText(this.holder.getContext().getString(R.string.show_all));
                }

                this.favourite.refreshItems();
                break;
        }
    }
}
