/*
 * Process-wide singleton of ad flags, created lazily by getInstance; banner refresh and
 * interstitial display both read these flags.
 */
package app.consent;

import java.util.ArrayList;

public final class AdState
{
    public static AdState instance;
    public boolean inBackground = false;
    public boolean adsRemoved = false;
    public boolean hasPendingUpdate = false;
    public final ArrayList stateListeners;

    public AdState()
    {
        stateListeners = new ArrayList<>();
    }

    public static AdState getInstance()
    {
        if (instance == null) {
            instance = new AdState();
        }

        return instance;
    }

    /**
     * True only when the app is in the foreground and ads have not been removed.
     */
    public final boolean canShowAds()
    {
        return ! inBackground && ! adsRemoved;
    }
}
