/*
 * Shows planned service changes in a WebView with JavaScript and a wide viewport enabled, and
 * pull-to-refresh handled by a DispatchListener. The URL comes from a string resource unless
 * remote config supplies a non-empty override. When the launching intent has extras, they are kept
 * in extras and a DispatchRunnable is posted one second later, which reaches them through
 * getAlertExtras and setAlertExtras. On Android 15 and later, a window-insets listener is attached
 * to the root view, and hardware back walks the page history first.
 */
package uk.co.teldera.isubway.ui;

import app.analytics.Analytics;
import app.remoteconfig.RemoteConfig;
import app.listeners.DispatchListener;
import app.listeners.LoadingWebViewClient;
import app.ui.DispatchRunnable;
import app.ui.MultiTaskListener;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.MaterialToolbar;

import androidx.appcompat.app.AppCompatActivity;

import uk.co.teldera.isubway.R;
import uk.co.teldera.isubway.utils.AppUtils;

public class ServiceStatusPlannedWebviewActivity extends AppCompatActivity {

    public SwipeRefreshLayout swipeRefresh;
    public ProgressBar progressBar;
    public WebView webView;
    public String url;
    public Bundle extras;

    /** The notification extras under the name the alert task (DispatchRunnable 5) reads and clears. */
    public Bundle getAlertExtras() {
        return extras;
    }

    /**
     * Counterpart to getAlertExtras, used by the delayed task to replace the stored extras.
     */
    public void setAlertExtras(Bundle alertExtras) {
        extras = alertExtras;
    }

    @Override
    public final void onBackPressed() {
        AppUtils.logInfo("ServiceStatusPlannedWebviewActivity", "onBackPressed");
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.planned_service_webview);

        MaterialToolbar toolbar = (MaterialToolbar) findViewById(R.id.toolbar);
        webView = (WebView) findViewById(R.id.plannedWebView);
        swipeRefresh = findViewById(R.id.plannedSwipeRefreshLayout);
        progressBar = findViewById(R.id.plannedServiceProgress);

        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        setTitle(getString(R.string.planned_service_details));

        url = getString(R.string.planned_services_changes_url_2026_down);

        // The remote value wins only when it is non-null and not empty; an empty remote string
        // keeps the resource URL.
        if (RemoteConfig.getInstance().config.getString("planned_services_changes_url_key") != null && !RemoteConfig.getInstance().config.getString("planned_services_changes_url_key").equals("")) {
            url = RemoteConfig.getInstance().config.getString("planned_services_changes_url_key");
        }

        webView.loadUrl(url);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new LoadingWebViewClient(this, 4));

        // Android 15 and later: set a window insets listener on the root view
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // getRootView climbs from the container to the top of its view hierarchy, and the
            // MultiTaskListener is installed there.
            View rootView = findViewById(R.id.container).getRootView();
            androidx.core.view.ViewCompat.setOnApplyWindowInsetsListener(rootView, new MultiTaskListener(3));
        }

        swipeRefresh.setOnRefreshListener(new DispatchListener(this, 10));

        // Any extras at all trigger the delayed task. The no-argument Handler binds to the looper
        // of the thread running onCreate, which is the main thread.
        if (getIntent().getExtras() != null) {
            extras = getIntent().getExtras();
            final Handler handler = new Handler();
            handler.postDelayed(new DispatchRunnable(this, 5), 1000);
        }

    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            // Calling super skips the override above, so the up arrow leaves at once instead of
            // stepping back through page history.
            super.onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onResume() {
        super.onResume();

        Analytics.logScreenView(this, "Menu - Planned Service Changes");
    }
}
