/*
 * Clickable text span whose behaviour depends on kind. Kinds 0 and 1 log an analytics event and
 * open the terms or privacy page through the onboarding fragment held in data. Any other kind
 * clears the text selection and delegates the click to a listener. Kind 2 sets link colour and
 * underline explicitly; others use ClickableSpan's default styling.
 */
package app.listeners

import app.analytics.Analytics
import android.text.Selection
import android.text.Spannable
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import kotlin.Pair
import uk.co.teldera.isubway.R
import uk.co.teldera.isubway.utils.AppUtils

/**
 * data must match kind: a PrivacyOnboardingFragment for kinds 0 and 1, and otherwise a Pair whose
 * second element is a View.OnClickListener.
 */
class LinkSpan(
    val data: Any,
    val kind: Int
) : ClickableSpan() {

    override fun updateDrawState(ds: TextPaint) {
        when (kind) {
            2 -> {
                ds.color = ds.linkColor
                ds.isUnderlineText = true
            }
            else -> super.updateDrawState(ds)
        }
    }

    override fun onClick(widget: View) {
        when (kind) {
            0 -> {
                val host = data as PrivacyOnboardingFragment
                AppUtils.logDebug("k", "open Terms")
                Analytics.logEvent("Welcome_Privacy_ReadTerms")
                host.showTermsFragment(
                    host.getString(R.string.label_terms_and_conditions),
                    host.getString(R.string.weblink_terms)
                )
            }
            1 -> {
                val host = data as PrivacyOnboardingFragment
                AppUtils.logDebug("k", "open Privacy")
                Analytics.logEvent("Welcome_Privacy_ReadPolicy")
                host.showTermsFragment(
                    host.getString(R.string.label_privacy_policy),
                    host.getString(R.string.weblink_privacy_policy)
                )
            }
            else -> {
                // The widget must be a TextView with Spannable text. Moving the selection to 0
                // removes any highlight left by the tap before the listener runs.
                val textView = widget as TextView
                val spannable = textView.text as Spannable
                Selection.setSelection(spannable, 0)
                widget.invalidate()
                val pair = data as Pair<*, *>
                (pair.second as View.OnClickListener).onClick(widget)
            }
        }
    }
}
