// Stand-in for InMobi (not served): internal; its entry points, named by the app's merged callbacks, do nothing.
package com.inmobi.media;

import android.content.Context;
import org.json.JSONObject;

public class K9 {
    public static void a(Context context) {
    }

    public static void b(JSONObject json) {
    }
}
