// Stand-in for InMobi (not served): internal; its entry points, named by the app's merged callbacks, do nothing.
package com.inmobi.media;

import com.inmobi.ads.AdMetaInfo;

public class g8 {
    public static void A(g8 owner) {
    }

    public static void B(g8 owner) {
    }

    public static void y(g8 owner) {
    }

    public static void x(g8 owner, AdMetaInfo info) {
    }

    public static void z(g8 owner, AdMetaInfo info) {
    }

    public static void C(g8 owner, boolean flag) {
    }
}
