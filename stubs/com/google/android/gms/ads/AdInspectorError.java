// Stand-in for Google Mobile Ads (not served): why the ad inspector closed or did not open.
package com.google.android.gms.ads;

public class AdInspectorError extends AdError {
    public AdInspectorError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
