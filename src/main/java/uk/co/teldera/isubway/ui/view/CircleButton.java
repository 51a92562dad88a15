/*
 * Draws a circular toggle button: a translucent ring whose radius grows with animationProgress, a
 * filled disc, optional centred text, and then the image drawn over them. Each press flips
 * selected, adds or removes itemId in the listener's selectedIds set, asks it to update, and
 * animates the ring outward; release animates it back. onSizeChanged works out the centre and
 * radii used by onDraw. setColor gives the fill and ring the same base colour, with the ring at
 * alpha 75 out of 255.
 */
package uk.co.teldera.isubway.ui.view;

import androidx.core.content.ContextCompat;

import app.ui.NotificationSettingsFragment;

import app.press.PressListener;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import androidx.annotation.Keep;
import androidx.appcompat.widget.AppCompatImageView;

import uk.co.teldera.isubway.utils.AppUtils;

public class CircleButton extends AppCompatImageView {

    public int color = Color.BLACK;

    public boolean selected = false;

    public PressListener pressListener;
    public String itemId;

    public final Paint fillPaint;
    public final Paint strokePaint;
    public final Paint textPaint;
    public final int pressedColor;
    /**
     * Ring thickness in pixels, converted from 4 dp; it is also the furthest the ring grows during
     * a press.
     */
    public final int strokeWidth;
    public int centerX, centerY, outerRadius, ringRadius;
    public String text;
    public final Rect textBounds = new Rect();
    /**
     * Extra ring radius in pixels, moved by pressAnimator between 0 and strokeWidth.
     */
    public float animationProgress;
    public final ObjectAnimator pressAnimator;

    public CircleButton(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        setFocusable(true);
        setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        setClickable(true);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(ContextCompat.getColor(context, 2131100659));

        pressedColor = ContextCompat.getColor(context, 2131099755);

        strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());

        int defaultColor = ContextCompat.getColor(context, 2131099754);
        setColor(defaultColor);
        strokePaint.setStrokeWidth(strokeWidth);

        int shortAnimationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);

        // The animator calls setAnimationProgress by its property name through reflection; the 0
        // to 0 range is a placeholder that setPressed replaces before every start.
        pressAnimator = ObjectAnimator.ofFloat(this, "animationProgress", 0, 0);
        pressAnimator.setDuration(shortAnimationDuration);
    }

    private void setColor(int color) {
        this.color = color;

        fillPaint.setColor(this.color);

        strokePaint.setColor(this.color);
        strokePaint.setAlpha(75);

        invalidate();
    }

    public float getAnimationProgress() {
        return animationProgress;
    }

    @Override
    public final void onDraw(Canvas canvas) {

        // Update color of fillPaint based on selected
        if (selected) {
            fillPaint.setColor(pressedColor);
        } else {
            fillPaint.setColor(color);
        }

        canvas.drawCircle(centerX, centerY, ringRadius + animationProgress, strokePaint);
        canvas.drawCircle(centerX, centerY, outerRadius - strokeWidth, fillPaint);

        if (text != null) {
            textPaint.getTextBounds(text, 0, text.length(), textBounds);
            // Half the text bounds shift x left and move the baseline down, centring the glyphs on
            // the view centre.
            canvas.drawText(text, centerX - textBounds.width() / 2, centerY + textBounds.height() / 2, textPaint);
        }

        // Drawn last so the image sits over the circles.
        super.onDraw(canvas);  // Call the superclass implementation last
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        centerX = w / 2;
        centerY = h / 2;
        // Example: a 100 by 80 view with strokeWidth 8 px gives outerRadius 40, fill radius 32 and
        // ringRadius 28; the 8 px ring stroke spans 24 to 32 at rest and reaches 40 at full
        // progress.
        outerRadius = Math.min(w, h) / 2;
        ringRadius = outerRadius - strokeWidth - strokeWidth / 2;
    }

    /**
     * Kept so code shrinking cannot remove the setter that pressAnimator finds only by name.
     */
    @Keep
    public void setAnimationProgress(float animationProgress) {
        this.animationProgress = animationProgress;
        invalidate();
    }

    /**
     * Takes a String, so it overloads rather than replaces View.setId(int).
     */
    public void setId(String itemId) {
        this.itemId = itemId;
    }

    public void setOnPressListener(PressListener pressListener) {
        this.pressListener = pressListener;
    }

    @Override
    public void setPressed(boolean pressed) {
        int strokeWidthMax = strokeWidth;
        ObjectAnimator pressAnimator = this.pressAnimator;

        super.setPressed(pressed);

        // may be called by the superclass constructor before the paints exist
        if (fillPaint != null) {
            fillPaint.setColor(pressed ? pressedColor : color);
        }

        if (pressed) {
            // Toggles, so each press alternates between selected and unselected.
            setSelected(!selected);

            if (pressListener != null) {
                // The cast requires the listener to be a NotificationSettingsFragment.
                NotificationSettingsFragment fragment = (NotificationSettingsFragment) pressListener;
                AppUtils.logInfo("NotificationCustomSettingsFragment", "onPressed " + itemId + ", " + selected);
                // Checking membership first means an id is never added twice and removal only
                // happens for an id already present.
                if (fragment.selectedIds.contains(itemId) && !selected) {
                    fragment.selectedIds.remove(itemId);
                    AppUtils.logInfo("NotificationCustomSettingsFragment", "onPressed remove");
                } else if (!fragment.selectedIds.contains(itemId) && selected) {
                    fragment.selectedIds.add(itemId);
                    AppUtils.logInfo("NotificationCustomSettingsFragment", "onPressed add");
                }
                fragment.updateSelection();
            }

            // Animate the press
            pressAnimator.setFloatValues(animationProgress, strokeWidthMax);
            pressAnimator.start();
        } else {
            // reverse if not pressed
            pressAnimator.setFloatValues(strokeWidthMax, 0);
            pressAnimator.start();

        }
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTextSize(float textSizeInDp) {
        // Converts density-independent units to pixels first, because Paint text size is in
        // pixels.
        textPaint.setTextSize(AppUtils.dpToPx(textSizeInDp));
    }

}
