// Stand-in for InMobi (not served): internal; its entry points, named by the app's merged callbacks, do nothing.
package com.inmobi.media;

public class s1_2 {
    public static void a(s1_2 owner) {
    }
}
