/*
 * Activity that shows the subscription terms and conditions page in a WebView, under a themed
 * toolbar whose back button and title are set up here.
 */
package com.melvovio.subscription.library;

import android.content.res.Resources;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import app.activity.BaseActivity;
import app.listeners.LoadingWebViewClient;
import app.route2.ClickHandler;

import com.google.android.material.color.MaterialColors;

import java.util.WeakHashMap;

public class SubscriptionTermsActivity extends BaseActivity {
    public WebView webView;
    public Toolbar toolbar;

    public static final int DEFAULT_INDEX = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme style is forced before setContentView, so the inflated layout resolves its
        // attributes from it.
        final Resources.Theme theme = getTheme();
        theme.applyStyle(R.style.Theme_iSubway, true);

        setContentView(R.layout.subscription_activity_help);
        toolbar = findViewById(R.id.toolbar);
        com.google.firebase.crashlytics.internal.common.i_2 callback =
                new com.google.firebase.crashlytics.internal.common.i_2(this, 14);
        androidx.core.view.ViewCompat.setOnApplyWindowInsetsListener(toolbar, callback);
        toolbar.setNavigationIcon(R.drawable.ic_menu_back);
        // The navigation icon is tinted with the theme's colorOnSurface, using the given opaque
        // color when that attribute cannot be resolved.
        toolbar.getNavigationIcon().setTint(MaterialColors.getColor(this, R.attr.colorOnSurface,0xFF000000));
        toolbar.setNavigationContentDescription(R.string.action_go_back);
        toolbar.setNavigationOnClickListener(new ClickHandler(this,19));

        String url = getString(R.string.subscription_terms_and_conditions_uri);
        Logger.debug("SubscriptionTermsActivity", "webview url = " + url);
        String title = getString(R.string.page_title_terms_and_conditions);
        toolbar.setTitle(title);
        Logger.debug("SubscriptionTermsActivity", "webview title = " + title);

        webView = findViewById(R.id.web_view);

        WebSettings webSettings = webView.getSettings();
        // The user agent is replaced with the JVM's http.agent system property rather than the
        // WebView default, and JavaScript is enabled before the page loads.
        String userAgent = System.getProperty("http.agent");
        webSettings.setUserAgentString(userAgent);
        webSettings.setJavaScriptEnabled(true);

        webView.setWebViewClient(new LoadingWebViewClient(this,5));

        webView.loadUrl(url);
    }

    /**
     * Back first walks the WebView's page history and closes the activity only when there is no
     * earlier page.
     */
    @Override
    public final void onBackPressed() {
        if(webView.canGoBack()){
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
