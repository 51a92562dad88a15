// Stand-in for InMobi (not served): internal; its entry points, named by the app's merged callbacks, do nothing.
package com.inmobi.media;

import android.content.Context;
import android.view.WindowInsets;
import java.util.Map;

public class v3 {
    public static void b(WindowInsets insets, Context context) {
    }

    public static void a(Map<?, ?> map, Context context) {
    }

    public static void a(Integer value, Context context) {
    }
}
