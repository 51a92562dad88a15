// Stand-in for InMobi (not served): internal; its entry points, named by the app's merged callbacks, do nothing.
package com.inmobi.media;

import android.view.View;
import android.view.WindowInsets;

public class gb {
    public static WindowInsets a(gb owner, View view, WindowInsets insets) {
        return insets;
    }
}
