// Stand-in for InMobi (not served): internal; its entry points, named by the app's merged callbacks, do nothing.
package com.inmobi.media;

import android.content.Context;

public class w5 {
    public static void a(w5 owner, s0_2 value) {
    }

    public static void a(w5 owner, ya value, Context context) {
    }

    public static void b(w5 owner) {
    }

    public static void c(w5 owner) {
    }

    public static void d(w5 owner) {
    }

    public static void e(w5 owner) {
    }
}
