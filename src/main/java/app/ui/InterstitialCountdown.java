/*
 * Runs a four-second countdown with one-second ticks. It acts only when it finishes: it marks the
 * blended ad timer as inactive in the given text view, colours the view dark red and clears the
 * activity's interactionTimer reference.
 */
package app.ui;

import android.os.CountDownTimer;
import android.widget.TextView;

import uk.co.teldera.isubway.R;
import uk.co.teldera.isubway.ui.HomeActivity;

public final class InterstitialCountdown extends CountDownTimer {
    public final HomeActivity activity;
    public final TextView timerText;

    public InterstitialCountdown(HomeActivity activity, TextView timerText) {
        super(4000L, 1000L);
        this.activity = activity;
        this.timerText = timerText;
    }

    /**
     * Ticks are ignored, so the text changes only once, at the end.
     */
    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        TextView textView = this.timerText;

        textView.setText("Blended ad timer - not active");
        textView.setBackgroundColor(activity.getColor(R.color.color_darkred));
        activity.interactionTimer = null;
    }
}
