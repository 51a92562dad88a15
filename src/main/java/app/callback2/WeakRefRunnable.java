/*
 * Defers a C0_2 call with an E0_2 target and a WeakReference: type 0 calls C0_2.b and any other
 * type calls C0_2.a. Only the weak reference is held, so its referent may already be cleared when
 * run executes.
 */
package app.callback2;

import com.inmobi.media.C0_2;
import com.inmobi.media.E0_2;

import java.lang.ref.WeakReference;

public final class WeakRefRunnable implements Runnable {
    public final int type;
    public final E0_2 target;
    public final WeakReference reference;

    public WeakRefRunnable(E0_2 target, WeakReference reference, int type) {
        this.type = type;
        this.target = target;
        this.reference = reference;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0:
                C0_2.b(target, reference);
                return;
            default:
                C0_2.a(target, reference);
        }
    }
}
