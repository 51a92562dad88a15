/*
 * Defers a call on a D1_2 target with an AdMetaInfo. Type 0 calls D1_2.z and any other type calls
 * D1_2.y, both with the stored pair.
 */
package app.callback2;

import com.inmobi.ads.AdMetaInfo;
import com.inmobi.media.D1_2;

public final class D12Runnable implements Runnable {
    public final int type;
    public final D1_2 target;
    public final AdMetaInfo metaInfo;

    public D12Runnable(D1_2 target, AdMetaInfo metaInfo, int type) {
        this.type = type;
        this.target = target;
        this.metaInfo = metaInfo;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0:
                D1_2.z(target, metaInfo);
                return;
            default:
                D1_2.y(target, metaInfo);
        }
    }
}
