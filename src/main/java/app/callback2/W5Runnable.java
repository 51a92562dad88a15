/*
 * Defers a no-argument static call on a w5 target. Types 0, 1 and 2 call w5.b, w5.c and w5.d, and
 * any other type calls w5.e.
 */
package app.callback2;

import com.inmobi.media.w5;

public final class W5Runnable implements Runnable {
    public final int type;
    public final w5 target;

    public W5Runnable(w5 target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0:
                w5.b(target);
                return;
            case 1:
                w5.c(target);
                return;
            case 2:
                w5.d(target);
                return;
            default:
                w5.e(target);
        }
    }
}
