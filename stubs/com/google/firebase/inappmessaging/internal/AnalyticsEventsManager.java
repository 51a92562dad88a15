// Stand-in for Firebase In-App Messaging's analytics trigger manager (not served): campaigns are
// never fetched, so there are no triggers to update.
package com.google.firebase.inappmessaging.internal;

import com.google.internal.firebase.inappmessaging.v1.sdkserving.FetchEligibleCampaignsResponse;

public class AnalyticsEventsManager {
    public void updateContextualTriggers(FetchEligibleCampaignsResponse response) {
    }
}
