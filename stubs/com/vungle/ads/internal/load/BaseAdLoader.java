// Stand-in for Liftoff Vungle (not served): the ad loader type; its entry point does nothing.
package com.vungle.ads.internal.load;

import com.vungle.ads.internal.downloader.DownloadRequest;
import java.io.File;

public class BaseAdLoader {
    public static class c {
        public static void a(File file, c owner, DownloadRequest request, BaseAdLoader loader) {
        }
    }
}
