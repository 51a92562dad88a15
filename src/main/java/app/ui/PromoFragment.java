/*
 * Shows a promotional web page described by a JSON string argument. onCreateView selects the
 * side-menu item given by "menu_selection", reads "title" and "linkURL" from the JSON, sets the
 * toolbar title and loads the link in a WebView with JavaScript enabled and a
 * LoadingWebViewClient. Swipe refresh goes to a MultiCallback that holds the same link. onResume
 * records a screen view, and navigateToMap goes back through the web history while online before
 * it leaves the page.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.MaterialToolbar;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.teldera.isubway.ui.HomeActivity;
import uk.co.teldera.isubway.utils.AppUtils;

import app.analytics.Analytics;
import app.listeners.LoadingWebViewClient;
import app.route2.ClickHandler;

/**
 * A side menu fragment that provides a page loaded from a web server.
 * The title and link of this page are read from a JSON argument.
 */
public class PromoFragment extends BaseFragment {

    public SwipeRefreshLayout refreshLayout;

    public ProgressBar progressBar;
    public WebView webView;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(2131558530, container, false);

        String title = "";
        String link = "";

        Bundle arguments = getArguments();
        // With no arguments, the title and link stay empty, so the toolbar gets an empty title and
        // the WebView gets an empty URL.
        if (arguments != null) {
            ((HomeActivity) getActivity()).selectMenuItem(getArguments().getInt("menu_selection")); // Trigger menu selection changed
            String json = getArguments().getString("json");

            try {
                JSONObject object = new JSONObject(json);
                // optString returns an empty string for a missing key, so {"title":"Offers"} gives
                // that title and an empty link.
                title = object.optString("title");
                link = object.optString("linkURL");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        progressBar = view.findViewById(2131362854);
        progressBar.setVisibility(View.VISIBLE); // Show loading bar whilst the page is loading
        refreshLayout = view.findViewById(2131362856); // Swipe refresh layout to refresh the page
        MaterialToolbar toolbar = view.findViewById(2131362855);
        toolbar.setNavigationOnClickListener(new ClickHandler(this, 7));
        toolbar.setTitle(title);

        webView = view.findViewById(2131363334);
        webView.loadUrl(link);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new LoadingWebViewClient(this, 3));
        // The refresh callback gets the link as it was read here, not the page the WebView is
        // showing later.
        refreshLayout.setOnRefreshListener(new MultiCallback(1, this, link));
        return view;
    }

    @Override
    public final void onResume() {
        super.onResume();
        Analytics.trackScreen(this, "Menu - Promo");
    }

    /**
     * With a network connection and a page to go back to, this goes back in the WebView;
     * otherwise, including when offline, it hands over to the base class.
     */
    @Override
    public void navigateToMap() {
        AppUtils.logInfo("PromoSideMenuFragment", "onBackPressed");
        if (AppUtils.isNetworkConnected(getContext())) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                super.navigateToMap();
            }
        } else {
            super.navigateToMap();
        }
    }
}
