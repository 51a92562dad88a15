// Stand-in for InMobi (not served): internal; its entry points, named by the app's merged callbacks, do nothing.
package com.inmobi.media;

import android.os.Handler;
import android.webkit.WebView;

public class a2_2 {
    public static void a(a2_2 owner, V1_2 loop, Handler handler, b2 next, WebView webView) {
    }

    public static void a(WebView webView) {
    }
}
