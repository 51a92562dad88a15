/*
 * Defers delivery of an InMobiAdRequestStatus to an rc target, calling rc.b for type 0 and rc.a
 * for any other type. The target and the status reference are both fixed at construction.
 */
package app.callback2;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.media.rc;

public final class StatusRunnable implements Runnable {
    public final int type;
    public final rc target;
    public final InMobiAdRequestStatus status;

    public StatusRunnable(rc target, InMobiAdRequestStatus status, int type) {
        this.type = type;
        this.target = target;
        this.status = status;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0:
                rc.b(target, status);
                return;
            default:
                rc.a(target, status);
        }
    }
}
