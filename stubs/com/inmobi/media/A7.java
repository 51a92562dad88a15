// Stand-in for InMobi (not served): internal; its entry points, named by the app's merged callbacks, do nothing.
package com.inmobi.media;

public class A7 {
    public static void a(Object target, A7 owner) {
    }
}
