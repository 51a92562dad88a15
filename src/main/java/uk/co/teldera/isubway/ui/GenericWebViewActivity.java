/*
 * Shows a web page in a WebView whose URL, title, analytics screen name and JavaScript and zoom
 * settings come from the launching intent's extras. setUpWebView inflates the layout and toolbar,
 * builds the WebView only once and attaches it to the container. On a configuration change the
 * same WebView is detached and reattached to the newly inflated layout, so the page is kept rather
 * than reloaded. The back key walks the WebView's history before finishing, and the WebView's
 * state is saved and restored through the instance-state bundle.
 */
package uk.co.teldera.isubway.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.google.android.material.appbar.MaterialToolbar;

import app.analytics.Analytics;
import app.ui.ProgressWebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import uk.co.teldera.isubway.R;

public class GenericWebViewActivity extends AppCompatActivity {

    /**
     * Set only from the url extra, during the first setUpWebView call.
     */
    public String url;
    /**
     * This default survives only when the intent has no extras at all; any extras bundle replaces
     * it with its analytics entry.
     */
    public String analyticsScreen = "Generic WebView Screen";
    public WebView webView;
    public FrameLayout container;

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        // The view must leave its old parent first, because setUpWebView re-inflates the layout
        // and adds this same instance to the new container. Android rejects adding a view that
        // still has a parent.
        if (webView != null) {
            container.removeView(webView);
        }
        super.onConfigurationChanged(newConfig);
        setUpWebView();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setUpWebView();

    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the key-down event of Back is consumed, and canGoBack decides between stepping back
        // in page history and closing the activity.
        if ((event.getAction() == KeyEvent.ACTION_DOWN)
                && (keyCode == KeyEvent.KEYCODE_BACK)) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // app icon in action bar clicked
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs after onCreate, so webView already exists here.
        webView.restoreState(savedInstanceState);
    }

    @Override
    public final void onResume() {
        super.onResume();

        Analytics.logScreen(analyticsScreen);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        webView.saveState(outState);
    }

    public final void setUpWebView() {
        setContentView(R.layout.activity_generic_webview);
        MaterialToolbar toolbar = (MaterialToolbar) findViewById(R.id.toolbar);
        toolbar.bringToFront();
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        container = (FrameLayout) findViewById(R.id.webViewContainer);

        // This is true only on the first call, so calls made from onConfigurationChanged skip
        // creation and do not load the page again.
        if (webView == null) {

            ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
            webView = new WebView(this);

            Bundle extras = getIntent().getExtras();

            boolean enableJs = false;
            boolean enableZoom = false;
            boolean enableZoomControls = false;

            if (extras != null) {
                analyticsScreen = extras.getString("analytics");
                url = extras.getString("url");
                setTitle(extras.getString("title"));
                // getBoolean yields false for a missing key, which matches the defaults above.
                enableJs = extras.getBoolean("js_enabled");
                enableZoom = extras.getBoolean("zoom_enabled");
                enableZoomControls = extras.getBoolean("zoom_controls");
            }

            webView.getSettings().setJavaScriptEnabled(enableJs);
            webView.getSettings().setSupportZoom(enableZoom);
            webView.getSettings().setBuiltInZoomControls(enableZoomControls);
            webView.setWebViewClient(new ProgressWebViewClient(this, progressBar));
            webView.loadUrl(url);
            // Each newly created page starts with the WebView hidden and the progress bar visible;
            // the progress bar is the one handed to ProgressWebViewClient above.
            webView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }

        container.addView(webView);
    }
}
