/*
 * Forwards a view tree pre-draw callback to d3_2.a for type 0, or to f_2.a for any other type. It
 * returns the answer, where false tells Android to cancel the current drawing pass.
 */
package app.callback2;

import android.view.ViewTreeObserver;

import com.inmobi.media.d3_2;

public final class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final int type;
    public final Object target;

    public PreDrawListener(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final boolean onPreDraw() {
        switch (type) {
            case 0:
                return d3_2.a((d3_2) target);
            default:
                return com.vungle.ads.internal.f_2.a((com.vungle.ads.internal.f_2) target);
        }
    }
}
