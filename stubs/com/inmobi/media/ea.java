// Stand-in for InMobi (not served): internal; its entry points, named by the app's merged callbacks, do nothing.
package com.inmobi.media;

import org.json.JSONObject;

public class ea {
    public static void a(ea owner) {
    }

    public static void b(ea owner) {
    }

    public static void a(ea owner, h6 session, JSONObject updates) {
    }
}
