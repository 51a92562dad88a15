// Stand-in for InMobi (not served): internal; its entry points, named by the app's merged callbacks, do nothing.
package com.inmobi.media;

public class d3_2 {
    public static boolean a(d3_2 owner) {
        return true;
    }
}
