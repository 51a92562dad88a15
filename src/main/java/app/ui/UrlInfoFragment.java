/*
 * Builds its whole view in code: a single TextView whose text is the url argument, wrapped in one
 * TermsSpan over the full length, so the tap behaviour lives entirely in the span.
 */
package app.ui;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * Shows the URL given in the "url" argument as a link; tapping it copies the URL to the clipboard
 * (TermsSpan kind 0).
 */
public final class UrlInfoFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String url = requireArguments().getString("url", "");
        TextView view = new TextView(requireContext());
        SpannableString text = new SpannableString(url);
        text.setSpan(new TermsSpan(this, url, 0), 0, url.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(text);
        // Without this movement method the TextView would not pass taps on to the span.
        view.setMovementMethod(LinkMovementMethod.getInstance());
        return view;
    }
}
