/*
 * Shows the web page for a notification. newInstance stores a title and a link in the arguments,
 * and onCreateView reads them to set the toolbar title and load the link in a WebView with
 * JavaScript enabled. The progress bar starts visible, a LoadingWebViewClient with code 1 gets the
 * page events, and swipe refresh goes to a DispatchListener with code 6. Building the view also
 * clears the home menu selection.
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

import uk.co.teldera.isubway.ui.HomeActivity;

import app.listeners.DispatchListener;
import app.listeners.LoadingWebViewClient;
import app.route2.ClickHandler;

/**
 * A fragment that shows the web page linked from a notification, titled with the notification's title.
 */
public class NotificationFragment extends BaseFragment {

    public static final int DEFAULT_VALUE = 0;

    public SwipeRefreshLayout refreshLayout;

    /**
     * Starts empty and is set in onCreateView from the arguments; it stays empty when there are no
     * arguments.
     */
    public String link = "";

    public ProgressBar progressBar;
    public WebView webView;

    public static NotificationFragment newInstance(String title, String link) {

        Bundle bundle = new Bundle();
        bundle.putString("notificationTitle", title);
        bundle.putString("notificationLink", link);

        NotificationFragment fragment = new NotificationFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(2131558527, container, false);
        progressBar = view.findViewById(2131362746);
        progressBar.setVisibility(View.VISIBLE); // Show loading bar whilst the page is loading
        webView = view.findViewById(2131363333);
        refreshLayout = view.findViewById(2131362747); // Swipe refresh layout to refresh the page

        Bundle arguments = getArguments();
        // With no arguments, or an empty bundle, the title, link and page load are skipped and
        // nothing is loaded, but the refresh listener and the menu reset still run.
        if (arguments != null && arguments.size() > 0) {
            String notTitle = arguments.getString("notificationTitle", "");
            link = arguments.getString("notificationLink", "");
            MaterialToolbar toolbar = view.findViewById(2131362748);
            toolbar.setTitle(notTitle);

            toolbar.setNavigationOnClickListener(new ClickHandler(this, 6));

            webView.loadUrl(link);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new LoadingWebViewClient(this, 1));
        }

        refreshLayout.setOnRefreshListener(new DispatchListener(this, 6));
        ((HomeActivity) getActivity()).selectMenuItem(-1);

        return view;
    }
}
