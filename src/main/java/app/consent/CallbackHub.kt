/*
 * Implements several unrelated callback interfaces on one object whose four untyped slots change
 * meaning with the method that fires. Each method casts the slots to what that path needs and
 * forwards them, usually to a static helper. For billing, a successful subscription query either
 * chains a second query for one-time products or hands the results to a weakly held callback. For
 * connectivity, only a change to connected preloads an interstitial. For fragment animations,
 * cancellation tears down the view transition and completes the effect.
 */
package app.consent

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import app.ui.MultiCallback
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.ProductDetails as ProductSku
import com.applovin.impl.a0_2
import com.applovin.impl.cc
import com.applovin.impl.dc
import com.applovin.impl.h0_2
import com.applovin.impl.kb
import com.applovin.impl.r_2
import com.applovin.impl.x_2
import com.applovin.impl.z_2
import com.applovin.impl.sdk.AppLovinAdServiceImpl
import com.applovin.mediation.MaxDebuggerAdUnitDetailActivity
import com.applovin.sdk.AppLovinAdLoadListener
import com.melvovio.advertising.NetworkState
import com.melvovio.subscription.library.Logger
import com.melvovio.subscription.library.SubscriptionManager
import com.melvovio.subscription.library.SubscriptionsListCallback
import java.lang.ref.WeakReference
import java.util.ArrayList
import org.json.JSONObject
import androidx.core.os.CancellationSignal.OnCancelListener as ConfigListener
import android.view.ViewGroup
import app.callback2.LibraryAccess

class CallbackHub(
    @JvmField val owner: Any?,
    @JvmField val listener: Any?,
    @JvmField val data: Any?,
    @JvmField val extra: Any?
) : Observer<Any?>, ConfigListener, com.applovin.impl.sdk.d_2.a_2, com.applovin.impl.sdk.c_2.c_3,
    dc.a_2, r_2.b_2, ProductDetailsResponseListener {

    /**
     * Forwards all four slots plus both arguments to x_2.b; the data slot may be null.
     */
    override fun a(adWebView: kb, imageStream: cc) {
        val extraInfo = extra as a0_2
        x_2.b(
            owner as x_2,
            listener as com.applovin.impl.sdk.j,
            data as z_2?,
            extraInfo,
            adWebView,
            imageStream
        )
    }

    /**
     * Response code 0 is BillingResponseCode.OK. Any other code reports unavailability, but only
     * if the weakly held callback still exists.
     */
    override fun onProductDetailsResponse(result: BillingResult, skuList: List<ProductSku>) {
        val manager = owner as SubscriptionManager
        val tag = SubscriptionManager.TAG
        if (result.responseCode == 0) {
            val ref = extra as WeakReference<SubscriptionsListCallback>
            Logger.debug(tag, "getListOfAvailableSubscriptions onSkuDetailsResponse OK")
            // The cast requires the billing library to hand over an ArrayList.
            val allInApps = skuList as ArrayList<ProductSku>
            for (sd in allInApps) {
                Logger.debug(
                    tag,
                    StringBuilder("getListOfAvailableSubscriptions subs details [").append(sd.productId).append("] [")
                        .append(sd.name).append("]").toString()
                )
            }
            // The listener slot holds the product IDs for one-time purchases. If it holds any,
            // their query runs next and the subscription results ride along in the MultiCallback.
            // If it is empty, the subscriptions are returned at once.
            val allInApps1 = listener as ArrayList<String>
            if (allInApps1.size > 0) {
                Logger.debug(tag, "getListOfAvailableSubscriptions request one time purchases")
                Logger.debug(tag, "getListOfAvailableIaps")
                // This reference wraps the data slot, not the extra slot, so the chained result
                // goes to whatever callback was stored there.
                val callbackRef = WeakReference(data as SubscriptionsListCallback?)
                val manager_ = manager.billingManager
                val list = ArrayList<String>()

                manager_.querySkuDetailsAsync(
                    list,
                    allInApps1,
                    MultiCallback(12, callbackRef, skuList)
                )
            } else {
                Logger.debug(tag, "getListOfAvailableSubscriptions return result")
                val callbacks = ref.get()
                if (callbacks != null) {
                    callbacks.onSubscriptionsAvailable(allInApps)
                }
            }
        } else {
            Logger.debug(tag, "getListOfAvailableSubscriptions onSkuDetailsResponse Failed")
            val ref = extra as WeakReference<SubscriptionsListCallback>
            if (ref.get() != null) {
                val callbacks = ref.get() as SubscriptionsListCallback
                callbacks.onSubscriptionsUnavailable()
            }
        }
    }

    /**
     * Only a CONNECTED state does work. The activity and callback must be non-null and the
     * activity not destroyed. The saved Bundle may be null.
     */
    override fun onChanged(param: Any?) {
        val netState = param as NetworkState?
        val handler = owner as BlendedInterstitialManager
        AdLog.logDebug("g", "preLoadCampaign ConnectivityLiveData State Change")
        if (netState == NetworkState.CONNECTED) {
            AdLog.logDebug("g", "preLoadCampaign ConnectivityLiveData Connected")
            val activity = listener as FragmentActivity?
            if (activity != null && !activity.isDestroyed) {
                val callback = data as RefreshListener?
                if (callback != null) {
                    val savedState = extra as Bundle?
                    handler.preloadAction(activity, callback, savedState, true)
                }
            }
        } else if (netState == NetworkState.DISCONNECTED) {
            AdLog.logDebug("g", "preLoadCampaign ConnectivityLiveData Disconnected")
        } else {
            AdLog.logDebug("g", "preLoadCampaign ConnectivityLiveData Unknown")
        }
    }

    override fun onCancel() {
        // The fragment library's special effects controller, its animation info and operation
        // are internal to it.
        var c = listener!!
        val l = data!!
        var animInfo = extra
        val fragmentStateManager = owner as View
        // The animation is cleared before the container ends the view transition, so the view is
        // not left mid-animation when it is released.
        fragmentStateManager.clearAnimation()
        (LibraryAccess.call(c, "getContainer") as ViewGroup).endViewTransition(fragmentStateManager)
        // Completing the effect lets the operation that owns this animation finish despite the
        // cancellation.
        LibraryAccess.call(l, "completeSpecialEffect")
        if (Log.isLoggable("FragmentManager", Log.VERBOSE)) {
            Log.v(
                "FragmentManager",
                "Animation from operation " + animInfo + " has been cancelled."
            )
        }
    }

    /**
     * Forwards to x_2.c, reordering the slots and adding the debugger activity.
     */
    override fun a(activity: Activity) {
        val delegate = extra as com.applovin.impl.sdk.j
        val i = activity as MaxDebuggerAdUnitDetailActivity
        val listener1 = listener as z_2
        val sdk1 = data as a0_2
        val manager1 = owner as cc
        x_2.c(manager1, listener1, sdk1, delegate, i)
    }

    /**
     * Forwards a loaded ad to AppLovinAdServiceImpl.d with the JSON from the data slot.
     */
    override fun a(component: com.applovin.impl.sdk.ad.b_2) {
        val json = data as JSONObject
        val callback = extra as h0_2
        val service = owner as AppLovinAdServiceImpl
        AppLovinAdServiceImpl.d(service, listener as AppLovinAdLoadListener, json, callback, component)
    }

    /**
     * Forwards a failure and its error text to d_2.b with all four slots.
     */
    override fun a(component: com.applovin.impl.sdk.ad.b_2, error: String) {
        val callback = extra as h0_2
        com.applovin.impl.sdk.d_2.b(
            owner as com.applovin.impl.sdk.d_2,
            listener as com.applovin.impl.sdk.d_2.a_2,
            (data as com.applovin.impl.sdk.c_2.a_2),
            callback,
            component,
            error
        )
    }
}
