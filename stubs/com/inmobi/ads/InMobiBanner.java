// Stand-in for InMobi (not served): the banner ad type; its entry point does nothing.
package com.inmobi.ads;

public class InMobiBanner {
    public static void a(InMobiBanner banner, Object extra) {
    }
}
