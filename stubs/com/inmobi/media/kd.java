// Stand-in for InMobi (not served): internal; its entry points, named by the app's merged callbacks, do nothing.
package com.inmobi.media;

public class kd {
    public static Object a(kd owner, String name, N4 listener) {
        return null;
    }
}
