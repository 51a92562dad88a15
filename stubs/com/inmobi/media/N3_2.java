// Stand-in for InMobi (not served): internal; its entry points, named by the app's merged callbacks, do nothing.
package com.inmobi.media;

public class N3_2 {
    public static void a(N3_2 owner, Object value, boolean flag) {
    }
}
