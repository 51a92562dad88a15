/*
 * Wraps a Play Billing client. It connects on construction, checks each purchase's signature
 * against a public key, keeps verified purchases that are not in state 4 in a shared list, and
 * reports results through a BillingUpdatesListener. Work that needs the service goes through
 * runWhenConnected, which runs it at once when serviceConnected is set and otherwise hands it to
 * startServiceConnection on one background thread. Purchases reach handlePurchase by two paths:
 * the client's onPurchasesUpdated callback appends to the list, and processQueriedPurchases
 * rebuilds it. Consume requests are deduplicated by purchase token. After destroy ends a ready
 * connection, startServiceConnection ignores requests.
 */
package com.melvovio.billing;


import app.callback2.ActionRunnable2;

import app.ui.ActionRunnable;

import billing.BillingRunnable;
import billing.BillingSetupRunnable;
import billing.PurchaseQueryListener;


import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

// current implementation supports querying in-app purchase and subscriptions yet does not have a way
// to differentiate; if that becomes needed, we need to add isFeaturePurchased(String productId, String productType)
// and consume then needs skuType as well; for now assuming keys distinguish.

public class BillingManager implements PurchasesUpdatedListener {
	
    public final BillingUpdatesListener listener;
    public final Context context;
    /**
     * Not final, because destroy sets it to null once a ready connection is ended. From then on
     * startServiceConnection returns without queuing anything.
     */
    public BillingClient billingClient;
    public final String publicKey;
    /**
     * There is only one worker thread, so connection attempts queued by startServiceConnection run
     * one after another in submission order.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Holds purchases that passed signature checking and are not in state 4. Query results replace
     * its contents, while update callbacks append with no duplicate check.
     */
    public final ArrayList<Purchase> purchases = new ArrayList<>();
    /**
     * Created lazily by consumeAsync. Once a token is in this set, later consume requests for that
     * token return early.
     */
    public HashSet<String> pendingConsumeTokens;
    /**
     * Read by runWhenConnected to choose between running work on the caller's thread and queuing a
     * connection attempt.
     */
    public boolean serviceConnected;
    public long reconnectDelayMillis = 1000;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BillingManager(Context context, final BillingUpdatesListener updatesListener, String pk) {
        Log.d("BillingManager", "Creating Billing client.");
        this.context = context;
        this.publicKey = pk;
        this.listener = updatesListener;
        BillingClient.Builder builder = BillingClient.newBuilder(context);
        builder.setListener(this);
        builder.enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build());
        billingClient = builder.build();

        Log.d("BillingManager", "Starting setup.");
        startServiceConnection(new BillingSetupRunnable(this,0));
    }

    public final void runWhenConnected(Runnable runnable) {
        if(serviceConnected) {
            // Runs synchronously on whatever thread called, not on the executor.
            runnable.run();
        } else {
            startServiceConnection(runnable);
        }
    }

    public boolean isServiceConnected() {return serviceConnected;}
    @Deprecated
    public boolean isIsServiceConnected() {return isServiceConnected();}
    

    public void startServiceConnection(final Runnable executeOnSuccess) {
        // After destroy the client is null, so the runnable is dropped and never runs.
        if(billingClient == null) {
            return;
        }
        
        Runnable check = new BillingRunnable(this, executeOnSuccess,1) ; 
        executor.execute(check);
    }
    
    public void querySkuDetailsAsync(final List<String> inappSkuKeys,
                                      final List<String> subscriptionSkuKeys,
                                      final ProductDetailsResponseListener listener) {
        runWhenConnected(new ads.tasks.DispatchRunnable(this,inappSkuKeys,subscriptionSkuKeys,listener,7));
    }

    public void queryPurchases() {
        runWhenConnected(new BillingSetupRunnable(this,1));
    }

    public boolean isFeaturePurchased(String sku) {
        // A product counts as owned if any stored purchase lists it, whether or not that purchase
        // has been acknowledged yet.
        for (Purchase p : purchases) {
            if (p.getProducts().contains(sku)) return true;
        }
        return false;
    }

    public final void handlePurchase(Purchase purchase) {
        boolean verified;
        try {
            // An IOException during verification is treated the same as a bad signature, so the
            // purchase is skipped.
            verified = Security.verifyPurchase(publicKey, purchase.getOriginalJson(), purchase.getSignature());
        } catch (IOException e) {
            Log.e("BillingManager", "Got an exception trying to validate a purchase: " + e);
            verified = false;
        }
        if (!verified) {
            Log.w("BillingManager", "Got a purchase: " + purchase + "; but signature is bad. Skipping...");
            return;
        }
        Log.d("BillingManager", "Got a verified purchase: " + purchase);
        // JSON that cannot be parsed drops the purchase silently, even though its signature
        // passed.
        JSONObject purchaseObj; try { purchaseObj = new JSONObject(purchase.getOriginalJson()); } catch (org.json.JSONException e) { return; }
        // A missing acknowledged field counts as acknowledged, so no acknowledgement is queued,
        // and a missing purchaseState defaults to 1, which counts as purchased. For example,
        // {"purchaseState":0,"acknowledged":false} is stored and queues the acknowledgement task,
        // while {"purchaseState":4} is neither stored nor acknowledged.
        boolean ack = purchaseObj.optBoolean("acknowledged", true);
        int purchaseState = purchaseObj.optInt("purchaseState", 1);
        boolean purchased = purchaseState != 4; // state 4 is pending; any other state counts as purchased
        if (purchased) {
            Log.d("BillingManager", "product is purchased");
            purchases.add(purchase);
            if (!ack) { // need to acknowledge it in the background
                Log.d("BillingManager", "product [" + purchase.getProducts() + "] is not acknowledged");
                runWhenConnected(new ActionRunnable2(21,this,purchase));
            } else {
                Log.d("BillingManager", "product [" + purchase.getProducts() + "] is already acknowledged");
            }
        }
    }

 
    @Override 
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        switch (billingResult.getResponseCode()) {
            case 0: {
                // Appends without clearing first, so the listener receives every purchase stored
                // so far, not only this batch. The callback runs after the lock is released and
                // gets the live list.
                synchronized (purchases) {
                    for (Purchase purchase : list) {
                        handlePurchase(purchase);
                    }
                }; // finish populating
                listener.onPurchasesUpdated(purchases);
                
                break;
            }
            case 1: { // user decided not to purchase
                Log.i("BillingManager", "onPurchasesUpdated() - user cancelled the purchase flow - skipping");
                listener.onUserCancelledPurchaseFlow();
                break;
            }
            // Any other response code is passed unchanged to onPurchaseError.
            default:
                Log.w("BillingManager", "onPurchasesUpdated() got unknown resultCode: " + billingResult.getResponseCode());
                listener.onPurchaseError(billingResult.getResponseCode());
        }
    }

    public final void processQueriedPurchases(final List<Purchase> list){
        Log.d("BillingManager", "Query inventory was successful. [" + list.size() + "] purchases found");
        synchronized (purchases) {
            // Clearing first makes the stored list match this query result, minus the purchases
            // that fail verification or are pending.
            purchases.clear();
            for(Purchase p : list) {
                handlePurchase(p);
            }
        };
        // The listener gets the unfiltered input list, not the stored one, so it can include
        // purchases that handlePurchase rejected.
        listener.onPurchasesQueried(list);
    }
    
    public void consumeSkuAsync(final String sku) {
        String purchaseToken=null;
        // The loop has no break, so when several purchases list the product the last one's token
        // wins. If nothing matches, nothing is consumed.
        for(Purchase p: purchases) {
            if (p.getProducts().contains(sku)) {
                purchaseToken=p.getPurchaseToken();
            }
        }
        if(purchaseToken!=null) {
            consumeAsync(purchaseToken);
        }
    }

    public void consumeAsync(final String purchaseToken) {
        Log.d("BillingManager", "consumeAsync purchase token");
        // On first use the set is created empty, so the duplicate check only matters on later
        // calls.
        if(pendingConsumeTokens==null) {
            pendingConsumeTokens=new HashSet<String>();
        } else {
            if(pendingConsumeTokens.contains(purchaseToken)) {
                Log.i("BillingManager", "Token was already scheduled to be consumed - skipping...");
                return;
            }
        }

        // The token is marked before the consume work is queued, so a second call for it made
        // before that work runs is skipped.
        pendingConsumeTokens.add(purchaseToken);
        final PurchaseQueryListener purchaseConsumeListener = new PurchaseQueryListener(this);
        runWhenConnected(new app.config.DispatchRunnable(this,12,purchaseToken,purchaseConsumeListener));
    }

    public void initiatePurchaseFlow(Activity activity,final ProductDetails productDetails) {
        initiatePurchaseFlow(activity,productDetails,0,null);
    }

    public void initiatePurchaseFlow(Activity activity,final ProductDetails productDetails,
                                     int offerIndex) {
        initiatePurchaseFlow(activity,productDetails,offerIndex,null);
    }

    public void initiatePurchaseFlow(Activity activity,final ProductDetails productDetails,
                                     int offerIndex,
                                     final String skuUserHash) {
        if (productDetails == null) {
            Log.w("BillingManager", "initiatePurchaseFlow productDetails is null - cannot purchase");
        } else {
            // Subscriptions carry offer details, and the offer at offerIndex supplies the token.
            // An index past the end throws IndexOutOfBoundsException from List.get. The shorter
            // overloads pass 0, which selects the first offer.
            if (productDetails.getSubscriptionOfferDetails() != null) {
                Log.d("BillingManager", "initiatePurchaseFlow offer index [" + offerIndex + "], choosing offer");
                initiatePurchaseFlow(activity, productDetails,
                        productDetails.getSubscriptionOfferDetails().get(offerIndex).getOfferToken(),
                        skuUserHash);
            } else {
                // With a null literal only the String-typed overload fits, because null cannot
                // convert to int. This call therefore reaches the offer-token method with no
                // token.
                initiatePurchaseFlow(activity, productDetails, null, skuUserHash);
            }
        }
    }

    public void initiatePurchaseFlow(Activity activity,final ProductDetails productDetails,
                                      final String offerToken) {
        initiatePurchaseFlow(activity,productDetails,offerToken,null);
    }

    public void initiatePurchaseFlow(Activity activity,final ProductDetails productDetails,
                                      final String offerToken,
                                      final String skuUserHash) {
        // Checked again because this overload is public and can be called directly.
        if(productDetails == null) {
            Log.w("BillingManager", "initiatePurchaseFlow productDetails is null - cannot purchase");
            return;
        }
        runWhenConnected(new ActionRunnable(this,skuUserHash,activity,productDetails,offerToken));
    }

    public void destroy() {
        Log.d("BillingManager", "Destroying the manager.");

        // The client is released and nulled only when it is ready; otherwise billingClient stays
        // set and later calls still use it.
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    // feature check for subscriptions
    public boolean areSubscriptionsSupported() {
        // This call is not routed through runWhenConnected and uses the client as it stands.
        // billingClient must therefore be non-null, which destroy can change. Response code 0
        // means supported.
        BillingResult result = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        if (result.getResponseCode() != 0) {
            Log.w("BillingManager", "areSubscriptionsSupported() got an error response: " + result);
        }
        return result.getResponseCode() == 0;
    }

    public Context getContext() {
        return context;
    }


    // === inner listener interface
    
    public interface BillingUpdatesListener {
        /**
         * Of these callbacks, this class itself invokes the three purchase-update ones in
         * onPurchasesUpdated and onPurchasesQueried in processQueriedPurchases.
         */
        void onBillingClientSetupFinished(boolean serviceConnectionFailed);
        // consuming a purchase happened
        void onConsumeFinished(String token, int result);
        // query purchased done, results
        void onPurchasesQueried(List<Purchase> purchases);
        // purchase updated, result of onPurchasesUpdated callback
        void onPurchasesUpdated(List<Purchase> purchases);
        // error on purchase with error code
        void onPurchaseError(int errorCode);
        // cancelled a purchase flow
        void onUserCancelledPurchaseFlow();
    }
}
