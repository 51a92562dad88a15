// Stand-in for InMobi (not served): internal; its entry points, named by the app's merged callbacks, do nothing.
package com.inmobi.media;

public class P_2 {
    public static void a(c_2 owner) {
    }

    public static void b(d_2 owner) {
    }
}
