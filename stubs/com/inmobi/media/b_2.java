// Stand-in for InMobi (not served): internal; its entry points, named by the app's merged callbacks, do nothing.
package com.inmobi.media;

public class b_2 {
    public static void b(b_2 owner) {
    }
}
