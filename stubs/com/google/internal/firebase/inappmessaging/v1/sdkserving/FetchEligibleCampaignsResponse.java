// Stand-in for Firebase In-App Messaging's campaign fetch response (not served).
package com.google.internal.firebase.inappmessaging.v1.sdkserving;

public final class FetchEligibleCampaignsResponse {
}
