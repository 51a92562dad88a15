// Stand-in for InMobi (not served): internal; its entry points, named by the app's merged callbacks, do nothing.
package com.inmobi.media;

public class H5 {
    public static void a(H5 owner, m8 value) {
    }
}
