/*
 * Defers a call that passes a byte value to one of two receiver classes. Target is stored untyped
 * and cast inside run, so type must match target's class.
 */
package app.callback2;

import com.inmobi.media.ec;

public final class ByteActionRunnable implements Runnable {
    public final int type;
    public final Object target;
    public final byte value;

    public ByteActionRunnable(Object target, byte value, int type) {
        this.type = type;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0:
                // Type 0 needs target to be an ec, or the cast throws ClassCastException.
                ec.a((ec) target, value);
                return;
            default:
                // Any other type needs an o0_2 target.
                com.inmobi.media.n0_2.a((com.inmobi.media.o0_2) target, value);
                return;
        }
    }
}
