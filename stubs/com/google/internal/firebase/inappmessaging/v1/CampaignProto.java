// Stand-in for Firebase In-App Messaging's campaign model (not served): a campaign and the events
// that trigger it.
package com.google.internal.firebase.inappmessaging.v1;

import java.util.List;

public final class CampaignProto {
    public static final class ThickContent {
        private final List<String> triggeringEvents;

        public ThickContent(List<String> triggeringEvents) {
            this.triggeringEvents = triggeringEvents;
        }

        public List<String> getTriggeringEvents() {
            return triggeringEvents;
        }
    }
}
