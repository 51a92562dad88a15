// Stand-in for InMobi (not served): internal; its entry points, named by the app's merged callbacks, do nothing.
package com.inmobi.media;

public class f1_2 {
    public static void b(k_2 owner, String text) {
    }

    public static void b(String text) {
    }

    public static void b(k_2 owner) {
    }
}
