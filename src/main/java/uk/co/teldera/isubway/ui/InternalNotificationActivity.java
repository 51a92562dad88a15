/*
 * Displays an in-app dialog built from a Firebase Cloud Messaging RemoteMessage, passed in the
 * intent extras under intentRemoteMessage. Its data map supplies the title, the body and the
 * button labels. The positive button appears only when both a label and a deeplink are present,
 * and then hands the whole map to ClickDispatcher. Otherwise the positive button is hidden and the
 * negative button moves to the end of its row.
 */
package uk.co.teldera.isubway.ui;

import app.analytics.Analytics;
import app.route2.ClickDispatcher;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Map;

import uk.co.teldera.isubway.R;
import uk.co.teldera.isubway.utils.AppUtils;

public class InternalNotificationActivity extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        // With no extras or no message, the method returns before setContentView, so nothing is
        // laid out.
        if (bundle == null) {
            return;
        }
        RemoteMessage remoteMessage = (RemoteMessage) bundle.get("intentRemoteMessage");
        if (remoteMessage == null) {
            return;
        }

        Map<String, String> data = remoteMessage.getData();

        setContentView(R.layout.activity_internal_notification);

        TextView title = (TextView) findViewById(R.id.notification_title);
        TextView body = (TextView) findViewById(R.id.notification_body);
        TextView positive = (TextView) findViewById(R.id.notification_positive_btn);
        TextView negative = (TextView) findViewById(R.id.notification_negative_btn);

        AppUtils.logDebug("FCM", String.valueOf(data));

        title.setText(data.get("mxd_title"));
        body.setText(data.get("mxd_body"));

        // Without this key the negative button keeps whatever text the layout gives it.
        if (data.containsKey("mx_negative_button")) {
            negative.setText(data.get("mx_negative_button"));
        }

        if (data.containsKey("mx_positive_button") && data.containsKey("mx_deeplink")) {
            positive.setVisibility(View.VISIBLE);
            positive.setText(data.get("mx_positive_button"));
            positive.setOnClickListener(new ClickDispatcher(5, this, data));
        } else {
            positive.setVisibility(View.GONE);
            // Re-anchoring keeps the negative button at the trailing edge once the positive button
            // is gone. The params are set back on the view so that it lays out again with the new
            // rule.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) negative.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_END);
            negative.setLayoutParams(params);
        }
    }

    public void negativeButtonTapped(View view) {
        Analytics.logEvent("Internal Notification - Negative button tapped");
        finish();
    }

    @Override
    public final void onResume() {
        super.onResume();
        Analytics.logEvent("FCM");
    }
}
