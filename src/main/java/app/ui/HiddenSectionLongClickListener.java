/*
 * Long-press handler for the about screen that counts presses in the fragment's clickCount. On the
 * press made while the count is 3, it turns on AppUtils logging, vibrates briefly, reveals a
 * hidden settings row and the divider of another row, and logs an analytics event.
 */
package app.ui;

import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.view.View;

import app.analytics.Analytics;
import uk.co.teldera.isubway.ui.HomeActivity;
import uk.co.teldera.isubway.ui.view.SettingsRow;
import uk.co.teldera.isubway.utils.AppUtils;

public final class HiddenSectionLongClickListener implements View.OnLongClickListener {
    public final AboutFragment fragment;
    public final SettingsRow hiddenRow;
    public final SettingsRow dividerRow;

    public HiddenSectionLongClickListener(AboutFragment aboutFragment, SettingsRow settingsRow, SettingsRow settingsRow2) {
        this.fragment = aboutFragment;
        this.hiddenRow = settingsRow;
        this.dividerRow = settingsRow2;
    }

    @Override // android.view.View.OnLongClickListener
    public final boolean onLongClick(View view) {
        AboutFragment aboutFragment = this.fragment;
        // The count goes up after this check on every press, so starting from 0 the fourth long
        // press triggers the reveal, and later presses do not trigger it again unless clickCount
        // is reset.
        if (aboutFragment.clickCount == 3) {
            AppUtils.loggingEnabled = true;
            if (aboutFragment.getActivity() != null) {
                Vibrator vibrator;
                // On API 31 and later the vibrator comes from VibratorManager; older versions use
                // the legacy vibrator service. The pulse is a 400 ms one-shot at amplitude 10 on
                // the 1–255 scale.
                if (Build.VERSION.SDK_INT >= 31) {
                    VibratorManager vibratorManager = (VibratorManager) ((HomeActivity) aboutFragment.getActivity()).getSystemService("vibrator_manager");
                    vibrator = vibratorManager.getDefaultVibrator();
                } else {
                    vibrator = (Vibrator) ((HomeActivity) aboutFragment.getActivity()).getSystemService("vibrator");
                }
                vibrator.vibrate(VibrationEffect.createOneShot(400L, 10));
            }
            // A visibility value of 0 is View.VISIBLE.
            this.hiddenRow.setVisibility(0);
            this.dividerRow.setDividerVisibility(0);
            Analytics.logEvent("AboutHiddenSectionShown");
        }
        aboutFragment.clickCount++;
        // Returning true consumes the long press, so no click follows it.
        return true;
    }
}
