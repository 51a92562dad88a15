// Stand-in for InMobi (not served): internal; its entry points, named by the app's merged callbacks, do nothing.
package com.inmobi.media;

import android.content.Context;

public class m6 {
    public static void a(m6 owner, Context context) {
    }

    public static void a(m6 owner, Context context, String text, f6 extra) {
    }
}
