package app.consent;

import app.listeners.AdCountDownTimer;
import app.press.RetryTimerTask;
import app.ui.HomeActivityCallbacks;
import app.analytics.Analytics;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Timer;

/**
 * Counts interstitials per period in AdvertisingPreferences, retries failed loads and times the
 * next refresh.
 */
public final class InterstitialRefreshScheduler implements RefreshListener {
	public static final int DEFAULT_VALUE = 0;
	private static final String SHARED_PREFS_PERIOD_NUMBER = "NumberOfAdsForInterstitialPeriod";
	private static final String SHARED_PREFS_PERIOD_DATE = "DateOfPrimaryInterstitialForPeriod";
	private static final String SHARED_PREFS_NAME = "AdvertisingPreferences";
	public HomeActivityCallbacks campaign;
	/**
	 * This is a weak reference so the scheduler does not keep the activity alive; every use checks
	 * get() for null.
	 */
	public WeakReference activityRef;
	public AdCountDownTimer countDownTimer;
	public long backoffSeconds;
	public long maxAdsPerPeriod;
	public long retryCount;
	public long lastRefreshTime;
	public boolean shown;

	/**
	 *  Read the number of times the user has been shown ads in the current period
	 */
	private long getNumAdsPerPeriod () {
		if (activityRef != null && activityRef.get() != null) {
			return ((Context) activityRef.get())
					.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE)
					.getLong(SHARED_PREFS_PERIOD_NUMBER, DEFAULT_VALUE);
		}
		return 0;
	}

	/**
	 *  Store the number of times the user has been shown ads this period.
	 */
	public static void setNumberOfAdsThisPeriod (final Context activity, final long setNumber) {
		AdLog.logToRemote("x", "setNumberOfAdsThisPeriod [" + setNumber + "]");
		activity.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE)
				.edit()
				.putLong(SHARED_PREFS_PERIOD_NUMBER, setNumber)
				.apply();
	}
	
	// region Listeners
	
	@Override
	public void onInterstitialShown () {
		AdLog.logDebug("x", "onInterstitialShown");
		AdLog.logToRemote("x", "onInterstitialShown");
		shown = true;
	}
	
	public final void showCampaignNow () {
		AdLog.logDebug("x", "showCampaignNow");
		AdLog.logToRemote("x", "showCampaignNow");
		// In the background the request is only logged, and no timer is restarted here.
		if (AdState.getInstance().inBackground) {
			AdLog.logToRemote("x", "showCampaignNow in background");
			Analytics.logEvent("Ads_Interstitial_Refresh_Background_Req");
		} else {
			Analytics.logEvent("Ads_Interstitial_Refresh_Req");
			if (activityRef != null && activityRef.get() != null) {
				AdLog.logToRemote("x", "showCampaignNow in foreground");
				InterstitialManager2.getInstance().showCampaignNow((FragmentActivity) this.activityRef.get(), this, "Refresh");
			}
		}
	}
	
	@Override
	public void onInterstitialDismissed () {
		AdLog.logDebug("x", "onInterstitialDismissed");
		AdLog.logToRemote("x", "onInterstitialDismissed");
		if (activityRef == null || activityRef.get() == null) {
			AdLog.logDebug("x", "onInterstitialDismissed null activity, abort");
			return;
		}
		// Update the counter of how many times the user has now been shown ads this period
		long numberOfAdsThisPeriod = getNumAdsPerPeriod();
		// The period date is written when the stored count is 1 before this dismissal is added.
		// For example, a stored 1 writes the date and becomes 2.
		if (numberOfAdsThisPeriod == 1) {
			AdLog.logDebug("x", "onInterstitialDismissed Ad dismissed - First ad of backoff period seen, update the date of the primary ad");
			final Context context = (Context) activityRef.get();
			context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE)
					.edit()
					.putLong(SHARED_PREFS_PERIOD_DATE, new Date().getTime())
					.apply();
		}
		numberOfAdsThisPeriod++;
		final Context context = (Context) activityRef.get();
		setNumberOfAdsThisPeriod(context, numberOfAdsThisPeriod);
		AdLog.logDebug("x", "onInterstitialDismissed numberOfAdsThisPeriod [" + numberOfAdsThisPeriod + "] max [" + maxAdsPerPeriod + "]");
		// Check that we haven't shown the maximum number of ads in this time period.
		if (numberOfAdsThisPeriod <= maxAdsPerPeriod) {
			AdLog.logDebug("x", "onInterstitialDismissed User has not seen max number of ads this backoff period");
			// User has not met the max to show this period so start a timer now
			long s = backoffSeconds;
			// A backoff of 0 falls back to 5 seconds.
			if (s == 0) { s = 5; }
			startTimerToNextRefresh(s);
		} else {
			AdLog.logDebug("x", "onInterstitialDismissed User has seen max number of ads this backoff period");
			// Stop the timer after displaying a campaign as the maximum number has been reached for this period
			if (countDownTimer != null) {
				countDownTimer.cancel();
			}
		}
	}
	
	@Override
	public void onInterstitialFailed () {
		AdLog.logDebug("x", "onInterstitialFailed");
		AdLog.logToRemote("x", "onInterstitialFailed");
		
		if (activityRef == null || activityRef.get() == null || campaign == null) {
			AdLog.logDebug("x", "onInterstitialFailed null activity or listener");
			return;
		}
		// Set a limit for the number of retries for the interstitial ad
		final long interstitialAdRetryLimit = 5;
		
		AdLog.logDebug("x", "onInterstitialFailed interstitialAdRetryLimit = " + interstitialAdRetryLimit);
		// Increment the retry count
		retryCount++;
		AdLog.logDebug("x", "onInterstitialFailed retryCount [" + retryCount + "]");
		AdLog.logToRemote("x", "onInterstitialFailed retryCount [" + retryCount + "]");
		// We still have retries left
		if (retryCount < interstitialAdRetryLimit) {
			AdLog.logDebug("x", "onInterstitialFailed - Retry count < retry limit");
			AdLog.logToRemote("x", "onInterstitialFailed - Retry count < retry limit");
			(new Timer()).schedule(new RetryTimerTask(this, 2), 5000L);
		} else {
			retryCount = 0;
			AdLog.logDebug("x", "onInterstitialFailed Retry count is over or equal to the limit");
			AdLog.logToRemote("x", "onInterstitialFailed Retry count is over or equal to the limit");
			// Get interstitialRefresh backoff
			long s = backoffSeconds;
			// Default to 5 seconds when no backoff is set
			if (s == 0) { s = 5; }
			startTimerToNextRefresh(s);
		}
	}
	
// endregion

	public final void startTimerToNextRefresh (final long s) {
		AdLog.logDebug("x", "startTimerToNextRefresh");
		// The old timer is cancelled before the checks, so it cannot fire even when no new timer
		// is started.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		if (activityRef == null || activityRef.get() == null || campaign == null) {
			AdLog.logDebug("x", "startTimerToNextRefresh null activity or listener, abort");
			return;
		}
		// Seconds are converted to milliseconds; 30 gives 30000.
		final long interstitialRefresh = s * 1000;
		AdLog.logDebug("x", "startTimerToNextRefresh interstitialRefresh [" + interstitialRefresh + "]");
		AdLog.logToRemote("x", "startTimerToNextRefresh interstitialRefresh [" + interstitialRefresh + "]");
		Analytics.logEvent("Ads_Interstitial_Refresh_Count_Start");
		countDownTimer = new AdCountDownTimer(this, interstitialRefresh);
		countDownTimer.start();
	}
}
