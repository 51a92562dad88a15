// Stand-in for Firebase In-App Messaging (not served): there are no campaigns to fetch, so events
// trigger no message and click listeners are never called.
package com.google.firebase.inappmessaging;

import com.google.firebase.inappmessaging.model.TriggeredInAppMessage;

public class FirebaseInAppMessaging {
    private static final FirebaseInAppMessaging instance = new FirebaseInAppMessaging();

    public static FirebaseInAppMessaging getInstance() {
        return instance;
    }

    public void triggerEvent(String eventName) {
    }

    public void addClickListener(FirebaseInAppMessagingClickListener listener) {
    }

    /** The display step of a triggered message; no message is ever triggered. */
    public static void a(FirebaseInAppMessaging inAppMessaging, TriggeredInAppMessage message) {
    }
}
