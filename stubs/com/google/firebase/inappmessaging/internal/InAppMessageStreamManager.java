// Stand-in for Firebase In-App Messaging's message stream (not served): whether a campaign is
// triggered by an event.
package com.google.firebase.inappmessaging.internal;

import com.google.internal.firebase.inappmessaging.v1.CampaignProto;

public class InAppMessageStreamManager {
    public static boolean j(String event, CampaignProto.ThickContent campaign) {
        return campaign.getTriggeringEvents().contains(event);
    }
}
