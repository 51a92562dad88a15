/*
 * A clickable text span whose click and drawing behaviour both follow the kind code. Kind 0 copies
 * a URL held in the payload to the clipboard, while 1 and any other value open the subscription
 * terms screen from a subscription fragment. Kinds 1 and 2 are drawn bold and without underline,
 * in the primary colour taken from a TextView payload. The fragment and payload must match the
 * kind, because each branch casts them.
 */
package app.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.color.MaterialColors;
import com.melvovio.subscription.library.BaseSubscriptionFragment;
import com.melvovio.subscription.library.Logger;
import com.melvovio.subscription.library.SubscriptionDialogFragment;
import com.melvovio.subscription.library.SubscriptionTermsActivity;

public final class TermsSpan extends ClickableSpan {
    public final int kind;
    public final androidx.fragment.app.Fragment fragment;
    public final Object payload;

    public TermsSpan(androidx.fragment.app.Fragment fragment, Object payload, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.payload = payload;
    }

    @Override
    public final void onClick(View view) {
        androidx.fragment.app.Fragment fragment = this.fragment;
        switch (kind) {
            case 0: {
                // Kind 0 needs a UrlInfoFragment and a String payload; the clip is labelled
                // "Copied URL".
                androidx.fragment.app.Fragment urlFragment = (UrlInfoFragment) fragment;
                ((ClipboardManager) urlFragment.requireContext().getSystemService("clipboard"))
                        .setPrimaryClip(ClipData.newPlainText("Copied URL", (String) payload));
                Toast.makeText(urlFragment.getContext(), "URL copied to clipboard", 0).show();
                return;
            }
            case 1: {
                Logger.debug("t", "Tapped to read terms");
                androidx.fragment.app.Fragment dialogFragment = (SubscriptionDialogFragment) fragment;
                FragmentActivity activity = dialogFragment.getActivity();
                dialogFragment.startActivity(new Intent(activity, SubscriptionTermsActivity.class));
                return;
            }
            // Any kind other than 0 and 1 lands here, so the fragment must be a
            // BaseSubscriptionFragment.
            default: {
                Logger.debug("w", "Tapped to read terms");
                androidx.fragment.app.Fragment subscriptionFragment = (BaseSubscriptionFragment) fragment;
                FragmentActivity activity = subscriptionFragment.getActivity();
                subscriptionFragment.startActivity(new Intent(activity, SubscriptionTermsActivity.class));
                return;
            }
        }
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        switch (kind) {
            case 1:
                super.updateDrawState(paint);
                paint.setUnderlineText(false);
                paint.setFakeBoldText(true);
                // The colour comes from the TextView's theme attribute, so for kinds 1 and 2 the
                // payload must be a TextView.
                paint.setColor(MaterialColors.getColor((TextView) payload, com.google.android.material.R.attr.colorPrimary));
                return;
            case 2:
                super.updateDrawState(paint);
                paint.setUnderlineText(false);
                paint.setFakeBoldText(true);
                paint.setColor(MaterialColors.getColor((TextView) payload, com.google.android.material.R.attr.colorPrimary));
                return;
            // Kind 0 and any unknown kind keep ClickableSpan's default link styling.
            default:
                super.updateDrawState(paint);
                return;
        }
    }
}
