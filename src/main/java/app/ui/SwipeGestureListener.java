/*
 * Filters flings into horizontal swipes and turns them into step changes on the result fragment.
 * kind is stored but never read.
 */
package app.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Swipes on the route result's bottom card step through the journey; kind 0 is that card: a
 * swipe to the left shows the next step, a swipe to the right the step before.
 */
public final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
    /**
     * Both thresholds are raw numbers compared with pixels and pixels per second, with no density
     * scaling.
     */
    private static final int MIN_DISTANCE = 100;
    private static final int MIN_VELOCITY = 100;

    public final RoutePlannerResultFragment fragment;
    public final int kind;

    public SwipeGestureListener(RoutePlannerResultFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Claiming the down event is what lets GestureDetector go on to report a fling for this
        // gesture.
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // e1 can be null when the detector did not see the down event.
        if (e1 == null) {
            return false;
        }
        float dx = e2.getX() - e1.getX();
        // Rejects short, slow or mostly vertical flings: 150 px left with 50 px of vertical travel
        // passes, while 150 px left with 200 px vertical does not.
        if (Math.abs(dx) < MIN_DISTANCE || Math.abs(velocityX) < MIN_VELOCITY || Math.abs(dx) < Math.abs(e2.getY() - e1.getY())) {
            return false;
        }
        // A negative dx is a swipe to the left, which calls moveRight.
        if (dx < 0) {
            fragment.moveRight();
        } else {
            fragment.moveLeft();
        }
        return true;
    }
}
