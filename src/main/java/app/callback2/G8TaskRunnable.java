/*
 * Defers a static g8 action on the stored target. Type 0 calls B, type 1 calls A, and every other
 * type calls y.
 */
package app.callback2;

import com.inmobi.media.g8;

public final class G8TaskRunnable implements Runnable {
    public final int type;
    public final g8 target;

    public G8TaskRunnable(g8 target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0:
                g8.B(target);
                return;
            case 1:
                g8.A(target);
                return;
            default:
                g8.y(target);
                return;
        }
    }
}
