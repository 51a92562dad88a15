// Stand-in for Liftoff Vungle (not served): internal; its entry points, named by the app's merged callbacks, do nothing.
package com.vungle.ads.internal.platform;

import com.google.android.gms.appset.AppSetIdInfo;

public class a_2 {
    public static void b(a_2 owner, AppSetIdInfo info) {
    }
}
