/*
 * Inflates the terms layout and fills in the title and the web page from the fragment's arguments
 * each time its view is created.
 */
package app.listeners;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import uk.co.teldera.isubway.R;

/**
 * The terms or the privacy policy, shown over onboarding (PrivacyOnboardingFragment
 * .showTermsFragment): the "title" argument above the web page at the "url" argument. Back
 * closes it.
 */
public final class OnboardingTermsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.fragment_onboarding_terms, container, false);
        // Throws if the fragment was created without arguments, so callers must set them before
        // the fragment is shown.
        Bundle args = requireArguments();
        ((TextView) view.findViewById(R.id.onboarding_terms_title)).setText(args.getString("title"));
        ((WebView) view.findViewById(R.id.onboarding_terms_page)).loadUrl(args.getString("url"));
        return view;
    }
}
