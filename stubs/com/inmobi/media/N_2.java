// Stand-in for InMobi (not served): internal; its entry points, named by the app's merged callbacks, do nothing.
package com.inmobi.media;

public class N_2 {
    public static void a(N_2 owner) {
    }
}
