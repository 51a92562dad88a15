/*
 * Ends the host screen's loading indicators when a page finishes. The host is an Activity for
 * kinds 2 and 4 and a Fragment for kinds 1 and 3. The views are looked up by id each time a page
 * finishes, and kind 5, or any other value, finds nothing and changes nothing.
 */
package app.listeners;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import uk.co.teldera.isubway.R;

/**
 * WebViewClient of the app's web pages; kind names the host screen (1: a notification's page
 * fragment, 2: the balance page activity, 3: the promo page fragment, 4: the planned service
 * changes activity, 5: the subscription terms). Links open inside the page's own WebView. Once a
 * page of kind 1 to 4 has loaded, its progress bar hides and its pull-to-refresh stops.
 */
public final class LoadingWebViewClient extends WebViewClient {
    public final Object host;
    public final int kind;

    public LoadingWebViewClient(Object host, int kind) {
        this.host = host;
        this.kind = kind;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        View progressBar = null;
        View refreshLayout = null;
        if (kind == 2) {
            Activity activity = (Activity) host;
            progressBar = activity.findViewById(R.id.oysterProgressBar);
            refreshLayout = activity.findViewById(R.id.SwipeRefreshLayout);
        } else if (kind == 4) {
            Activity activity = (Activity) host;
            progressBar = activity.findViewById(R.id.plannedServiceProgress);
            refreshLayout = activity.findViewById(R.id.plannedSwipeRefreshLayout);
        } else if (kind == 1 && ((Fragment) host).getView() != null) {
            View page = ((Fragment) host).getView();
            progressBar = page.findViewById(R.id.notification_progress);
            refreshLayout = page.findViewById(R.id.notification_refresh);
        } else if (kind == 3 && ((Fragment) host).getView() != null) {
            View page = ((Fragment) host).getView();
            progressBar = page.findViewById(R.id.promo_progress);
            refreshLayout = page.findViewById(R.id.promo_refresh);
        }
        // Either view can be missing from the host's layout, so each is handled on its own. The
        // refresh view is cast, so its id must name a SwipeRefreshLayout.
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (refreshLayout != null) {
            ((SwipeRefreshLayout) refreshLayout).setRefreshing(false);
        }
    }
}
