package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.appbar.MaterialToolbar;

import java.time.Year;

import app.analytics.Analytics;
import uk.co.teldera.isubway.R;
import uk.co.teldera.isubway.ui.GenericWebViewActivity;
import uk.co.teldera.isubway.ui.HomeActivity;
import uk.co.teldera.isubway.ui.view.SettingsRow;
import uk.co.teldera.isubway.utils.AppUtils;

public class AboutFragment extends BaseFragment implements View.OnClickListener {

    public int state = 1;
    /** Long presses on the hidden card so far; the fourth reveals the beta row. */
    public int clickCount;

    /**
     * Filled in by onCreateView from the package manager and shown as the version row's subtitle;
     * stays null, and versionCode 0, when no activity is attached.
     */
    public String versionName;
    public int versionCode;

    /**
     * Chooses a branch by the clicked view's id, and each branch logs its event before acting; an
     * id not matched here does nothing.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.website) {
            Analytics.logEvent("About teldeRa Site");
            String mxdwebsite = getString(R.string.mxdwebsite);
            try {
                if (mxdwebsite.startsWith("http://")) {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse(mxdwebsite.replace("http://", "https://"))));
                } else if (!mxdwebsite.startsWith("https://")) {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://".concat(mxdwebsite))));
                } else {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse(mxdwebsite)));
                }
            } catch (Exception e) {
                // Any failure to start the viewer, such as no installed app able to open the link,
                // is only printed, so the tap has no visible effect.
                e.printStackTrace();
            }
        } else if (view.getId() == R.id.rate_this_app) {
            Analytics.logEvent("About App Version");
            AppUtils.openPlayStoreListing(getActivity());
        } else if (view.getId() == R.id.acknowledgements) {
            Analytics.logEvent("About Acknowledgements");
            String title = getString(R.string.label_acknowledgements);
            openWebPage(getString(R.string.url_acknowledgements), title);
        } else if (view.getId() == R.id.privacy){
            Analytics.logEvent("About Privacy");
            // Privacy and terms pass an empty title, so both the analytics and title extras of the
            // web view are empty strings.
            openWebPage(getString(R.string.url_privacy_policy), "");
        } else if (view.getId() == R.id.terms){
            Analytics.logEvent("About Terms");
            openWebPage(getString(R.string.url_terms), "");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_about, container, false);
        MaterialToolbar materialToolbar = rootView.findViewById(R.id.toolbar);
        // The toolbar's navigation button and the beta row share DebugPasswordClickListener, told
        // apart by mode 0 and mode 1.
        materialToolbar.setNavigationOnClickListener(new DebugPasswordClickListener(this, 0));

        SettingsRow websiteLink = rootView.findViewById(R.id.website);
        SettingsRow appVersion = rootView.findViewById(R.id.rate_this_app);
        SettingsRow terms = rootView.findViewById(R.id.terms);
        SettingsRow privacy = rootView.findViewById(R.id.privacy);
        SettingsRow acknowledgment = rootView.findViewById(R.id.acknowledgements);
        SettingsRow beta = rootView.findViewById(R.id.beta_map);
        beta.setOnClickListener(new DebugPasswordClickListener(this, 1));

        ViewGroup card = rootView.findViewById(R.id.secretCard);
        // The long-press listener is given the beta and website rows so it can act on them once
        // enough presses are counted in clickCount.
        card.setOnLongClickListener(new HiddenSectionLongClickListener(this, beta, websiteLink));

        websiteLink.setOnClickListener(this);
        appVersion.setOnClickListener(this);
        terms.setOnClickListener(this);
        privacy.setOnClickListener(this);
        acknowledgment.setOnClickListener(this);

        int year = Year.now().getValue();
        TextView tvCopyRight = rootView.findViewById(R.id.tv_copyright_info);
        tvCopyRight.setText(getString(R.string.copyright_info, year));


        try {
            if (getActivity() != null) {
                // A failed package lookup throws into the catch below and leaves the version
                // subtitle at its layout default.
                versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
                versionCode = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode;
            }
            if (versionName != null) {
                // Shows name and code together, for example "4.1.0 (310)".
                appVersion.setSubTitleTextView(versionName + " (" + versionCode + ")");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to this screen logs a new screen view.
        Analytics.logScreenView("About Screen");
        Analytics.trackScreen(this, "Menu - About");

    }

    /**
     * Always sends the user to the map as a side effect and then reports true.
     */
    @Override
    public boolean isNavigable() {
        navigateToMap();
        return true;
    }

    @Override
    public void navigateToMap() {
        // Expects the host to be HomeActivity; any other host fails the cast with a
        // ClassCastException.
        HomeActivity homeActivity = (HomeActivity) getActivity();
        homeActivity.showFragment("V0", null, null);
    }

    /**
     * The title doubles as the analytics name; JavaScript is turned on while zoom and its controls
     * are turned off.
     */
    public void openWebPage(String page, String title) {
        Intent intent = new Intent(getActivity(), GenericWebViewActivity.class);
        intent.putExtra("analytics", title);
        intent.putExtra("title", title);
        intent.putExtra("js_enabled", true);
        intent.putExtra("zoom_enabled", false);
        intent.putExtra("zoom_controls", false);
        intent.putExtra("url", page);
        startActivity(intent);
    }

}
