// Stand-in for Liftoff Vungle (not served): the SDK initialiser; its entry point does nothing.
package com.vungle.ads.internal;

import android.content.Context;

public class VungleInitializer {
    public static void c(Context context, String appId, VungleInitializer initializer, Object listener) {
    }
}
