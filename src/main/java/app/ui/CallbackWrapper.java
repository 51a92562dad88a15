/*
 * Implements two callback interfaces and routes by kind: product query results are reduced to one
 * boolean and sent through answer, and a received id is passed straight to a TextCallback.
 * callback must match the kind, since every path casts it without checking.
 */
package app.ui;

import com.android.billingclient.api.ProductDetails;
import com.melvovio.subscription.library.FreeTrialCallback;
import com.melvovio.subscription.library.OffersCallback;
import com.melvovio.subscription.library.SubscriptionsListCallback;

import java.util.ArrayList;

import app.push.IdListener;
import app.push.TextCallback;

/**
 * Turns the product query of an eligibility check into a yes or no: the user may have the offer
 * when Google Play returns the queried plan with an offer on it (Play leaves out offers the user
 * is not eligible for). Kind 1 answers a FreeTrialCallback, kind 2 an OffersCallback. Kind 11
 * hands a fetched push token to a TextCallback.
 */
public final class CallbackWrapper implements SubscriptionsListCallback, IdListener {
    public final Object callback;
    public final int kind;

    public CallbackWrapper(Object callback, int kind) {
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public void onSubscriptionsAvailable(ArrayList subscriptions) {
        // Starts false, so an empty list answers no; once set it stays true for the rest of the
        // loop.
        boolean offered = false;
        for (Object item : subscriptions) {
            ProductDetails details = (ProductDetails) item;
            if (details.getSubscriptionOfferDetails() != null) {
                for (ProductDetails.SubscriptionOfferDetails offer : details.getSubscriptionOfferDetails()) {
                    // Only offers with an id count: a plan that comes back with only null-id offer
                    // details still answers false.
                    if (offer.getOfferId() != null) {
                        offered = true;
                    }
                }
            }
        }
        answer(offered);
    }

    @Override
    public void onSubscriptionsUnavailable() {
        // A failed query answers no, the same as finding no offer.
        answer(false);
    }

    public void answer(boolean allowed) {
        // Kind 1 goes to FreeTrialCallback; every other kind, including 2, goes to OffersCallback.
        if (kind == 1) {
            ((FreeTrialCallback) callback).onFreeTrialCheck(allowed);
        } else {
            ((OffersCallback) callback).onOffersCheck(allowed);
        }
    }

    @Override
    public void onId(String id) {
        ((TextCallback) callback).onText(id);
    }
}
