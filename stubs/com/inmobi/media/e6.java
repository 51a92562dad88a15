// Stand-in for InMobi (not served): internal; its entry points, named by the app's merged callbacks, do nothing.
package com.inmobi.media;

import com.google.android.gms.common.ConnectionResult;

public class e6 {
    public static void a(ConnectionResult result) {
    }
}
