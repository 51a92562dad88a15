// Stand-in for InMobi (not served): internal; its entry points, named by the app's merged callbacks, do nothing.
package com.inmobi.media;

public class ec {
    public static void a(ec owner, byte value) {
    }
}
