// Stand-in for InMobi (not served): internal; its entry points, named by the app's merged callbacks, do nothing.
package com.inmobi.media;

public class J2_2 {
    public static void a(J2_2 owner) {
    }
}
