// Stand-in for InMobi (not served): internal; its entry points, named by the app's merged callbacks, do nothing.
package com.inmobi.media;

import android.widget.RelativeLayout;
import com.inmobi.ads.AdMetaInfo;

public class q1_2 {
    public static void a(q1_2 owner) {
    }

    public static void a(q1_2 owner, RelativeLayout layout) {
    }

    public static void a(q1_2 owner, AdMetaInfo info) {
    }

    public static void b(q1_2 owner, AdMetaInfo info) {
    }
}
