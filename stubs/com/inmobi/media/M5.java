// Stand-in for InMobi (not served): internal; its entry points, named by the app's merged callbacks, do nothing.
package com.inmobi.media;

public class M5 {
    public static void a(M5 owner, R1_2 value) {
    }
}
