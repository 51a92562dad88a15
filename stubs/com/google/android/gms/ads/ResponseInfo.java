// Stand-in for Google Mobile Ads (not served): facts about a loaded ad (no ad ever loads here).
package com.google.android.gms.ads;

public abstract class ResponseInfo {
    public abstract String getMediationAdapterClassName();
}
