package uk.co.teldera.isubway.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.percentlayout.widget.PercentRelativeLayout;

import app.view.PreDrawListener;

/**
 * Relative layout whose vertical translation is set as a fraction of its own height.
 * When the height is not known yet, a pre-draw listener is registered instead.
 */
public class SlidingRelativeLayout extends PercentRelativeLayout {

    public float yFraction = 0;
    public PreDrawListener preDrawListener = null;

    public SlidingRelativeLayout(Context context, AttributeSet attrs) {

        super(context, attrs);
    }

    public static void setYFractionStatic(
            SlidingRelativeLayout target,
            float value) {
        target.setYFraction(value);
    }

    private void setYFraction(float rawFraction) {
        // The fraction is stored even when it cannot be applied yet, so getYFraction always
        // returns the last requested value.
        this.yFraction = rawFraction;

        // Before layout the height is 0 and any translation would be 0. One pre-draw listener is
        // registered instead, and the null check stops repeated calls from adding more.
        if (getHeight() == 0) {
            if (preDrawListener == null) {
                preDrawListener = new PreDrawListener(this);
                getViewTreeObserver().addOnPreDrawListener(preDrawListener);
            }
        } else {
            // For example, height 800 and fraction 0.5 give a translation of 400 px. A fraction of
            // -1 shifts the layout up by its full height.
            float translationY = getHeight() * rawFraction;
            this.setTranslationY(translationY);
        }
    }

    public float getYFraction() {
        return this.yFraction;
    }
}
