// Stand-in for InMobi (not served): internal; its entry points, named by the app's merged callbacks, do nothing.
package com.inmobi.media;

import java.util.LinkedHashMap;

public class R5 {
    public static void a(LinkedHashMap<?, ?> map, N5 value) {
    }
}
