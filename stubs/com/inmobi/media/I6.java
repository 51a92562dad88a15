// Stand-in for InMobi (not served): internal; its entry points, named by the app's merged callbacks, do nothing.
package com.inmobi.media;

public class I6 {
    public static void a(I6 owner) {
    }
}
