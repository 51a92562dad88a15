package app.listeners;

import android.webkit.WebViewClient;

/**
 * WebViewClient of the app's web pages; kind names the host screen (5: the subscription terms).
 * Links open inside the page's own WebView.
 */
public final class LoadingWebViewClient extends WebViewClient {
    public final Object host;
    public final int kind;

    public LoadingWebViewClient(Object host, int kind) {
        this.host = host;
        this.kind = kind;
    }
}
