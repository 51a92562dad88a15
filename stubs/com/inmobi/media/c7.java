// Stand-in for InMobi (not served): internal; its entry points, named by the app's merged callbacks, do nothing.
package com.inmobi.media;

public class c7 {
    public static void a(c7 owner) {
    }

    public static void b(c7 owner) {
    }

    public static void d(c7 owner) {
    }

    public static void e(c7 owner) {
    }
}
