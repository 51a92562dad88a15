// Stand-in for InMobi (not served): internal; its entry points, named by the app's merged callbacks, do nothing.
package com.inmobi.media;

public class d4 {
    public static void a(d4 owner) {
    }
}
