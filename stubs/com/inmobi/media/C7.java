// Stand-in for InMobi (not served): internal; its entry points, named by the app's merged callbacks, do nothing.
package com.inmobi.media;

import org.json.JSONObject;

public class C7 {
    public static void a(String text, C7 owner, JSONObject json, String extra) {
    }
}
