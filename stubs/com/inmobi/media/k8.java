// Stand-in for InMobi (not served): internal; its entry points, named by the app's merged callbacks, do nothing.
package com.inmobi.media;

public class k8 {
    public static void a(m8 value, boolean flag, k8 owner, v8 view) {
    }
}
