// Stand-in for InMobi (not served): internal; its entry points, named by the app's merged callbacks, do nothing.
package com.inmobi.media;

import android.content.Context;
import org.json.JSONObject;

public class E0_2 {
    public static void a(E0_2 owner, Object block, Object next) {
    }

    public static void a(Context context, E0_2 owner) {
    }

    public static void a(E0_2 owner, JSONObject json) {
    }

    public static void a(E0_2 owner, Xb value) {
    }
}
