/*
 * Defers a g8 callback that takes an AdMetaInfo. Type 0 calls g8.z and any other type calls g8.x,
 * each with the stored target and metaInfo.
 */
package app.callback2;

import com.inmobi.ads.AdMetaInfo;
import com.inmobi.media.g8;

public final class MetaInfoRunnable implements Runnable {
    public final int type;
    public final g8 target;
    public final AdMetaInfo metaInfo;

    public MetaInfoRunnable(g8 target, AdMetaInfo metaInfo, int type) {
        this.type = type;
        this.target = target;
        this.metaInfo = metaInfo;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0:
                g8.z(target, metaInfo);
                return;
            default:
                g8.x(target, metaInfo);
        }
    }
}
