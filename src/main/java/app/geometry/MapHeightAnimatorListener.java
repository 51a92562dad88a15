/*
 * Per-frame listener that writes each animated value into the height of the fragment's
 * toolbarLayout, so a running ValueAnimator grows or shrinks the toolbar; the two branches are the
 * same code.
 */
package app.geometry;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

public final class MapHeightAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final int action;
    public final MapFragment fragment;

    public MapHeightAnimatorListener(MapFragment mapFragment, int i) {
        this.action = i;
        this.fragment = mapFragment;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        int i = this.action;
        MapFragment mapFragment = this.fragment;
        switch (i) {
            case 0:
                // The animated value must be an Integer, as from an animator built with ofInt; a
                // float animator would make this cast throw.
                int intValue = ((Integer) valueAnimator.getAnimatedValue()).intValue();
                ViewGroup.LayoutParams layoutParams = mapFragment.toolbarLayout.getLayoutParams();
                layoutParams.height = intValue;
                // Setting the params back, not just changing the height field, is what makes the
                // view lay itself out again at the new height.
                mapFragment.toolbarLayout.setLayoutParams(layoutParams);
                return;
            default:
                int intValue2 = ((Integer) valueAnimator.getAnimatedValue()).intValue();
                ViewGroup.LayoutParams layoutParams2 = mapFragment.toolbarLayout.getLayoutParams();
                layoutParams2.height = intValue2;
                mapFragment.toolbarLayout.setLayoutParams(layoutParams2);
                return;
        }
    }
}
