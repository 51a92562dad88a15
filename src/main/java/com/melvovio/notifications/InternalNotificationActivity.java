/*
 * Shows an in-app screen for a push message delivered as a nested bundle under
 * "intentRemoteMessage" in the launching intent. The title, body and button labels come from the
 * bundle's mxd_/mx_ keys. The mxd_type value decides whether a positive action button appears and
 * which link it opens. Opening the screen and tapping either button each log an analytics event
 * with the message id. The positive button opens the stored link, either through an ACTION_VIEW
 * intent or, for the app's own site, through the router's home activity. Either button then
 * finishes the screen.
 */
package com.melvovio.notifications;

import app.push.NotificationRouter;
import app.push.PushManager;

import app.analytics.AdLogger;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.activity.BaseActivity;

public class InternalNotificationActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set only when the intent carries a nested bundle. The button handlers read it, but the
     * buttons get their listeners only in that same branch.
     */
    public Bundle extras;

    /**
     * Holds the link opened by the positive button: mxd_doc_url for URL messages or mxd_deeplink
     * for DEEPLINK messages. It stays null for all other messages.
     */
    public String documentUrl;

    public TextView titleView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle saved = getIntent().getExtras();

        // get() accepts any non-null value. getBundle() returns null when that value is not a
        // Bundle, which the next check catches.
        if (saved != null && saved.get("intentRemoteMessage") != null) {

            final Bundle customTransientMessage = saved.getBundle("intentRemoteMessage");

            if (customTransientMessage != null) {
                extras = customTransientMessage;

                Bundle bundle = new Bundle();
                bundle.putString("messageid", extras.getString("mxd_msg_id"));
                AdLogger.logEvent(InternalNotificationActivity.this, "Notification_Screen", bundle);

                // extract
                String title = customTransientMessage.getString("mxd_title");
                String description = customTransientMessage.getString("mxd_body");
                String type = customTransientMessage.getString("mxd_type");

                // Read from the outer intent extras, not the nested bundle; 0 selects the default
                // layout. A custom layout needs views with the ids notification_title,
                // notification_description, negotiate_positive and negotiate_negative. Otherwise
                // findViewById returns null and the calls on those views throw.
                int custom_text_layout = saved.getInt("custom_text_layout", 0);

                if (custom_text_layout == 0) {
                    setContentView(R.layout.activity_push_simple);
                } else {
                    setContentView(custom_text_layout);
                }

                titleView = findViewById(R.id.notification_title);
                TextView descriptionView = findViewById(R.id.notification_description);

                TextView positiveButton = findViewById(R.id.negotiate_positive);
                positiveButton.setOnClickListener(this);

                TextView negativeButton = findViewById(R.id.negotiate_negative);
                negativeButton.setOnClickListener(this);

                Log.d("InternalNotificationActivity", String.valueOf(customTransientMessage));

                titleView.setText(title);
                descriptionView.setText(description);

                // Matching here is exact, unlike the service's case-insensitive dispatch, so a
                // type of "url" shows no positive button.
                if ("URL".equals(type)) {
                    String url = customTransientMessage.getString("mxd_doc_url");

                    if (url != null && url.length() > 0) {
                        positiveButton.setVisibility(View.VISIBLE);
                        documentUrl = customTransientMessage.getString("mxd_doc_url");
                    } else {
                        positiveButton.setVisibility(View.GONE);
                        // With the positive button gone, the negative button is pinned to the
                        // parent's end. The cast requires its parent to be a RelativeLayout.
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) negativeButton.getLayoutParams();
                        params.addRule(RelativeLayout.ALIGN_PARENT_END);
                        negativeButton.setLayoutParams(params);
                    }
                } else if ("DEEPLINK".equals(type)) {
                    String url = customTransientMessage.getString("mxd_deeplink");

                    if (url != null && url.length() > 0) {
                        positiveButton.setVisibility(View.VISIBLE);

                        String documentUrl = customTransientMessage.getString("mxd_deeplink");

                        String deeplinkUrl = customTransientMessage.getString("mx_deeplink_url");

                        // The local variable shadows the field, so the field is set explicitly
                        // here.
                        this.documentUrl = documentUrl;

                    } else {
                        positiveButton.setVisibility(View.GONE);
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) negativeButton.getLayoutParams();
                        params.addRule(RelativeLayout.ALIGN_PARENT_END);
                        negativeButton.setLayoutParams(params);
                    }
                } else {
                    positiveButton.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) negativeButton.getLayoutParams();
                    params.addRule(RelativeLayout.ALIGN_PARENT_END);
                    negativeButton.setLayoutParams(params);
                }

                // An explicit label always wins. Otherwise the button reads Cancel when a positive
                // action is visible to decline, and OK when it is the only button.
                String negative =  customTransientMessage.getString("mx_negative_button");

                if (negative != null && negative.length() > 0) {
                    negativeButton.setText(customTransientMessage.getString("mx_negative_button"));
                }
                else if (positiveButton.getVisibility() == View.VISIBLE) {
                    negativeButton.setText(getString(android.R.string.cancel));
                }
                else {
                    negativeButton.setText(getString(android.R.string.ok));
                }

                String positive =  customTransientMessage.getString("mx_positive_button");

                if (positive != null && positive.length() > 0) {
                    positiveButton.setText(customTransientMessage.getString("mx_positive_button"));
                }
                else {
                    positiveButton.setText(getString(android.R.string.ok));
                }
            }
        }

        // Runs even when no message was found, so the router always holds the latest instance of
        // this screen.
        NotificationRouter.getInstance().notificationActivity = InternalNotificationActivity.this;
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.negotiate_negative) {
            negativeButtonTapped(view);
        } else if (view.getId() == R.id.negotiate_positive) {
            positiveButtonTapped(view);
        }
    }

    /**
     * Logs the tap with the message id and closes the screen without opening anything.
     */
    public void negativeButtonTapped(View view) {

        Bundle bundle = new Bundle();
        bundle.putString("messageid", extras.getString("mxd_msg_id"));
        AdLogger.logEvent(view.getContext(), "Notification_Screen_NegativeButton", bundle);

        finish();
    }

    public void positiveButtonTapped(View view) {

        Bundle bundle = new Bundle();
        bundle.putString("messageid", extras.getString("mxd_msg_id"));
        AdLogger.logEvent(view.getContext(), "Notification_Screen_PositiveButton", bundle);


        // With no link stored, the tap is only logged before the screen closes.
        if (documentUrl != null) {
            PushManager.getInstance();
            titleView.getText().toString();
            String url = documentUrl;
            if (url != null) {
                if (url.startsWith("http")) {
                    NotificationRouter.getInstance();
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                NotificationRouter.getInstance();
                try {
                    // links to the app's own site are handled inside the app
                    if (!url.contains("www.appsite.example")) {
                        startActivity(intent);
                    } else if (NotificationRouter.getInstance().homeActivity != null) {
                        NotificationRouter.getInstance().homeActivity.handleNotificationUrl(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        finish();
    }
}
