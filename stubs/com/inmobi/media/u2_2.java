// Stand-in for InMobi (not served): internal; its entry points, named by the app's merged callbacks, do nothing.
package com.inmobi.media;

import java.util.ArrayList;

public class u2_2 {
    public static void a(ArrayList<?> list) {
    }
}
