/*
 * Handles the line status screen's clicks with a kind fixed at construction. It hands the upsell
 * to HomeClickListener and the reload to the fragment. The period picker writes the chosen
 * TimePeriod into the view model, updates the bar's label and then refreshes, so the refresh sees
 * the new period.
 */
package app.ui;

import android.view.View;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.departures.ui.HomeClickListener;
import uk.co.teldera.isubway.R;
import uk.co.teldera.isubway.viewmodel.LineStatusViewModel;

/**
 * Clicks on the line status screen. Kind 0 (widget upsell button) opens the widgets page, kind 1
 * (period bar) lets the user pick the statuses shown: now, at the weekend or planned, and kind 2
 * (retry) loads the statuses again.
 */
public final class LineStatusClickListener implements View.OnClickListener {
    public final LineStatusFragment fragment;
    public final int kind;

    public LineStatusClickListener(LineStatusFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0:
                // Reuses HomeClickListener's kind 1 with this screen's adapter.
                new HomeClickListener(fragment.adapter, 1).onClick(view);
                break;
            case 1: {
                // The labels are in the order of TimePeriod.
                String[] labels = fragment.getResources().getStringArray(R.array.line_status_periods);
                // Each tap builds a fresh dialog from the current resources.
                new MaterialAlertDialogBuilder(fragment.requireContext())
                        .setTitle(R.string.line_status_period_title)
                        .setItems(labels, (dialog, which) -> {
                            // which is the tapped row's index and is used for both the enum and
                            // the label: tapping row 1 sets TimePeriod.values()[1] and shows
                            // labels[1].
                            fragment.viewModel.timePeriod.setValue(LineStatusViewModel.TimePeriod.values()[which]);
                            fragment.binding.periodText.setText(labels[which]);
                            fragment.refreshLines();
                        })
                        .show();
                break;
            }
            // Any kind above 1 reloads, not only 2.
            default:
                fragment.onRefresh();
                break;
        }
    }
}
