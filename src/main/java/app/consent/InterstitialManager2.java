/*
 * Coordinates interstitial display as a lazily created singleton that receives InterstitialManager
 * callbacks. The last campaign time is kept in the "w" shared preferences under
 * LAST_CAMPAIGN_TIME, and hasJustShownInterstitial reads it to keep a 30-second gap.
 * saveLastInterstitialTime hands a StartupTask of kind 5 to a shared cached thread pool.
 * showCampaignNow defers a DispatchRunnable until remote config is ready. When an ad is later
 * reported ready, it is shown only if AdState allows ads and nothing was shown in the last 30
 * seconds; otherwise it is kept in interstitialAd.
 */
package app.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import ads.tasks.DispatchRunnable;
import app.config.StartupTask;
import app.analytics.Analytics;
import app.remoteconfig.RemoteConfig;

public final class InterstitialManager2 implements BlendedInterstitialListener {
	/**
	 * The cast holds because newCachedThreadPool returns a ThreadPoolExecutor; its threads are
	 * made on demand, reused, and end after 60 idle seconds.
	 */
	public static final ThreadPoolExecutor executor = (ThreadPoolExecutor) Executors.newCachedThreadPool();
	/**
	 * Holds an ad that became ready but could not be shown; it is cleared once the ad is shown,
	 * fails or reports shown.
	 */
	public InterstitialManager interstitialAd;
	public static InterstitialManager2 instance;

	public static InterstitialManager2 getInstance () {
		// Created on the first call and reused afterwards.
		if (instance == null) {
			instance = new InterstitialManager2();
		}
		return instance;
	}

	/**
	 *  Check we've not just shown an interstitial
	 */
	public static boolean hasJustShownInterstitial (final Context context) {
		AdLog.logDebug("w", "hasJustShownInterstitial check we've not just shown an interstitial");
		final SharedPreferences advertisingPreferences = context.getSharedPreferences("w", Context.MODE_PRIVATE);
		// A missing value reads as 0, which means no campaign time is recorded and the method
		// returns false.
		final long lastCampaignTime = advertisingPreferences.getLong("LAST_CAMPAIGN_TIME", 0);
		if (lastCampaignTime > 0) {
			final long diff = new Date().getTime() - new Date(lastCampaignTime).getTime();
			// The difference is in milliseconds: a time stored 20000 ms ago returns true, and one
			// stored 45000 ms ago returns false.
			if (diff < 30000) {
				AdLog.logDebug("w", "hasJustShownInterstitial shown in last 30 seconds");
				return true;
			} else {
				AdLog.logDebug("w", "hasJustShownInterstitial not shown recently (diff " + diff + "s)");
			}
		}
		return false;
	}
	
	public static void saveLastInterstitialTime (final Context context) {
		AdLog.logDebug("w", "saveLastInterstitialTime");
		final StartupTask storeLastInterstitialTimeTask = new StartupTask(context, 5);
		// Runs on the pool, so this method returns before the task has done its work.
		executor.execute(storeLastInterstitialTimeTask);
	}
	
	// region Listeners
	
	@Override
	public final boolean isBlendedEnabled () {
		// Always false, so blended interstitials are never enabled through this manager.
		return false;
	}
	
	@Override
	public final void onInterstitialReady (@Nullable final FragmentActivity activity, final InterstitialManager ad, final boolean isBlendable) {
		Analytics.logEvent("Ads_Interstitial_Ready");
		// Stored before the checks, so an ad that is held back stays available for later.
		interstitialAd = ad;
		if (activity != null && !activity.isDestroyed()) {
			if (canShowInterstitial()) {
				AdLog.logInfo("w", "onInterstitialReady safe to show");
				AdLog.logToRemote("w", "onInterstitialReady safe to show");
				if (hasJustShownInterstitial(activity)) {
					AdLog.logInfo("w", "onInterstitialReady hasJustShownInterstitial, lets wait a bit");
					// The ad is held rather than dropped, because interstitialAd still points at
					// it.
					Analytics.logEvent("Ads_Interstitial_Hold");
				} else {
					interstitialAd.showLoadedAd(activity);
					// Cleared right after showing, so the same ad cannot be shown a second time
					// from here.
					interstitialAd = null;
				}
			} else {
				AdLog.logInfo("w", "onInterstitialReady not safeToShowInterstitial - save for later");
				Analytics.logEvent("Ads_Interstitial_Hold");
			}
		} else {
			AdLog.logInfo("w", "onInterstitialReady activity has died");
		}
	}
	
	@Override
	public void onInterstitialFailed () {
		AdLog.logDebug ("w", "onInterstitialFailed");
		AdLog.logToRemote("w", "onInterstitialFailed");
		// A failure drops any ad that was being held.
		interstitialAd = null;
		final Bundle bundle = new Bundle();
		bundle.putString("type", "normal");
		Analytics.logEvent (bundle, "Ads_Interstitial_Failed");
	}
	
	@Override
	public void onInterstitialShown (final Context context) {
		AdLog.logDebug ("w", "onInterstitialShown");
		AdLog.logToRemote("w", "onInterstitialShown");
		interstitialAd = null;
		// saveLastInterstitialTime is called both when an ad is shown and when it is dismissed.
		saveLastInterstitialTime(context);
		final Bundle bundle = new Bundle();
		bundle.putString("type", "normal");
		Analytics.logEvent (bundle, "Ads_Interstitial_Impressed");
	}
	
	@Override
	public final boolean canShowInterstitial () {
		// Delegates entirely to AdState, so the banner and the interstitial share the same rule.
		return AdState.getInstance().canShowAds();
	}
	
	@Override
	public void onInterstitialDismissed (final Context context) {
		AdLog.logDebug ("w", "onInterstitialDismissed");
		AdLog.logToRemote("w", "onInterstitialDismissed");
		saveLastInterstitialTime(context);
		final Bundle bundle = new Bundle();
		bundle.putString("type", "normal");
		Analytics.logEvent (bundle, "Ads_Interstitial_Closed");
	}
	
	public final void showCampaignNow (final FragmentActivity activity, final RefreshListener listener, final String source) {
		AdLog.logDebug("w", "showCampaignNow source[" + source + "]");
		AdLog.logToRemote("w", "showCampaignNow source[" + source + "]");
		// A null or destroyed activity ends the request here, with only a log line.
		if (activity != null && !activity.isDestroyed()) {
			// A DispatchRunnable of kind 6, carrying this manager, the source, the activity and
			// the listener, runs once remote config is ready.
			RemoteConfig.getInstance().whenReady(new DispatchRunnable(this, source, activity, listener, 6));
		} else {
			AdLog.logDebug("w", "showCampaignNow activity was dead, abort");
		}
	}
}
