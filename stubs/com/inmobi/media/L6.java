// Stand-in for InMobi (not served): internal; its entry points, named by the app's merged callbacks, do nothing.
package com.inmobi.media;

public class L6 {
    public static void a(L6 owner, N6 request, boolean impressionFired) {
    }
}
