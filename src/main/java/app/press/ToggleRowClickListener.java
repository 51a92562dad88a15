/*
 * Expands or collapses a LinearLayout and swaps the toggle icon to match, but only while that icon
 * view is enabled, so disabling the icon locks the section. setupFirstLast attaches mode 0 to line
 * rows and mode 1 to station rows, and both modes run the same steps.
 */
package app.press;

import androidx.core.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import uk.co.teldera.isubway.R;

public final class ToggleRowClickListener implements View.OnClickListener {
    public final int mode;
    public final LineStatusView holder;
    public final LinearLayout detailsLayout;
    public final ImageView toggleIcon;

    public ToggleRowClickListener(LineStatusView ref_holder, LinearLayout ref_detailsLayout, ImageView ref_toggleIcon, int type) {
        super();
        this.mode = type;
        this.holder = ref_holder;
        this.detailsLayout = ref_detailsLayout;
        this.toggleIcon = ref_toggleIcon;
    }

    @Override
    public void onClick(View v) {
        // Both cases flip between GONE and VISIBLE. A layout that is INVISIBLE matches neither
        // branch, so the tap does nothing.
        switch (this.mode) {
            case 0:
                // GONE with the icon enabled expands and shows the expand-less icon. A disabled
                // icon leaves the layout as it is.
                if (this.detailsLayout.getVisibility() == View.GONE && this.toggleIcon.isEnabled()) {
                    this.detailsLayout.setVisibility(View.VISIBLE);
                    this.toggleIcon.setImageDrawable(
                            ContextCompat.getDrawable(this.holder.getContext(),
                                    R.drawable.ic_expand_less_black_24dp));
                } else if (this.detailsLayout.getVisibility() == View.VISIBLE && this.toggleIcon.isEnabled()) {
                    // Collapsing uses GONE rather than INVISIBLE, so the section stops taking
                    // space and the next tap can match the expand branch again.
                    this.detailsLayout.setVisibility(View.GONE);
                    this.toggleIcon.setImageDrawable(
                            ContextCompat.getDrawable(this.holder.getContext(),
                                    R.drawable.ic_chevron_right_24dp));
                }
                break;
            default:
                // Same rule as mode 0: only GONE or VISIBLE layouts change, and only while the
                // icon is enabled.
                if (this.detailsLayout.getVisibility() == View.GONE && this.toggleIcon.isEnabled()) {
                    this.detailsLayout.setVisibility(View.VISIBLE);
                    this.toggleIcon.setImageDrawable(
                            ContextCompat.getDrawable(this.holder.getContext(),
                                    R.drawable.ic_expand_less_black_24dp));
                } else if (this.detailsLayout.getVisibility() == View.VISIBLE && this.toggleIcon.isEnabled()) {
                    this.detailsLayout.setVisibility(View.GONE);
                    this.toggleIcon.setImageDrawable(
                            ContextCompat.getDrawable(this.holder.getContext(),
                                    R.drawable.ic_chevron_right_24dp));
                }
                break;
        }
    }
}
