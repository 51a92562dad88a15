/*
 * Decides whether an interstitial campaign may be shown and then shows it, in two kinds chosen by
 * type. Kind 0 runs the checks on whatever thread executes it: the activity is alive, ads are not
 * removed, no pending update suppresses this run, consent is given, and the backoff from AdFlags
 * has passed since the time stored under LAST_CAMPAIGN_TIME. When every check passes, it posts a
 * kind-1 copy onto the UI thread. Any other type calls InterstitialManager2.showCampaignNow, with
 * the fallback activity as the listener.
 */
package app.consent;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

import uk.co.teldera.isubway.ui.HomeActivity;

public final class InterstitialCheckTask implements Runnable {
	/**
	 * 0 runs the checks; any other value shows the campaign directly.
	 */
	public final int type;
	public final InterstitialManager2 manager;
	public final HomeActivity activity;
	public final HomeActivity fallbackActivity;

	public InterstitialCheckTask(final InterstitialManager2 manager, final HomeActivity activity, final HomeActivity fallbackActivity, final int type) {
		this.type = type;
		this.manager = manager;
		this.activity = activity;
		this.fallbackActivity = fallbackActivity;
	}

	@Override
	public final void run() {
		final InterstitialManager2 manager = this.manager;
		final HomeActivity activity = this.activity;

		switch (type) {
			case 0: {
				AdLog.logDebug("w", "shouldShowInterstitial");
				boolean show = false;
				if (!activity.isDestroyed()) {
					// Consent is checked twice because the first check only routes to this branch
					// and the second decides whether to log the reason.
					if (AdState.getInstance().adsRemoved
							|| AdState.getInstance().hasPendingUpdate
							|| !ConsentManager.getInstance().hasConsent(activity)) {
						if (!ConsentManager.getInstance().hasConsent(activity)) {
							AdLog.logDebug("w", "interstitial blocked because no GDPR consent granted");
						}
						if (AdState.getInstance().hasPendingUpdate) {
							AdLog.logDebug("w", "reset suppress flag");
							// The pending-update flag suppresses just this one check and is
							// cleared, so the next run is evaluated normally.
							AdState.getInstance().hasPendingUpdate = false;
						}
						AdLog.logDebug("w", "shouldShowInterstitial, false");
						AdLog.logToRemote("w", "shouldShowInterstitial, false");
					} else {
						final SharedPreferences advertisingPreferences = activity.getSharedPreferences("w", Context.MODE_PRIVATE);
						final long lastCampaignTime = advertisingPreferences.getLong("LAST_CAMPAIGN_TIME", 0);
						int backoffSeconds = app.consent.AdFlags.interstitialBackoffSeconds;
						AdLog.logDebug("w", "getInterstitialBackOff [" + backoffSeconds + "]");
						// First run
						if (lastCampaignTime == 0) {
							AdLog.logDebug("w", "First launch, giving the user " + backoffSeconds + " minutes before showing campaign");
							InterstitialManager2.saveLastInterstitialTime(activity);
							AdLog.logDebug("w", "shouldShowInterstitial, false");
							AdLog.logToRemote("w", "shouldShowInterstitial, false");
						} else {
							// Seconds elapsed since the last campaign
							final long difference = (new Date().getTime() - new Date(lastCampaignTime).getTime()) / 1000L;
							AdLog.logDebug("w", Long.toString(difference) + " seconds since last campaign");
							AdLog.logDebug("w", backoffSeconds + " second backoff is set");

							final boolean sufficientTimeHasPassed = difference >= backoffSeconds;
							AdLog.logDebug("w", "shouldShowInterstitial, " + sufficientTimeHasPassed);

							// Even when the backoff has passed, the 30-second guard can still
							// block the show.
							if (InterstitialManager2.hasJustShownInterstitial(activity)) {
								AdLog.logDebug("w", "interstitial has only just been shown");
								AdLog.logDebug("w", "shouldShowInterstitial, false");
								AdLog.logToRemote("w", "shouldShowInterstitial, false");
							} else {
								AdLog.logToRemote("w", "shouldShowInterstitial, " + sufficientTimeHasPassed);
								show = sufficientTimeHasPassed;
							}
						}
					}
				} else {
					AdLog.logDebug("w", "shouldShowInterstitial activity destoryed, skip");
				}
				if (show) {
					AdLog.logToRemote("w", "showCampaignIfAllowed true");
					// Showing has to happen on the UI thread, so a kind-1 copy carrying the same
					// manager and activities is posted there.
					activity.runOnUiThread(new InterstitialCheckTask(manager, activity, fallbackActivity, 1));
				} else {
					AdLog.logToRemote("w", "showCampaignIfAllowed false");
				}
			}
			break;

			default: {
				manager.showCampaignNow(activity, fallbackActivity, "");
			}
		}
	}
}
