/*
 * Defers one of four static c7 actions to whichever thread runs it, passing the stored target. The
 * type fixed at construction picks the action.
 */
package app.callback2;

import com.inmobi.media.c7;

public final class ActionRunnable implements Runnable {
    public final c7 target;
    public final int type;

    public ActionRunnable(c7 target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0:
                c7.a(target);
                return;
            // The mapping is not in letter order: type 1 calls d, type 2 calls b, and anything
            // else calls e.
            case 1:
                c7.d(target);
                return;
            case 2:
                c7.b(target);
                return;
            default:
                c7.e(target);
                return;
        }
    }
}
