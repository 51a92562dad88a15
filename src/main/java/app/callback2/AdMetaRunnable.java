/*
 * Carries a q1_2 target and an AdMetaInfo to a later run. There, type 0 calls q1_2.b and every
 * other type calls q1_2.a, each with both values.
 */
package app.callback2;

import com.inmobi.ads.AdMetaInfo;
import com.inmobi.media.q1_2;

public final class AdMetaRunnable implements Runnable {
    public final int type;
    public final q1_2 target;
    public final AdMetaInfo metaInfo;

    public AdMetaRunnable(q1_2 target, AdMetaInfo metaInfo, int type) {
        this.type = type;
        this.target = target;
        this.metaInfo = metaInfo;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0:
                q1_2.b(target, metaInfo);
                return;
            default:
                q1_2.a(target, metaInfo);
        }
    }
}
