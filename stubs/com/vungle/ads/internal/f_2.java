// Stand-in for Liftoff Vungle (not served): internal; its entry points, named by the app's merged callbacks, do nothing.
package com.vungle.ads.internal;

public class f_2 {
    public static boolean a(f_2 owner) {
        return true;
    }
}
