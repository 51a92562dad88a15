// Stand-in for InMobi (not served): internal; its entry points, named by the app's merged callbacks, do nothing.
package com.inmobi.media;

import android.view.View;

public class O6 {
    public static void a(O6 owner, View view) {
    }
}
