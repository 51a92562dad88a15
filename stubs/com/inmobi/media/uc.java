// Stand-in for InMobi (not served): internal; its entry points, named by the app's merged callbacks, do nothing.
package com.inmobi.media;

import com.inmobi.unifiedId.InMobiUnifiedIdInterface;
import org.json.JSONObject;

public class uc {
    public static void b(InMobiUnifiedIdInterface listener, JSONObject json, Error error) {
    }
}
