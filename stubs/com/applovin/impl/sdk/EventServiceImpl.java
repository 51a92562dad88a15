// Stand-in for AppLovin (not served): internal; its entry points, named by the app's merged callbacks, do nothing.
package com.applovin.impl.sdk;

import com.applovin.impl.u7;
import java.util.Map;

public class EventServiceImpl {
    public static void a(EventServiceImpl owner, u7 event, Map<?, ?> values, boolean flag) {
    }
}
