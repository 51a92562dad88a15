// Stand-in for Liftoff Vungle (not served): internal; its entry points, named by the app's merged callbacks, do nothing.
package com.vungle.ads.internal.downloader;

public class h_2 {
    public static void a(h_2 owner, DownloadRequest request, g_2 extra) {
    }
}
