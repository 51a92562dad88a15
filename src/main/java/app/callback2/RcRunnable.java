/*
 * Defers a no-argument static call on an rc target: type 0 calls rc.c, type 1 calls rc.a, and any
 * other type calls rc.b.
 */
package app.callback2;

import com.inmobi.media.rc;

public final class RcRunnable implements Runnable {
    public final int type;
    public final rc target;

    public RcRunnable(rc target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0:
                rc.c(target);
                return;
            case 1:
                rc.a(target);
                return;
            default:
                rc.b(target);
        }
    }
}
