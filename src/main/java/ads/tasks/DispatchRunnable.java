/*
 * Packs four argument objects and an integer selector into one Runnable, so a single class can
 * stand for many different deferred calls. run() switches on the selector, casts the captured
 * objects to the types that branch expects and forwards them. Most branches hand off straight to
 * SDK helpers. Three carry their own logic: selectors 5 and 6 decide whether to show, wait for or
 * load an interstitial, and selector 7 builds a product-details query for the billing client. The
 * fields are set once in the constructor and never reassigned, so an instance always performs the
 * same call.
 */
package ads.tasks;

import app.analytics.Analytics;

import app.consent.AdLog;
import app.consent.AdState;
import app.consent.BlendedInterstitialManager;
import app.consent.InterstitialManager;
import app.consent.InterstitialManager2;
import app.consent.RefreshListener;


import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;



import com.applovin.adview.AppLovinAdView;
import com.applovin.adview.AppLovinAdViewDisplayErrorCode;
import com.applovin.adview.AppLovinAdViewEventListener;
import com.applovin.adview.AppLovinFullscreenAdViewObserver;
import com.applovin.impl.c5;
import com.applovin.impl.fc;
import com.applovin.impl.ka;
import com.applovin.impl.la;
import com.applovin.impl.sb;
import com.applovin.impl.sdk.j;
import com.applovin.impl.sdk.utils.ImageViewUtils;
import com.applovin.sdk.AppLovinAd;
import com.google.android.datatransport.TransportScheduleCallback;
import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.DefaultScheduler;
import com.google.firebase.crashlytics.internal.metadata.UserMetadata;
import com.inmobi.commons.core.configs.AdConfig;
import com.inmobi.media.C7;
import com.inmobi.media.Mc;
import com.inmobi.media.N4;
import com.inmobi.media.Nc;
import com.inmobi.media.f6;
import com.inmobi.media.h_2;
import com.inmobi.media.m6;
import com.inmobi.sdk.InMobiSdk;
import com.inmobi.sdk.SdkInitializationListener;
import com.melvovio.advertising.NetworkState;
import com.melvovio.billing.BillingManager;
import com.vungle.ads.internal.VungleInitializer;
import com.vungle.ads.internal.downloader.DownloadRequest;
import com.vungle.ads.internal.executor.VungleThreadPoolExecutor;
import com.vungle.ads.internal.load.BaseAdLoader;
import com.vungle.ads.internal.load.d_2;
import com.vungle.ads.internal.util.l_2;

import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import com.vungle.ads.InitializationListener;

import app.callback2.LibraryAccess;

// Deferred call: the selector picks which target receives the four captured values.
public final class DispatchRunnable implements Runnable {

    /**
     * Chooses the branch in run(): values 0 to 17 map to specific calls, and any other value,
     * including negatives, falls to the default branch.
     */
    public final int selector;
    /**
     * These are typed only as Object and each branch casts them, so an object of the wrong type
     * for the selector fails with ClassCastException when run() executes, not at construction.
     */
    public final Object first, second, third, fourth;

    /**
     * The selector comes last, after the four arguments. Callers must place the arguments in the
     * slots the chosen branch reads, because nothing is checked here.
     */
    public DispatchRunnable(Object first, Object second, Object third, Object fourth, int selector) {
        this.selector = selector;
        this.first = first; this.second = second; this.third = third; this.fourth = fourth;
    }

    @Override
    public void run() {
        // No value is returned, so each branch acts only through side effects on the objects it
        // was given.
        switch (selector) {
            // The scheduler's lambda is reached by its name string through LibraryAccess rather
            // than by a direct call, so a rename of that method would break this branch only at
            // run time.
            case 0: LibraryAccess.call((DefaultScheduler) first, "lambda$schedule$1", (TransportContext) second, (TransportScheduleCallback) third, (EventInternal) fourth); break;
            case 1: C7                                     .a((String) first, (C7) second, (JSONObject) third, (String) fourth); break;
            case 2: Mc                                     .b((h_2) first, (AdConfig) second, (Nc) third, (N4) fourth); break;
            case 3: m6                                     .a((m6) first, (Context) second, (String) third, (f6) fourth); break;
            case 4: InMobiSdk                              .a((Context) first, (SdkInitializationListener) second, (String) third, (JSONObject) fourth); break;
            case 5: {
                // Blended interstitial flow: when ads are not removed, a missing ad is created and
                // loaded, while an existing one is shown, replaced when expired, shown on load or
                // loaded again, depending on its state.
                BlendedInterstitialManager manager = (BlendedInterstitialManager) first;
                // The same bundle, tagged with the caller's source string and the type blended,
                // goes with every analytics event logged in this branch.
                Bundle bundle = new Bundle();
                bundle.putString("source", (String) second);
                bundle.putString("type", "blended");
                // adsRemoved is read from the shared AdState singleton when the task runs, not
                // when it was queued.
                if (!AdState.getInstance().adsRemoved) {
                    InterstitialManager interstitial = manager.currentAd;
                    NetworkState disconnected = NetworkState.DISCONNECTED;
                    FragmentActivity activity = (FragmentActivity) third;
                    RefreshListener listener = (RefreshListener) fourth;
                    if (interstitial == null) {
                        Analytics.logEvent(bundle, "Ads_Interstitial_Request_New");
                        AdLog.debug("g", "showCampaignNow create new interstitial");
                        AdLog.trace("g", "showCampaignNow create new interstitial");
                        LiveData networkState = manager.connectivityLiveData;
                        // Loading is skipped only when the connectivity LiveData exists and its
                        // current value is DISCONNECTED. A null LiveData or a null value still
                        // lets the load go ahead.
                        if (networkState != null && networkState.getValue() == disconnected) {
                            AdLog.debug("g", "showCampaignNow disconnected network skip");
                        } else {
                            (manager.currentAd = new InterstitialManager(manager)).load(activity, listener);
                        }
                    } else if (!AdState.getInstance().inBackground
                            && ((LifecycleRegistry) activity.getLifecycle()).getCurrentState().compareTo(Lifecycle.State.RESUMED) >= 0) {
                        // Reached only when the background flag is off and the lifecycle state is
                        // at least RESUMED. The cast throws if getLifecycle() returns anything
                        // other than a LifecycleRegistry.
                        AdLog.debug("g", "showCampaignNow foreground and resumed");
                        InterstitialManager current = manager.currentAd;
                        // Three states are tested in order: an ad already loaded, a load still in
                        // progress, and neither.
                        if (current.ad != null) {
                            AdLog.debug("g", "showCampaignNow use existing interstitial");
                            Analytics.logEvent(bundle, "Ads_Interstitial_Show_Existing");
                            // An expired ad is not shown. A fresh InterstitialManager replaces it
                            // and starts loading instead, so this path never calls show().
                            if (manager.currentAd.isExpired()) {
                                AdLog.debug("g", "showCampaignNow too old, replace");
                                AdLog.trace("g", "showCampaignNow replace old interstitial");
                                Analytics.logEvent(bundle, "Ads_Admob_Interstitial_Cache_Expired");
                                LiveData networkState = manager.connectivityLiveData;
                                if (networkState != null && networkState.getValue() == disconnected) {
                                    AdLog.debug("g", "showCampaignNow disconnected network skip");
                                } else {
                                    (manager.currentAd = new InterstitialManager(manager)).load(activity, listener);
                                }
                            } else {
                                AdLog.debug("g", "showCampaignNow show loaded interstitial");
                                AdLog.trace("g", "showCampaignNow show loaded interstitial");
                                manager.currentAd.show(activity);
                                // Clearing currentAd after the show means the next call creates a
                                // new manager rather than finding the one just shown.
                                manager.currentAd = null;
                            }
                        } else if (current.loading) {
                            AdLog.debug("g", "showCampaignNow wait for load complete");
                            AdLog.trace("g", "showCampaignNow wait for load complete");
                            Analytics.logEvent(bundle, "Ads_Interstitial_Request_Wait");
                            manager.currentAd.showWhenLoaded(activity);
                            // Display is left to the pending load through showWhenLoaded, and
                            // currentAd is cleared at once. A following call therefore starts a
                            // new manager instead of waiting on this one.
                            manager.currentAd = null;
                        } else {
                            AdLog.debug("g", "showCampaignNow request new interstitial");
                            AdLog.trace("g", "showCampaignNow request new interstitial");
                            Analytics.logEvent(bundle, "Ads_Interstitial_Request_New");
                            LiveData networkState = manager.connectivityLiveData;
                            if (networkState != null && networkState.getValue() == disconnected) {
                                AdLog.debug("g", "showCampaignNow disconnected network skip");
                            } else {
                                // Unlike the other load paths, this one reuses the existing
                                // manager, which holds neither an ad nor a running load, instead
                                // of creating a new one.
                                manager.currentAd.load(activity, listener);
                            }
                        }
                    } else {
                        // Covers both the background flag being set and an activity that has not
                        // reached RESUMED. Either way the cached manager is kept for a later call.
                        AdLog.debug("g", "showCampaignNow skipping, in background");
                        Analytics.logEvent(bundle, "Ads_Interstitial_Show_Background");
                    }
                } else {
                    // For subscribers this branch only logs: no analytics event is sent and
                    // currentAd is left unchanged.
                    AdLog.trace("g", "showCampaignNow skipping, user is subscriber");
                    AdLog.debug("g", "showCampaignNow, user is subscriber, abort");
                }
                break;
            }
            case 6: {
                // Normal interstitial flow, simpler than selector 5: only the background flag is
                // checked, with no network, expiry or lifecycle test.
                InterstitialManager2 manager = (InterstitialManager2) first;
                Bundle bundle = new Bundle();
                bundle.putString("source", (String) second);
                bundle.putString("type", "normal");
                if (!AdState.getInstance().adsRemoved) {
                    InterstitialManager interstitial = manager.interstitialAd;
                    FragmentActivity activity = (FragmentActivity) third;
                    if (interstitial == null) {
                        Analytics.logEvent(bundle, "Ads_Interstitial_Request_New");
                        AdLog.debug("w", "showCampaignNow create new interstitial");
                        AdLog.trace("w", "showCampaignNow create new interstitial");
                        // Unlike selector 5, the new InterstitialManager is not stored in a field
                        // by this branch. Only the owning manager passed to its constructor is
                        // linked to it.
                        new InterstitialManager(manager).load(activity, (RefreshListener) fourth);
                    } else if (!AdState.getInstance().inBackground) {
                        AdLog.debug("w", "showCampaignNow use existing interstitial");
                        AdLog.trace("w", "showCampaignNow use existing interstitial");
                        Analytics.logEvent(bundle, "Ads_Interstitial_Show_Existing");
                        // Shows without checking whether the ad has loaded or expired, then clears
                        // the field so the next call requests a new one.
                        manager.interstitialAd.show(activity);
                        manager.interstitialAd = null;
                    } else {
                        // In the background the existing ad is kept and only the event is logged.
                        Analytics.logEvent(bundle, "Ads_Interstitial_Show_Background");
                    }
                } else {
                    AdLog.debug("w", "showCampaignNow, user is subscriber, abort");
                    AdLog.trace("w", "showCampaignNow, user is subscriber, abort");
                }
                break;
            }
            case 7: {
                BillingManager billingManager = (BillingManager) first;
                // Each ID in second becomes a subs product and each ID in third an inapp product,
                // with subscriptions first. For example, two subscription IDs and no in-app IDs
                // give a list of size 2.
                ArrayList<QueryProductDetailsParams.Product> list = new ArrayList<>();
                for (String productId : (List<String>) second) {
                    list.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType("subs").build());
                }
                for (String productId : (List<String>) third) {
                    list.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType("inapp").build());
                }
                // With that example the log reads "[2] items".
                Log.d("BillingManager",
                        "querySkuDetailsAsync querying product details for [" + list.size() + "] items");
                // Two empty ID lists throw here from run(), after the count has been logged, and so
                // do two non-empty ones: all products except play pass subscriptions must share
                // one product type, so one call may carry only one of the two kinds.
                QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(list).build();
                // The listener in fourth receives the result asynchronously. This task returns as
                // soon as the query has been issued.
                billingManager.billingClient.queryProductDetailsAsync(params, (ProductDetailsResponseListener) fourth);
                break;
            }
            case 8: c5                                     .b((c5) first, (com.applovin.impl.adview.a_2) second, (Activity) third, (String) fourth); break;
            case 9: fc                                     .H((AppLovinAdViewEventListener) first, (AppLovinAd) second, (AppLovinAdView) third, (AppLovinAdViewDisplayErrorCode) fourth); break;
            case 10: la                                    .b((la) first, (ka) second, (Object) third, (List) fourth); break;
            // Arguments are passed out of slot order here: third becomes the Context, and second,
            // the ViewGroup, goes last.
            case 11: sb                                    .a((sb) first, (Context) third, (AppLovinFullscreenAdViewObserver) fourth, (ViewGroup) second); break;
            case 12: com.applovin.impl.sdk.c_2             .b((com.applovin.impl.sdk.c_2) first, (File) second, (com.applovin.impl.sdk.c_2.c_3) third, (com.applovin.impl.sdk.c_2.a_2) fourth); break;
            case 13: ImageViewUtils                        .d((j) first, (String) second, (ImageView) third, (Uri) fourth); break;
            case 14: com.applovin.impl.v_2                 .a((com.applovin.impl.v_2) first, (com.applovin.impl.v_2.b_2) second, (String) third, (String) fourth); break;
            case 15: UserMetadata                          .c((UserMetadata) first, (String) second, (Map) third, (List) fourth); break;
            case 16: VungleInitializer                     .c((Context) first, (String) second, (VungleInitializer) third, (InitializationListener) fourth); break;
            case 17: BaseAdLoader.c                        .a((File) first, (BaseAdLoader.c) second, (DownloadRequest) third, (BaseAdLoader) fourth); break;
            // Every selector outside 0 to 17 ends here, not only 18. An unexpected value therefore
            // fails with ClassCastException unless its objects are null or happen to match these
            // types.
            default: d_2                                   .a((com.vungle.ads.internal.load.c_2) first, (l_2) second, (com.vungle.ads.internal.downloader.i_2) third, (VungleThreadPoolExecutor) fourth); break;
        }
    }
}
