/*
 * Routes a view's touch events to one of four static x3_2 handlers chosen by type. The handler's
 * answer is returned to Android as whether the event is consumed.
 */
package app.callback2;

import android.view.MotionEvent;
import android.view.View;

import com.inmobi.media.x3_2;

public final class X32TouchListener implements View.OnTouchListener {
    public final int type;
    public final x3_2 target;

    public X32TouchListener(x3_2 target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch (this.type) {
            case 0:
                return x3_2.a(this.target, view, motionEvent);
            // Type 1 maps to c and type 2 to b; any type other than 0, 1 or 2 calls d.
            case 1:
                return x3_2.c(this.target, view, motionEvent);
            case 2:
                return x3_2.b(this.target, view, motionEvent);
            default:
                return x3_2.d(this.target, view, motionEvent);
        }
    }
}
