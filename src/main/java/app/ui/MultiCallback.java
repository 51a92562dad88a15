/*
 * Gathers many small callbacks into one class. Each instance holds two captured objects, first and
 * second, and each interface method casts them to the types that its callback expects. An instance
 * therefore only works as the callback its constructor arguments were chosen for; any other use
 * fails with a ClassCastException. For CriticalSection, OnCompleteListener and Continuation, the
 * kind number also picks which branch runs. The callbacks cover favourite-route results, billing
 * purchase and product queries, push-token refresh, in-app message display, swipe refresh,
 * cancellation, the review flow and remote-config task chaining.
 */
package app.ui;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.LinearLayout;

import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.inappmessaging.FirebaseInAppMessagingDisplay;
import com.google.firebase.inappmessaging.FirebaseInAppMessagingDisplayCallbacks;
import com.google.firebase.inappmessaging.model.InAppMessage;
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler;
import com.google.firebase.remoteconfig.internal.ConfigRealtimeHttpClient;
import com.melvovio.billing.BillingManager;
import com.melvovio.subscription.library.Logger;
import com.melvovio.subscription.library.SubscriptionManager;
import com.melvovio.subscription.library.SubscriptionsListCallback;

import androidx.core.os.CancellationSignal;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.callback2.LibraryAccess;
import app.config.DispatchRunnable;
import app.departures.ui.FavouriteRoutesAdapter;
import app.journey.JourneyResultParser;
import app.push.IdListener;
import app.push.PushManager;
import app.push.RegistrationChain;
import app.route2.RouteCallback;
import app.route2.RoutePlannerState;

import java.lang.ref.WeakReference;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

import uk.co.teldera.isubway.model.SearchableLocation;
import uk.co.teldera.isubway.model.favourites.FavouriteRoute;
import uk.co.teldera.isubway.utils.AppUtils;
import uk.co.teldera.isubway.utils.CacheEntry;
import uk.co.teldera.isubway.utils.RouteKeys;

public final class MultiCallback implements OnSuccessListener<Object>, SwipeRefreshLayout.OnRefreshListener, com.android.billingclient.api.PurchasesResponseListener, IdListener, OnCompleteListener, CancellationSignal.OnCancelListener, SynchronizationGuard.CriticalSection, FirebaseInAppMessagingDisplay, Continuation, com.android.billingclient.api.ProductDetailsResponseListener, RouteCallback {

    /* Selects the behaviour for the interfaces that are shared by several callbacks. */
    public final int kind;

    /**
     * The callback's main receiver, such as the route adapter, billing manager, weak listener
     * reference or push manager, cast differently in each method.
     */
    public final Object first;

    /**
     * The second captured value, such as the route, an earlier purchase list, a URL or a Runnable.
     * Its type also depends on the callback.
     */
    public final Object second;

    public MultiCallback(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    /**
     * Billing constructor: it fixes kind at 2 and stores the earlier purchase list. The cast
     * throws at construction unless the list is an AbstractCollection, such as an ArrayList.
     */
    public MultiCallback(BillingManager billingManager, List list) {
        this.kind = 2;
        this.first = billingManager;
        this.second = (AbstractCollection) list;
    }

    @Override // app.route2.RouteCallback
    public final void onResult(JourneyResultParser journeyResultParser, boolean success, String response) {
        // Here first is the adapter and second is the favourite route whose online journey request
        // has just finished.
        FavouriteRoutesAdapter favouriteRoutesAdapter = (FavouriteRoutesAdapter) this.first;
        FavouriteRoute favouriteRoute = (FavouriteRoute) this.second;
        String origin = String.valueOf(favouriteRoute.origin);
        SearchableLocation searchableLocation = favouriteRoute.destination;
        AppUtils.logDebug("g", "onlineRequest result [" + origin + "][" + searchableLocation + "] success[" + success + "]");
        if (success) {
            try {
                // Journeys are read from msptl_response.server_response. A missing key or
                // malformed JSON throws, and the catch below handles it.
                JSONObject jSONObject = new JSONObject(response).getJSONObject("msptl_response").getJSONObject("server_response");
                System.currentTimeMillis();
                ArrayList arrayList = new ArrayList();
                journeyResultParser.parseJourneys(favouriteRoutesAdapter.context, jSONObject, arrayList, favouriteRoute.origin, favouriteRoute.destination);
                Iterator it = arrayList.iterator();
                while (it.hasNext()) {
                    RoutePlannerState routePlannerState = (RoutePlannerState) it.next();
                    // Picks the first journey that is not a bus and, when there is more than one
                    // journey, not a walk either. A walk is kept only when it is the sole result.
                    // Example: [WALK, BUS, X] skips WALK because the size is 3, skips BUS, and
                    // caches X; a single [WALK] is cached.
                    if (arrayList.size() <= 1 || !"WALK".equals(routePlannerState.json.optString("mode_key"))) {
                        if (!"BUS".equals(routePlannerState.json.optString("mode_key"))) {
                            // The key pairs origin with destination, so a later result for the
                            // same pair replaces this entry. break keeps only the first journey
                            // that matches.
                            String keyPair = RouteKeys.pairKey(favouriteRoute.origin, searchableLocation);
                            long currentTimeMillis = System.currentTimeMillis();
                            ConcurrentHashMap concurrentHashMap = RouteKeys.keyCache;
                            CacheEntry cacheEntry = new CacheEntry();
                            cacheEntry.data = routePlannerState;
                            cacheEntry.timestamp = currentTimeMillis;
                            concurrentHashMap.put(keyPair, cacheEntry);
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        // Runs on both success and failure, clearing the in-flight flag before the adapter redraws
        // this route.
        favouriteRoute.requesting = false;
        favouriteRoutesAdapter.refreshRoute(favouriteRoute);
    }

    @Override // g1.n_2
    public final void onQueryPurchasesResponse(com.android.billingclient.api.BillingResult billingResult, List list) {
        BillingManager billingManager = (BillingManager) this.first;
        Log.i("BillingManager", "queryPurchases Querying subscriptions result code: " + billingResult.getResponseCode());
        int responseCode = billingResult.getResponseCode();
        AbstractCollection abstractCollection = (AbstractCollection) this.second;
        // Code 0 is the Billing library's OK. On success, the earlier list in second and the newly
        // queried list are merged, earlier entries first. On any other code, only the earlier list
        // is processed, so it is never dropped.
        if (responseCode == 0) {
            ArrayList arrayList = new ArrayList();
            arrayList.addAll(abstractCollection);
            arrayList.addAll(list);
            billingManager.processQueriedPurchases(arrayList);
            return;
        }
        Log.e("BillingManager", "queryPurchases Got an error response trying to query subscription purchases. Proceed with IAP list");
        billingManager.processQueriedPurchases((List) abstractCollection);
    }

    @Override // g1.m_2
    public final void onProductDetailsResponse(com.android.billingclient.api.BillingResult billingResult, List arrayList) {
        int responseCode = billingResult.getResponseCode();
        String tag = SubscriptionManager.TAG;
        // first is a WeakReference to the listener, so this callback does not keep it alive. If
        // the reference has been cleared, the result is dropped without notice.
        WeakReference weakReference = (WeakReference) this.first;
        if (responseCode == 0) {
            Logger.debug(tag, "getListOfAvailableIaps onSkuDetailsResponse OK");
            if (weakReference.get() != null) {
                // The products held in second are appended in place to the list received from the
                // query. The combined list is logged entry by entry and passed to the listener.
                arrayList.addAll((ArrayList) this.second);
                Iterator it = arrayList.iterator();
                while (it.hasNext()) {
                    com.android.billingclient.api.ProductDetails details = (com.android.billingclient.api.ProductDetails) it.next();
                    StringBuilder sb = new StringBuilder("getListOfAvailableIaps iaps details [");
                    sb.append(details.getProductId());
                    sb.append("] [");
                    Logger.debug(tag, sb.append(details.getTitle()).append("]").toString());
                }
                ((SubscriptionsListCallback) weakReference.get()).onSubscriptionsAvailable((ArrayList) arrayList);
                return;
            }
            return;
        }
        Logger.debug(tag, "getListOfAvailableIaps onSkuDetailsResponse Failed");
        if (weakReference.get() != null) {
            ((SubscriptionsListCallback) weakReference.get()).onSubscriptionsUnavailable();
        }
    }

    @Override // app.push.IdListener
    public final void onId(String id) {
        PushManager pushManager = (PushManager) this.first;
        // A null id does nothing, and the stored counters are left unchanged.
        if (id != null) {
            ContextWrapper contextWrapper = (ContextWrapper) this.second;
            SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences("firebasecounters", 0);
            long lastCheck = sharedPreferences.getLong("last_check", 0L);
            int hash = sharedPreferences.getInt("hash", 0);
            sharedPreferences.getString("last_app_version", "");
            int hours = contextWrapper.getSharedPreferences("longbow", 0).getInt("hrs", 4);
            // A refresh happens when the id's hash differs from the stored one or the last check
            // is older than hrs hours, which defaults to 4. Example: 4 * 3600000 = 14400000 ms, so
            // a check made 5 hours ago passes. The long literal keeps the multiplication from
            // overflowing int.
            if (hash != id.hashCode() || System.currentTimeMillis() - lastCheck > hours * 3600000L) {
                // pending stops a second token fetch from starting while one is already marked in
                // progress. It is set before the fetch begins.
                if (pushManager.pending) {
                    return;
                }
                pushManager.pending = true;
                // The test flag is true only when notification_test_enabled equals t, ignoring
                // case; the default f gives false.
                PushManager.fetchToken(new RegistrationChain(pushManager, contextWrapper, contextWrapper.getSharedPreferences("firebasecounters", 0).getString("notification_test_enabled", "f").equalsIgnoreCase("t")));
            }
        }
    }

    @Override // com.google.firebase.inappmessaging.FirebaseInAppMessagingDisplay
    public final void displayMessage(InAppMessage inAppMessage, FirebaseInAppMessagingDisplayCallbacks firebaseInAppMessagingDisplayCallbacks) {
        // Passes the display instance from first, the activity from second, the message and its
        // callbacks to the display library's static helper.
        com.google.firebase.inappmessaging.display.FirebaseInAppMessagingDisplay.a((com.google.firebase.inappmessaging.display.FirebaseInAppMessagingDisplay) this.first, (Activity) this.second, inAppMessage, firebaseInAppMessagingDisplayCallbacks);
    }

    @Override // com.google.android.datatransport.runtime.synchronization.SynchronizationGuard.CriticalSection
    public final Object execute() {
        // kind 6 passes second as an Iterable to one method name; any other kind passes second as
        // a HashMap to another. The kind must therefore match the type that was stored.
        switch (this.kind) {
            case 6:
                return LibraryAccess.call(this.first, "lambda$logAndUpdateState$5", (Iterable) this.second);
            default:
                return LibraryAccess.call(this.first, "lambda$logAndUpdateState$7", (HashMap) this.second);
        }
    }

    @Override // SwipeRefreshLayout.OnRefreshListener
    public final void onRefresh() {
        ((PromoFragment) this.first).webView.loadUrl((String) this.second);
    }

    @Override // androidx.core.os.CancellationSignal.OnCancelListener
    public final void onCancel() {
        // androidx.transition's Transition.cancel, which the library keeps to itself
        LibraryAccess.call(this.first, "cancel");
        ((Runnable) this.second).run();
    }

    @Override // com.google.android.gms.tasks.OnCompleteListener
    public final void onComplete(Task task) {
        switch (this.kind) {
            // kind 4 ignores the task's outcome and only runs the Runnable in second.
            case 4:
                ((Runnable) this.second).run();
                return;
            default:
                // Review path: when the ReviewInfo request succeeds, the review flow is launched
                // on the activity held in second. A failed request only logs its exception
                // message.
                if (task.isSuccessful()) {
                    ((ReviewManager) this.first).launchReviewFlow((Activity) this.second, (ReviewInfo) task.getResult())
                            .addOnCompleteListener(new com.google.firebase.inappmessaging.internal.n_2(21));
                    return;
                }
                AppUtils.logDebug("reviewError", task.getException().getLocalizedMessage());
                return;
        }
    }

    @Override // com.google.android.gms.tasks.OnSuccessListener
    public final void onSuccess(Object obj) {
        List list = (List) obj;
        androidx.fragment.app.Fragment fragment = (androidx.fragment.app.Fragment) this.first;
        // A detached fragment has no activity, so the result list is dropped. Otherwise the list
        // and the LinearLayout from second are posted to the UI thread with runOnUiThread.
        if (fragment.getActivity() != null) {
            fragment.getActivity().runOnUiThread(new DispatchRunnable(fragment, 1, list, (LinearLayout) this.second));
        }
    }

    @Override // com.google.android.gms.tasks.Continuation
    public final Object then(Task task) {
        // kind 9 and kind 10 go to ConfigFetchHandler with a Date or a HashMap from second. Any
        // other kind goes to ConfigRealtimeHttpClient, with the task held in second and the
        // completed task.
        switch (this.kind) {
            case 9:
                return ConfigFetchHandler.c((ConfigFetchHandler) this.first, (Date) this.second, task);
            case 10:
                return ConfigFetchHandler.d((ConfigFetchHandler) this.first, (HashMap) this.second, task);
            default:
                return ConfigRealtimeHttpClient.a((ConfigRealtimeHttpClient) this.first, (Task) this.second, task);
        }
    }
}
