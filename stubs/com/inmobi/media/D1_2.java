// Stand-in for InMobi (not served): internal; its entry points, named by the app's merged callbacks, do nothing.
package com.inmobi.media;

import com.inmobi.ads.AdMetaInfo;

public class D1_2 {
    public static void y(D1_2 owner, AdMetaInfo info) {
    }

    public static void z(D1_2 owner, AdMetaInfo info) {
    }
}
