// Stand-in for Liftoff Vungle (not served): a download request.
package com.vungle.ads.internal.downloader;

public class DownloadRequest {
}
