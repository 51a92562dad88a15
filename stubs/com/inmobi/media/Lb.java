// Stand-in for InMobi (not served): internal; its entry points, named by the app's merged callbacks, do nothing.
package com.inmobi.media;

import java.util.Map;

public class Lb {
    public static void c(String raw, Map<?, ?> values, Qb extra) {
    }
}
