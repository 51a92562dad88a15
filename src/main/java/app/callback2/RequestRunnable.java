/*
 * Stores the four arguments of an h2_2 step (text, flag, an N4 listener and an L1 callback) and
 * replays them on run. Type 0 calls h2_2.a and any other type calls h2_2.b. No receiver is kept,
 * since both calls are static.
 */
package app.callback2;

import com.inmobi.media.L1;
import com.inmobi.media.N4;
import com.inmobi.media.h2_2;

public final class RequestRunnable implements Runnable {
    public final int type;
    public final String text;
    public final boolean flag;
    public final N4 listener;
    public final L1 callback;

    public RequestRunnable(String text, boolean flag, N4 listener, L1 callback, int type) {
        this.type = type;
        this.text = text;
        this.flag = flag;
        this.listener = listener;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0:
                h2_2.a(text, flag, listener, callback);
                return;
            default:
                h2_2.b(text, flag, listener, callback);
        }
    }
}
