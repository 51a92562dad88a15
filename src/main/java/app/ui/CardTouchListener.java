/*
 * Passes every touch to the gesture detector and returns whether it consumed the event, so touches
 * that the detector ignores still reach the card's own handling.
 */
package app.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Hands the touches on a card to its gesture detector; kind 0 is the route result's bottom card.
 */
public final class CardTouchListener implements View.OnTouchListener {
    public final GestureDetector detector;
    public final int kind;

    public CardTouchListener(GestureDetector detector, int kind) {
        this.detector = detector;
        this.kind = kind;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return detector.onTouchEvent(event);
    }
}
