// Stand-in for AppLovin (not served): internal; its entry points, named by the app's merged callbacks, do nothing.
package com.applovin.impl;

import java.util.List;
import org.json.JSONObject;

public class la {
    public static void b(la owner, ka item, Object value, List<?> list) {
    }

    public static void a(la owner, String text, ka item, Object value, JSONObject json) {
    }
}
