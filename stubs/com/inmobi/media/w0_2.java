// Stand-in for InMobi (not served): internal; its entry points, named by the app's merged callbacks, do nothing.
package com.inmobi.media;

public class w0_2 {
    public static void a(z7 owner, E0_2 value) {
    }
}
