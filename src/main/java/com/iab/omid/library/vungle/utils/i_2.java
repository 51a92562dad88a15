/*
 * Wraps WebViewCompat's static add and remove web message listener calls in instance methods, so a
 * caller holding this object can register or unregister a listener under a JavaScript object name.
 */
package com.iab.omid.library.vungle.utils;

import android.webkit.WebView;

import androidx.webkit.WebViewCompat;

import java.util.Set;

public class i_2 {
    /**
     * Instance methods over static WebViewCompat calls; arguments pass through unchanged.
     */
    public void a(WebView webView, String str) {
        WebViewCompat.removeWebMessageListener(webView, str);
    }

    public void a(WebView webView, String str, Set<String> set, WebViewCompat.WebMessageListener callback) {
        WebViewCompat.addWebMessageListener(webView, str, set, callback);
    }
}
