// Stand-in for InMobi (not served): internal; its entry points, named by the app's merged callbacks, do nothing.
package com.inmobi.media;

public class nc {
    public static void a(nc owner, Object value) {
    }
}
