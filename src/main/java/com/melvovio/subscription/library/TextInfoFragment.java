/*
 * Text-only feature page that FeatureInfoFragment.newInstance returns for offers without a
 * positive drawable id; it fills a title and a body from the string ids in its arguments.
 */
package com.melvovio.subscription.library;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class TextInfoFragment extends Fragment {

    public static final int VARIANT = 0;

    @Override
    public final View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        // try to set the correct theme
        Context context = getContext();
        context.getTheme().applyStyle(R.style.ThemeOverlay_FreeTrialDialog, true);

        View view = layoutInflater.inflate(R.layout.feature_fragment_text, viewGroup, false);
        Logger.debug("J", "onCreateView");

        // Arguments must be present and carry real string ids: a missing key reads as 0, and
        // getString(0) throws Resources.NotFoundException.
        String title = getString(getArguments().getInt("title"));
        String content = getString(getArguments().getInt("text"));
        Logger.debug("J", "onCreateView text = " + content);
        TextView features_title = view.findViewById(R.id.feature_title);
        TextView features_content = view.findViewById(R.id.feature_content);

        features_title.setText(title);
        features_content.setText(content);

        Resources res = getResources();
        // density is dpi/160, so a 160 dpi screen (1.0) takes the branch and a 240 dpi one (1.5)
        // keeps the padding.
        float scale = res.getDisplayMetrics().density;

        // drop the padding on low-density screens
        if (scale <= 1.0f) {
            features_title.setPadding(0, 0, 0, 0);
            features_content.setPadding(0, 0, 0, 0);
        }

        return view;
    }
}
