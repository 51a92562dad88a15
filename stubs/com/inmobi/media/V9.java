// Stand-in for InMobi (not served): internal; its entry points, named by the app's merged callbacks, do nothing.
package com.inmobi.media;

public class V9 {
    public static void a(Object owner, U9 value) {
    }
}
