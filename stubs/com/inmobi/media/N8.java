// Stand-in for InMobi (not served): internal; its entry points, named by the app's merged callbacks, do nothing.
package com.inmobi.media;

public class N8 {
    public static void a(b8 owner, e8 value) {
    }
}
