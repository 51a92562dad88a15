// Stand-in for InMobi (not served): internal; its entry points, named by the app's merged callbacks, do nothing.
package com.inmobi.media;

public class S0_2 {
    public static void a(R0_2 owner, Object result) {
    }
}
