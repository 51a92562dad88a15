/*
 * Builds the beta feedback screen entirely in onCreate. It shows either the form or the thanks
 * layout depending on BetaFeedbackDatabaseHandler.feedbackSent, fills the description from string
 * resources, and shows a blog link only when remote config supplies a URL. The toolbar buttons,
 * send button, input field and safety container are then wired to listeners. The send button
 * starts disabled and is passed with defaultValue to the text watcher on the input, while both
 * layouts go to the send button's click listener.
 */
package uk.co.teldera.isubway.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.remoteconfig.RemoteConfig
import app.route2.ClickDispatcher
import app.ui.BetaFeedbackClickListener as FeedbackClickListener
import app.ui.SwitchClickListener
import app.ui.SwitchTextWatcher
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import kotlin.Pair
import uk.co.teldera.isubway.R
import uk.co.teldera.isubway.beta.BetaFeedbackDatabaseHandler
import uk.co.teldera.isubway.utils.AppUtils

/**
 * Activity screen for entering feedback during the beta testing period only.
 */
class BetaFeedbackActivity : AppCompatActivity() {
    /**
     * Unlike the other views, the input is kept as a field so it stays reachable after onCreate.
     * It is null until onCreate finds it, or if the layout lacks the view.
     */
    var feedbackInput: TextInputEditText? = null
    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_beta_feedback)
        // ADJUST_RESIZE shrinks the window when the keyboard opens, so the form is laid out above
        // the keyboard instead of behind it.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        // Retrieve layouts and set initial visibility
        val feedbackLayout = findViewById<LinearLayout>(R.id.beta_feedback_form_layout)
        val feedbackThanksLayout = findViewById<LinearLayout>(R.id.beta_feedback_form_thanks_layout)
        // Setup feedback form and 'thanks' layouts
        if (!BetaFeedbackDatabaseHandler.feedbackSent) {
            feedbackLayout?.visibility = View.VISIBLE
            feedbackThanksLayout?.visibility = View.GONE
        } else {
            feedbackLayout?.visibility = View.GONE
            feedbackThanksLayout?.visibility = View.VISIBLE
        }

        // Setup toolbar buttons
        findViewById<ImageButton>(R.id.settings_back_btn)
            .setOnClickListener(
                FeedbackClickListener(this, 0)
            )
        findViewById<ImageButton>(R.id.settings_warning_btn)
            .setOnClickListener(
                FeedbackClickListener(this, 1)
            )

        // Set description text
        val descriptionTextView = findViewById<TextView>(R.id.beta_feedback_form_desc)
        // The description resource takes two format arguments, filled in order with the feature
        // name and the developers text.
        val feedbackText = getString(
            R.string.beta_feedback_form_desc,
            getString(R.string.feature_name_journey_finder),
            getString(R.string.trials_beta_developers)
        )
        descriptionTextView.text = feedbackText

        // Setup map blog post link
        val mapBlogTextView: TextView = findViewById(R.id.beta_map_blog_text)
        val blogUrl: String = RemoteConfig.instance().prefs.getString("beta_map_blog_post_url")
        // Only set visible and the click event handling if the blog post URL is not empty.
        if (blogUrl.isEmpty()) {
            mapBlogTextView.visibility = View.GONE
        } else {
            mapBlogTextView.visibility = View.VISIBLE
            val string = getString(R.string.beta_map_blog_post, getString(R.string.click_here))
            mapBlogTextView.text = string

            // The click_here text is the part made clickable, so it must appear inside the
            // beta_map_blog_post string built above.
            AppUtils.setClickableSpans(
                mapBlogTextView,
                Pair(getString(R.string.click_here), FeedbackClickListener(this, 2))
            )
        }

        // Setup 'Send' button
        val sendButton = findViewById<MaterialButton>(R.id.settings_feedback_btn)
        // The button starts disabled. Afterwards only the text watcher on the input receives a
        // reference to it.
        sendButton?.isEnabled = false
        sendButton?.setOnClickListener(
            SwitchClickListener(
                this,
                defaultValue,
                feedbackLayout,
                feedbackThanksLayout
            )
        )

        // Setup Feedback edit text
        feedbackInput = findViewById(R.id.beta_feedback_form_edit_text)
        feedbackInput?.hint = getString(R.string.hint_enter_feedback_here)
        feedbackInput?.addTextChangedListener(SwitchTextWatcher(sendButton, defaultValue))

        // Setup job safety notes layout
        findViewById<RelativeLayout>(R.id.job_safety_container)
            .setOnClickListener(
                ClickDispatcher(
                    2,
                    feedbackThanksLayout,
                    this
                )
            )
    }

    companion object {
        /**
         * The same value is passed to both the send button's click listener and the input's text
         * watcher.
         */
        const val defaultValue = 0
    }
}
