/*
 * Displays a web page loaded from the oyster_url string resource in a WebView with JavaScript and
 * a wide viewport enabled. The page sits inside a pull-to-refresh layout under a toolbar with an
 * up arrow. The views are kept in public fields, and both LoadingWebViewClient and the refresh
 * DispatchListener receive this activity. Hardware back steps through the page's history before
 * leaving.
 */
package uk.co.teldera.isubway.ui;

import app.analytics.Analytics;
import app.listeners.DispatchListener;
import app.listeners.LoadingWebViewClient;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.MaterialToolbar;

import androidx.appcompat.app.AppCompatActivity;

import uk.co.teldera.isubway.R;
import uk.co.teldera.isubway.utils.AppUtils;

public class OysterWebViewActivity extends AppCompatActivity {

    public SwipeRefreshLayout swipeRefresh;
    public ProgressBar progressBar;
    public WebView webView;

    @Override
    public final void onBackPressed() {
        AppUtils.logInfo("OysterWebViewFragment", "onBackPressed");
        // Back first unwinds the web history, and only when none is left does the activity close.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_oyster_web_view);

        MaterialToolbar toolbar = (MaterialToolbar) findViewById(R.id.toolbar);
        webView = (WebView) findViewById(R.id.webView);
        swipeRefresh = findViewById(R.id.SwipeRefreshLayout);
        progressBar = findViewById(R.id.oysterProgressBar);

        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        setTitle(R.string.oyster_title);

        webView.loadUrl(getString(R.string.oyster_url));
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // The second argument selects the client's behaviour for this screen;
        // ServiceStatusPlannedWebviewActivity passes 4 to the same class.
        webView.setWebViewClient(new LoadingWebViewClient(this, 2));

        swipeRefresh.setOnRefreshListener(new DispatchListener(this, 7));
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // app icon in action bar clicked
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onResume() {
        super.onResume();
        Analytics.logScreenView(this, "Menu - Balance Screen");
    }
}
