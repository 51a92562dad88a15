/*
 * Shows one feature page of the subscription pager. newInstance picks an icon page or a text-only
 * TextInfoFragment depending on whether the offer has a drawable, and stores the offer's resource
 * ids and a pixel height in the fragment arguments. onCreateView reads those arguments back and
 * turns the height into dp to choose between a regular and a compact layout. It then fills in the
 * title, the body and a theme-tinted icon.
 */
package com.melvovio.subscription.library;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.color.MaterialColors;

public class FeatureInfoFragment extends Fragment {

    /**
     * Returns a FeatureInfoFragment when drawableRes is positive, otherwise a TextInfoFragment
     * without the drawable key; both carry the same title, text and height keys that their
     * onCreateView reads.
     */
    public static Fragment newInstance(OfferItem offerItem, int size) {
        Fragment fragment = null;
        FeatureInfoFragment helpFragment = null;
        int id = offerItem.drawableRes;
        int contentTextId = offerItem.textRes;
        int titleResId = offerItem.titleRes;

        if (id > 0) {

            Bundle bundle = new Bundle();
            bundle.putInt("drawable", offerItem.drawableRes);
            bundle.putInt("title", titleResId);
            bundle.putInt("text", contentTextId);
            bundle.putInt("height", size);

            helpFragment = new FeatureInfoFragment();
            helpFragment.setArguments(bundle);
            fragment = helpFragment;
        }
        else {

            Bundle bundle = new Bundle();
            bundle.putInt("title", titleResId);
            bundle.putInt("text", contentTextId);
            bundle.putInt("height", size);

            TextInfoFragment textInfoFragment = new TextInfoFragment();
            textInfoFragment.setArguments(bundle);
            fragment = textInfoFragment;
        }

        return fragment;
    }

    @Override
    public final View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {

        int size = getArguments().getInt("height");
        int dpi = Resources.getSystem().getDisplayMetrics().densityDpi;

        float scale = dpi/160f;
        // size is in pixels and dividing by dpi/160 gives dp, e.g. 300 px at 480 dpi gives scale
        // 3.0 and height 100, which picks the small layout; the cast truncates, and a height of 0
        // fails the check below and keeps the regular layout.
        int height = (int) (size/scale);

        // try to set the correct theme
        Context context = getContext();
        // applyStyle with force true overrides matching attributes of the context's theme before
        // inflation, so the layouts and the icon tint resolve against the dialog overlay.
        context.getTheme().applyStyle(R.style.ThemeOverlay_FreeTrialDialog, true);

        // use the small layout when the available height is below 160dp
        View view = layoutInflater.inflate(R.layout.feature_fragment_info, viewGroup, false);
        if ((height < 160 && height > 0)) {
            view = layoutInflater.inflate(R.layout.feature_fragment_info_small, viewGroup, false);
        }

        String title = getString(getArguments().getInt("title"));
        String content = getString(getArguments().getInt("text"));
        TextView features_title = view.findViewById(R.id.feature_title);
        TextView features_content = view.findViewById(R.id.feature_content);
        ImageView features_image = view.findViewById(R.id.feature_image);

        features_title.setText(title);
        features_content.setText(content);
        features_image.setImageResource(getArguments().getInt("drawable"));

        // SRC_IN keeps only the icon's opaque shape and fills it with the resolved color.
        int color = MaterialColors.getColor(features_image, com.google.android.material.R.attr.colorOnSurfaceVariant);
        // Tints the icon with colorOnSurfaceVariant from the themed context.
        features_image.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        // The title doubles as the icon's accessibility label.
        features_image.setContentDescription(title);

        return view;
    }
}
