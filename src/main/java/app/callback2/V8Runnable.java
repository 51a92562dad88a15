/*
 * Defers a no-argument static call on a v8 target: type 0 calls v8.a and every other type calls
 * v8.b.
 */
package app.callback2;

import com.inmobi.media.v8;

public final class V8Runnable implements Runnable {
    public final int type;
    public final v8 target;

    public V8Runnable(v8 target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0:
                v8.a(target);
                return;
            default:
                v8.b(target);
        }
    }
}
