/*
 * Only onPageFinished is overridden, so every other WebViewClient callback keeps its default
 * behaviour. The activity is stored but never read here.
 */
package app.ui;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * WebViewClient of the generic web page viewer: the page opens hidden behind the progress bar and
 * shows once it has loaded; links open in the same WebView.
 */
public final class ProgressWebViewClient extends WebViewClient {
    public final Activity activity;
    public final ProgressBar progressBar;

    public ProgressWebViewClient(Activity activity, ProgressBar progressBar) {
        this.activity = activity;
        this.progressBar = progressBar;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Runs after every finished load, including later link loads, so the bar stays hidden and
        // the view stays visible after the first page.
        super.onPageFinished(view, url);
        progressBar.setVisibility(View.GONE);
        view.setVisibility(View.VISIBLE);
    }
}
