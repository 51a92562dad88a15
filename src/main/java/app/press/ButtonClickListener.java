/*
 * Handles taps on a line status card, with behaviour chosen by an integer mode fixed at
 * construction. Mode 0 serves the retry button: it shows the progress bar, disables the button and
 * records the card's status id in StateStore. Any other mode toggles the card's details panel.
 * That toggle keeps StateStore's expanded id, the footer and the chevron icon in step with the
 * panel.
 */
package app.press;

import androidx.core.content.ContextCompat;
import android.view.View;

import app.state.StateStore;

import lineStatus.LineStatus;

import uk.co.teldera.isubway.R;

import java.util.Timer;

public final class ButtonClickListener implements View.OnClickListener {
    public final int mode;
    public final LineStatusView holder;
    public final LineStatus status;

    public ButtonClickListener(LineStatusView ref_holder, LineStatus ref_status, int type) {
        super();
        this.mode = type;
        this.holder = ref_holder;
        this.status = ref_status;
    }

    @Override
    public void onClick(View v) {
        // LineStatusView gives mode 0 to the retry button and mode 1 to the card root, so card
        // taps land in the default branch.
        switch (this.mode) {
            case 0:
                this.holder.progress.setVisibility(View.VISIBLE);
                this.holder.retryButton.setEnabled(false);
                StateStore.setExpandedId(status.id);
                break;
            default:
                // Collapsing path: the stored expanded id is reset to -1, and the break skips the
                // expand steps below.
                if (this.holder.detailsPanel.getVisibility() == View.VISIBLE) {
                    this.holder.footer.setVisibility(View.GONE);
                    Timer timer = this.holder.refreshTimer;
                    timer.purge();
                    timer.purge();
                    StateStore.setExpandedId(-1);
                    this.holder.detailsPanel.setVisibility(View.GONE);
                    this.holder.expandIcon.setImageDrawable(
                            ContextCompat.getDrawable(this.holder.getContext(),
                                    R.drawable.ic_chevron_right_24dp));
                    break;
                }

                // Reached whenever the panel is not VISIBLE, so a GONE or an INVISIBLE panel both
                // expand.
                this.holder.footer.setVisibility(View.VISIBLE);
                StateStore.setExpandedId(status.id);
                this.holder.expandIcon.setImageDrawable(
                        ContextCompat.getDrawable(this.holder.getContext(),
                                R.drawable.ic_expand_less_black_24dp));
                this.holder.detailsPanel.setVisibility(View.VISIBLE);
                break;
        }
    }
}
