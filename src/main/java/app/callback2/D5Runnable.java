/*
 * Defers a no-argument static action on a D5 target: type 0 calls D5.b, type 1 calls D5.c, and any
 * other value calls D5.a.
 */
package app.callback2;

import com.inmobi.media.D5;

public final class D5Runnable implements Runnable {
    public final int type;
    public final D5 target;

    public D5Runnable(D5 target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0:
                D5.b(target);
                return;
            case 1:
                D5.c(target);
                return;
            default:
                D5.a(target);
        }
    }
}
