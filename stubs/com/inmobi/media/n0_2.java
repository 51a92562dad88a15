// Stand-in for InMobi (not served): internal; its entry points, named by the app's merged callbacks, do nothing.
package com.inmobi.media;

public class n0_2 {
    public static void a(o0_2 owner) {
    }

    public static void a(o0_2 owner, byte value) {
    }
}
