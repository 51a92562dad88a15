/*
 * Runnable for a BannerAdController. Mode 0 performs one step of the periodic banner refresh and
 * reposts the controller's refresh runnable; any other mode calls initBanner.
 */
package app.consent;

import android.content.Context;
import android.os.Handler;
import android.view.View;

public final class RefreshRunnable implements Runnable
{
    public final int mode;

    public final BannerAdController target;

    public RefreshRunnable(BannerAdController bannerAdController, int index)
    {
        this.mode = index;
        this.target = bannerAdController;
    }

    @Override
    public final void run()
    {
        switch (this.mode) {
            case 0:
                AdLog.logDebug("t", "startAdvertRefreshHandler run()");
                View adView = target.adView;
                // With no ad view or no context, the step does nothing and is not reposted, so the
                // loop ends.
                if (adView != null && adView.getContext() != null) {
                    // Once ads are removed, the banner is removed and nothing is reposted, which
                    // ends the loop.
                    if (! AdState.getInstance().adsRemoved) {
                        // A request needs the app in the foreground and Google ads consent, but
                        // the reschedule below runs either way, so the loop keeps ticking in the
                        // background.
                        if (AdState.getInstance().canShowAds()) {
                            ConsentManager cm = ConsentManager.getInstance();
                            Context context = target.adView.getContext();
                            boolean can = cm.canShowGoogleAds(context);
                            if (can == true) {
                                AdLog.logDebug("t",
                                        "startAdvertRefreshHandler requestAdvert");
                                AdLog.logToRemote("t", "ad refresh request");
                                target.requestAdvert();
                            }
                        }
                        // Reposts the controller's current refresh runnable, which is not
                        // necessarily this one; a null field stops the loop.
                        RefreshRunnable r = target.refreshRunnable;
                        if (r != null) {
                            Handler handler = target.refreshHandler;

                            // Delay until the next refresh, shorter while consent is not yet given
                            int ms;
                            ConsentManager cm = ConsentManager.getInstance();
                            Context context = target.adView.getContext();
                            boolean can = cm.canShowGoogleAds(context);
                            // Delays are 2,000 ms without consent, 22,000 ms when refreshSeconds
                            // is 0, and otherwise refreshSeconds times 1000; for example, 30 gives
                            // 30,000 ms.
                            if (can == false) {
                                AdLog.logDebug("t", "getRefreshTime [pre GDPR]");
                                ms = 2000;
                            } else if (target.refreshSeconds == 0) {
                                ms = 22000;
                            } else {
                                AdLog.logDebug("t", "getRefreshTime [" + target.refreshSeconds + "]");
                                ms = target.refreshSeconds * 1000;
                            }

                            handler.postDelayed(r, ms);
                        }
                    } else {
                        AdLog.logDebug("t", "startAdvertRefreshHandler remove ads purchased");
                        target.removeBanner();
                    }
                }
                break;
            // Any non-zero mode initialises the banner instead of refreshing it.
            default:
                target.initBanner();
        }
    }
}
