/*
 * Defers one of two static actions on an ea target: type 0 calls ea.a and any other type calls
 * ea.b.
 */
package app.callback2;

import com.inmobi.media.ea;

public final class EaTaskRunnable implements Runnable {
    public final int type;
    public final ea target;

    public EaTaskRunnable(ea target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0:
                ea.a(target);
                return;
            default:
                ea.b(target);
                return;
        }
    }
}
