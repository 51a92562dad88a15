// Stand-in for the Google Mobile Ads identifier client (not served): answers as a device whose
// user has opted out of ad personalisation (the zeroed id).
package com.google.android.gms.ads.identifier;

import android.content.Context;

public class AdvertisingIdClient {
    private AdvertisingIdClient() {
    }

    /**
     * Returns at once on any thread here; the library's call blocks, throws IllegalStateException
     * on the main thread, and can fail without Play services.
     */
    public static Info getAdvertisingIdInfo(Context context) {
        return new Info("00000000-0000-0000-0000-000000000000");
    }

    public static final class Info {
        private final String id;

        public Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
