package com.iab.omid.library.applovin.utils;

import android.webkit.WebView;

import java.util.Set;

public class i_2 {
    /**
     * Instance methods over static F0.e_2 calls; arguments pass through unchanged.
     */
    public void a(WebView webView, String str) {
        F0.e_2.b(webView, str);
    }

    public void a(WebView webView, String str, Set<String> set, F0.d_2 callback) {
        F0.e_2.a(webView, str, set, callback);
    }
}
