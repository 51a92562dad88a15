// Stand-in for InMobi (not served): internal; its entry points, named by the app's merged callbacks, do nothing.
package com.inmobi.media;

public class D5 {
    public static void a(D5 owner) {
    }

    public static void b(D5 owner) {
    }

    public static void c(D5 owner) {
    }

    public static void a(D5 owner, String text) {
    }

    public static void b(D5 owner, String text) {
    }

    public static void c(D5 owner, String text) {
    }

    public static void a(D5 owner, String first, String second) {
    }

    public static void b(D5 owner, String first, String second) {
    }

    public static void c(D5 owner, String first, String second) {
    }

    public static void d(D5 owner, String first, String second) {
    }

    public static void e(D5 owner, String first, String second) {
    }
}
