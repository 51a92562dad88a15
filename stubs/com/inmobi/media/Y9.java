// Stand-in for InMobi (not served): internal; its entry points, named by the app's merged callbacks, do nothing.
package com.inmobi.media;

import java.util.List;

public class Y9 {
    public static void a(Object result, List<?> purchases) {
    }
}
