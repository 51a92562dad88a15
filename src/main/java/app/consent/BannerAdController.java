/*
 * Builds and drives an adaptive AdMob banner inside a given RelativeLayout, and reports each ad
 * event to analytics and the remote log. The constructor sizes the banner from the screen width
 * and registers with AdState and the activity lifecycle. It then either sets the banner up at once
 * or waits until remote config is ready. initBanner reads the refresh settings before it creates
 * the AdView, so refreshSeconds decides the next step: at zero, the first ad is requested straight
 * away or once consent is given; above zero, requests are left to a handler on the main looper.
 * Lifecycle callbacks pause, resume and tear down that handler and the AdView.
 */
package app.consent;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.DefaultLifecycleObserver;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import app.ads.consent.AdConsentHelper;
import app.analytics.Analytics;
import app.remoteconfig.RemoteConfig;
import uk.co.teldera.isubway.ui.HomeActivity;
import uk.co.teldera.isubway.utils.AppUtils;

/**
 * The same instance is registered with AdState, ConsentManager and the activity lifecycle, and is
 * the AdView's listener, so ad, consent and lifecycle callbacks all land here.
 */
public final class BannerAdController extends AdListener implements DefaultLifecycleObserver, AdStateListener, BannerLifecycleListener {
	private static final String t = "t";
	public final RelativeLayout container;
	/**
	 * Fixed at construction from the screen width at that moment and reused by every AdView that
	 * initialiseView creates.
	 */
	public final AdSize adSize;
	public HomeActivity activity;
	public AdView adView;
	/**
	 * Built with 10; used only in onAdFailedToLoad to get the daily count for the
	 * Ads_Banner_Failed key.
	 */
	public final AdConsentHelper adCounter = new AdConsentHelper(10);
	/**
	 * Created by startAdvertRefreshHandler and stays null while manual refresh is off.
	 */
	public Handler refreshHandler;
	public RefreshRunnable refreshRunnable;
	/**
	 * Zero means manual refresh is off: initialiseView requests the first ad itself and no handler
	 * is started. A positive value turns on the refresh handler. It must be set by initBanner
	 * before initialiseView runs.
	 */
	public int refreshSeconds = 0;
	
	public BannerAdController (final HomeActivity activity, final RelativeLayout container) {
		this.container = container;
		adSize = getAdSize(activity);
		final AdState adState = AdState.getInstance();
		AdLog.logDebug("r", "addStateListener");
		adState.stateListeners.add(this);
		// The banner id comes from app.consent.AdFlags.bannerAdUnitId if set, else from remote config. With no id, setup waits
		// until remote config is ready.
		final String bannerId = app.consent.AdFlags.bannerAdUnitId != null ? app.consent.AdFlags.bannerAdUnitId : RemoteConfig.getInstance().remoteConfig.getString("ad_admob_banner_id");
		if (bannerId != null) {
			initBanner();
		} else {
			// With no id, a RefreshRunnable of kind 1 is handed to remote config's whenReady, so
			// this setup step is deferred until config is available.
			RemoteConfig.getInstance().whenReady(new RefreshRunnable(this, 1));
		}
		// If the activity is already resumed, the lifecycle replays the events up to its current
		// state to this new observer, so onResume can run right away.
		activity.getLifecycle().addObserver(this);
	}

	@NonNull
	private static AdSize getAdSize(final HomeActivity activity) {
		// Determine the screen width (less decorations) to use for the ad width.
		Display display = activity.getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics ();
		display.getMetrics(outMetrics);
		float widthPixels = outMetrics.widthPixels;
		final float density = outMetrics.density;
		// Converts pixels to dp for the adaptive size, truncating; for example, 1080 px at density
		// 2.75 gives 392 dp.
		int adWidth = (int) (widthPixels / density);
		// Get adaptive ad size and return for setting on the ad view.
		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
	}
	
	/**
	 * Acts only when AdState reports that ads are removed; otherwise it logs and returns without
	 * touching the container.
	 */
	public final void removeBanner() {
		AdLog.logDebug(t, "checkBannerShouldDisplay");
		if (AdState.getInstance().adsRemoved) {
			AdLog.logDebug(t, "removeBanner");
			AdLog.logToRemote(t, "remove banner");
			final RelativeLayout adContainer = container;
			if (adContainer != null) {
				adContainer.removeAllViews();
				// GONE rather than INVISIBLE, so the empty container no longer takes layout space.
				adContainer.setVisibility(View.GONE);
				if (activity != null) {
					AppUtils.logDebug(HomeActivity.class.getSimpleName(), "onBannerRemoved");
					activity = null;
				}
			}
		}
	}
	
	public final void initBanner() {
		AdLog.logDebug(t, "initBanner");
		// The refresh seconds are read only when the manual-refresh flag is on. With the flag on
		// and 60 seconds configured, refreshSeconds is 60; with the flag off it is 0, whatever
		// seconds value is configured. The long is narrowed to int.
		if (RemoteConfig.getInstance().remoteConfig.getBoolean("ad_banner_manual_refresh_enabled")) {
			refreshSeconds = (int) RemoteConfig.getInstance().remoteConfig.getLong("ad_banner_refresh_seconds");
		} else {
			refreshSeconds = 0;
		}
		AdLog.logToRemote(t, "init");
		// Must come after refreshSeconds is set, because initialiseView uses it to decide whether
		// to request the first ad.
		initialiseView();
		// Runs after the view is added, so when ads are removed the freshly added AdView is
		// cleared and hidden again.
		removeBanner();
		if (refreshSeconds > 0 && !AdState.getInstance().adsRemoved) {
			startAdvertRefreshHandler();
		}
	}

	private void startAdvertRefreshHandler () {
		AdLog.logDebug(t, "startAdvertRefreshHandler");
		// The main looper makes the runnable run on the UI thread, where the AdView has to be
		// used.
		refreshHandler = new Handler(Looper.getMainLooper());
		refreshRunnable = new RefreshRunnable(this, 0);
		// Posted with no delay, so the first refresh run happens as soon as the main thread is
		// free.
		refreshHandler.post(refreshRunnable);
	}
	
	public final void requestAdvert () {
		AdLog.logDebug(t, "requestAdvert");
		try {
			// With refresh off the request always goes ahead; with refresh on, AdState.canShowAds
			// must also allow it.
			if (refreshSeconds == 0 || AdState.getInstance().canShowAds()) {
				AdLog.logDebug(t, "logRequestEvent");
				final Bundle bundle = new Bundle();
				final String bannerId = app.consent.AdFlags.bannerAdUnitId;
				// Logs the unit id actually in use, with the same fallback as initialiseView.
				bundle.putString("admob_id", bannerId != null ? bannerId : RemoteConfig.getInstance().remoteConfig.getString("ad_admob_banner_id"));
				Analytics.logEvent(bundle, "Ads_Banner_Startup");
				// adView is still null if initialiseView has not run yet, in which case only the
				// analytics event is sent.
				if (adView != null) {
					AdLog.logToRemote(t, "loadAd");
					AdLog.logDebug(t, "getDefaultAdRequest");
					adView.loadAd(new AdRequest.Builder().build());
				}
			}
		} catch (final Exception e) {
			// Any exception is only printed; nothing here schedules a retry.
			e.printStackTrace();
		}
	}
	
	private void initialiseView () {
		AdLog.logDebug(t, "initialiseView");
		final RelativeLayout adContainer = container;
		adView = new AdView(adContainer.getContext());
		adView.setAdSize(adSize);
		final String bannerId = app.consent.AdFlags.bannerAdUnitId;
		adView.setAdUnitId(bannerId != null ? bannerId : RemoteConfig.getInstance().remoteConfig.getString("ad_admob_banner_id"));
		// Stops the banner's child views from taking focus.
		adView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		adView.setAdListener(this);
		final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.ALIGN_BOTTOM, RelativeLayout.TRUE);
		adView.setLayoutParams(params);
		// addView throws if the child already has a parent, so the parent check keeps a second
		// call from adding the view twice.
		if (adView != null && adView.getParent() == null) {
			adContainer.addView(adView);
			// Only request the first ad here when manual refresh is disabled
			if (refreshSeconds == 0) {
				if (ConsentManager.getInstance().hasConsent(adContainer.getContext())) {
					AdLog.logDebug(t, "has given GDPR consent, request first ad");
					requestAdvert();
				} else {
					// Without consent, no request is made here; this instance is added to
					// ConsentManager's listeners instead.
					ConsentManager.getInstance().listeners.add(this);
				}
			} else {
				AdLog.logDebug(t, "adview init complete, waiting for manual refresh");
			}
		}
	}
	
	@Override
	public final void onAdLoaded () {
		AdLog.logDebug(t, "onAdLoaded");
		Analytics.logEvent("Ads_Admob_Banner_Loaded");
		AdLog.logToRemote(t, "ad loaded");
		AdLog.logDebug(t, "logBannerDisplayed");
		if (activity != null) {
			AppUtils.logDebug(HomeActivity.class.getSimpleName(), "onBannerAdDisplayed");
		}
		// Sends the impressed event as soon as the ad loads, separately from the SDK's
		// onAdImpression below.
		Analytics.logEvent(new Bundle(), "Ads_Banner_Impressed");
	}
	
	@Override
	public final void onAdFailedToLoad (@NonNull final LoadAdError adError) {
		AdLog.logDebug(t, "onAdFailedToLoad reason " + adError.toString());
		Analytics.logEvent("Ads_Admob_Banner_Failed");
		AdLog.logToRemote(t, "failed to load [" + adError.getMessage() + "]");
		final Bundle bundle = new Bundle();
		bundle.putString("error", adError.getMessage());
		bundle.putInt("value", adError.getCode());
		RelativeLayout container = this.container;
		if (container != null && container.getContext() != null) {
			bundle.putInt("count", adCounter.incrementDailyCount(container.getContext(), "Ads_Banner_Failed"));
		}
		if (adError.getCode() == 0) {
			Analytics.logEvent(bundle, "Ads_Banner_Potential_Adblock");
		}
		Analytics.logEvent(bundle, "Ads_Banner_Failed");
	}
	
	@Override
	public final void onAdImpression () {
		AdLog.logDebug(t, "onAdImpression");
		AdLog.logToRemote(t, "ad impressed");
		final Bundle bundle = new Bundle();
		// Response info is only available once a response has arrived, hence the null check before
		// reading the mediation adapter.
		if (adView != null && adView.getResponseInfo() != null) {
			AdLog.logDebug(t, "mediation: [" + adView.getResponseInfo().getMediationAdapterClassName() + "]");
			bundle.putString("mediation", adView.getResponseInfo().getMediationAdapterClassName());
		}
		Analytics.logEvent(bundle, "Ads_Admob_Banner_Impressed");
	}
	
	@Override
	public final void onAdClosed () {
		AdLog.logDebug(t, "onAdClosed");
	}
	
	@Override
	public final void onAdOpened () {
		AdLog.logDebug(t, "onAdOpened");
		AdLog.logToRemote(t, "ad opened");
	}
	
	@Override
	public final void onAdClicked () {
		AdLog.logDebug(t, "onAdClicked");
		AdLog.logToRemote(t, "ad clicked");
		Analytics.logEvent("Ads_Admob_Banner_Clicked");
	}
	
	@Override
	public final void onDestroy (LifecycleOwner owner) {
		AdLog.logDebug(t, "notifyActivityDestroy");
		final AdState adState = AdState.getInstance();
		AdLog.logDebug("r", "removeStateListener");
		adState.stateListeners.remove(this);
		if (adView != null) {
			adView.destroy();
		}
		if (refreshHandler != null && refreshRunnable != null) {
			refreshHandler.removeCallbacks(refreshRunnable);
		}
	}
	
	@Override
	public final void onResume (@NonNull final LifecycleOwner owner) {
		// Removing first and then posting with a 500 ms delay leaves exactly one queued refresh
		// run. If refresh is on but no handler exists yet, one is created and posts at once.
		if (refreshSeconds > 0 && refreshHandler != null && refreshRunnable != null) {
			refreshHandler.removeCallbacks(refreshRunnable);
			refreshHandler.postDelayed(refreshRunnable, 500);
		} else if (refreshSeconds > 0) {
			startAdvertRefreshHandler();
		}
	}
	
	@Override
	public final void onPause (@NonNull final LifecycleOwner owner) {
		// Only the queued run is removed; the handler and runnable are kept so that onResume can
		// post them again.
		if (refreshSeconds > 0 && refreshHandler != null && refreshRunnable != null) {
			refreshHandler.removeCallbacks(refreshRunnable);
		}
	}
}
