// Stand-in for InMobi (not served): internal; its entry points, named by the app's merged callbacks, do nothing.
package com.inmobi.media;

public class h2_2 {
    public static void a(V1_2 loop, N4 listener) {
    }

    public static void a(String text, boolean flag, N4 listener, L1 callback) {
    }

    public static void b(String text, boolean flag, N4 listener, L1 callback) {
    }

    public static void c(String text, boolean flag, N4 listener) {
    }
}
