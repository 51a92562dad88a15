/*
 * Counts down for ten seconds and then clears HomeActivity.interstitialSuppressed so interstitials
 * may show again; both modes behave the same.
 */
package app.ui;

import android.os.CountDownTimer;

import uk.co.teldera.isubway.ui.HomeActivity;
import uk.co.teldera.isubway.utils.AppUtils;

public final class HomeTimer extends CountDownTimer {
    public final HomeActivity activity;
    public final int mode;

    public HomeTimer(HomeActivity activity, int i) {
        // The countdown lasts 10000 ms with a tick every 1000 ms; onTick ignores the ticks, so
        // only onFinish has an effect.
        super(10000, 1000);
        this.mode = i;
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        switch (this.mode) {
            case 0:
                return;
            default:
                return;
        }
    }

    @Override
    public void onFinish() {
        HomeActivity homeActivity = this.activity;
        switch (this.mode) {
            case 0:
                AppUtils.logDebug("HomeActivity", "interstitial restriction lifted");
                // Runs once when the countdown ends; a timer cancelled earlier never reaches it.
                homeActivity.interstitialSuppressed = false;
                return;
            default:
                AppUtils.logDebug("HomeActivity", "interstitial restriction lifted");
                homeActivity.interstitialSuppressed = false;
                return;
        }
    }
}
