// Stand-in for InMobi (not served): the SDK entry points that the app's merged callbacks name; they do nothing.
package com.inmobi.sdk;

import android.content.Context;
import org.json.JSONObject;

public class InMobiSdk {
    public static void a(Context context, SdkInitializationListener listener, String accountId, JSONObject consent) {
    }

    public static void c(SdkInitializationListener listener, String error) {
    }
}
