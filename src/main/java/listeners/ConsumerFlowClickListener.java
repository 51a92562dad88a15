/*
 * Click handler shared by both buttons of a prompt screen. The index given at construction picks
 * the action, and every click ends by finishing the activity.
 */
package listeners;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.analytics.Analytics;
import uk.co.teldera.isubway.R;

/**
 * The two buttons of the "Update App" prompt: index 0 opens the app's store listing, any other
 * index dismisses the prompt. Both close it.
 */
public final class ConsumerFlowClickListener implements View.OnClickListener {
    public final Activity activity;
    public final int index;

    public ConsumerFlowClickListener(Activity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onClick(View view) {
        if (index == 0) {
            // Without an app to handle the view intent, startActivity throws
            // ActivityNotFoundException. The stack trace is printed and the screen still closes.
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(activity.getString(R.string.play_store) + activity.getPackageName())));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            // Only the dismiss button logs an analytics event.
            Analytics.logEvent("ConsumerFlowDismissed: Update App");
        }
        activity.finish();
    }
}
