/*
 * Serves the buttons of BetaFeedbackActivity with one listener class, and the mode given at
 * construction picks the action. Modes 0 and 1 are two cancel paths: each logs its own event,
 * clears the feedback-sent flag and closes the activity. Any other mode opens the beta map blog
 * post, whose address comes from remote config, in GenericWebViewActivity with JavaScript on.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import app.analytics.Analytics;
import app.remoteconfig.RemoteConfig;
import uk.co.teldera.isubway.beta.BetaFeedbackDatabaseHandler;
import uk.co.teldera.isubway.ui.BetaFeedbackActivity;
import uk.co.teldera.isubway.ui.GenericWebViewActivity;

public final class BetaFeedbackClickListener implements View.OnClickListener {
    public final BetaFeedbackActivity activity;
    public final int mode;

    public BetaFeedbackClickListener(BetaFeedbackActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        BetaFeedbackActivity activity = this.activity;

        switch(this.mode) {
            case 0: {
                int defaultValue = BetaFeedbackActivity.defaultValue;
                Analytics.logEvent("BetaMap_SuggestionBox_Cancel");
                // Clearing the sent flag before finish means a cancelled suggestion is not
                // recorded as sent.
                BetaFeedbackDatabaseHandler.INSTANCE.setFeedbackSent(false);
                activity.finish();
                break;
            }
            case 1: {
                int defaultValue = BetaFeedbackActivity.defaultValue;
                Analytics.logEvent("BetaMap_FeedbackSuccess_Cancel");
                BetaFeedbackDatabaseHandler.INSTANCE.setFeedbackSent(false);
                activity.finish();
                break;
            }
            default: {
                int defaultValue = BetaFeedbackActivity.defaultValue;
                Analytics.logEvent("BetaMap_BlogPost_Opened");
                // The configured address always gets a fixed query suffix appended, so url is the
                // remote value followed by that suffix.
                String url = RemoteConfig.getInstance().config
                        .getString("beta_map_blog_post_url") + "/?c=webview&amp;p=android";

                if (url != null && url.length() > 0) {
                    Intent intent = new Intent(activity, GenericWebViewActivity.class);
                    intent.putExtra("js_enabled", true);
                    intent.putExtra("url", url);
                    activity.startActivity(intent);
                }
            }
        }
    }
}
