/*
 * Routes a view's touch events to one of four static handlers on InMobiAdActivity, chosen by the
 * type fixed at construction. The handler's boolean goes back to Android as whether the event was
 * consumed.
 */
package app.callback;

import android.view.MotionEvent;
import android.view.View;

import com.inmobi.ads.rendering.InMobiAdActivity;

public final class TouchListener implements View.OnTouchListener {
    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        int type = this.type;
        InMobiAdActivity activity = this.activity;

        switch (type) {
            case 0:
                return InMobiAdActivity.a(activity, view, motionEvent);
            case 1:
                return InMobiAdActivity.b(activity, view, motionEvent);
            case 2:
                return InMobiAdActivity.c(activity, view, motionEvent);
            // Any type other than 0, 1 or 2, negatives included, falls through to d.
            default:
                return InMobiAdActivity.d(activity, view, motionEvent);
        }
    }

    public final int type;
    public final InMobiAdActivity activity;

    public TouchListener(InMobiAdActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }
}
