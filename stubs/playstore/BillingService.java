/*
 * Stand-in for the Play Store's in-app billing service (the store can't be had on this machine; this is
 * not Google's code). The Play Billing library binds the store's service by the action below and talks
 * to it over Binder, each call a transaction whose parcel starts with the interface token below. This
 * binder answers the calls that the app's billing makes, from its own catalogue of the app's products:
 * billing is supported; product details for the asked product ids of the asked type; the purchases
 * the account owns (none, unless a test's own call adds one); acknowledge and consume succeed; and a
 * purchase request is refused (the store takes no payment), so the library reports it to the app's
 * purchase listener as failed.
 */
package playstore;

import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BillingService extends Binder {
    public static final String PACKAGE = "com.android.vending";
    public static final String ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";
    /** The store's answer to a purchase request: billing unavailable, as for an account that cannot pay. */
    public static final int PURCHASE_REFUSED = 3;

    /** The store's catalogue for the app: product id, type, base plan, name, price in micros, period. */
    private static final Object[][] CATALOGUE = {
            {"lifetime_subscription", "inapp", null, "Lifetime", 19990000L, null},
            {"v2_annual", "subs", "p1y", "Premium yearly", 9990000L, "P1Y"},
            {"v2_monthly", "subs", "p1m", "Premium monthly", 1490000L, "P1M"},
            {"ads_only_yearly", "subs", "p1yao", "No adverts yearly", 2990000L, "P1Y"},
    };

    /** Owned purchases: type, purchase JSON, signature. */
    private final List<String[]> owned = new ArrayList<>();

    /** A test's own call: the account owns this purchase from now on. */
    public synchronized void addPurchase(String type, String json, String signature) {
        owned.add(new String[] {type, json, signature});
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        if (code == INTERFACE_TRANSACTION) {
            reply.writeString(DESCRIPTOR);
            return true;
        }
        data.enforceInterface(DESCRIPTOR);
        data.readInt(); // api version
        String packageName = data.readString();
        Object answer;
        switch (code) {
            case 1: // isBillingSupported(type)
                // Every type and package is reported as supported (0), unlike the Play Store,
                // whose answer depends on the account and the product type.
                answer = 0;
                break;
            case 901: // getSkuDetailsExtraParams(type, skus, extras)
                String type = data.readString();
                answer = productDetails(packageName, type, readBundle(data).getStringArrayList("ITEM_ID_LIST"));
                break;
            case 8: // getBuyIntentExtraParams(sku, type, payload, extras)
                // No BUY_INTENT is ever put in the bundle, unlike the store's answer, so no
                // purchase screen can open.
                answer = result(PURCHASE_REFUSED, "The store takes no payment.");
                break;
            case 11: // getPurchasesExtraParams(type, continuation, extras)
                // Only the type is read; the continuation token and extras are ignored and every
                // owned purchase comes back in one bundle, with no INAPP_CONTINUATION_TOKEN,
                // unlike the store, which pages long lists.
                answer = purchases(data.readString());
                break;
            case 12: // consumePurchaseExtraParams(token, extras)
            case 902: // acknowledgePurchase(token, extras)
                // Any token succeeds, even one the account does not own, and a consumed purchase
                // stays in owned, unlike the store, where a consumed purchase is no longer
                // returned by getPurchases.
                answer = result(0, "");
                break;
            default:
                return false;
        }
        reply.writeNoException();
        if (answer instanceof Integer) {
            reply.writeInt((Integer) answer);
        } else {
            reply.writeInt(1);
            ((Bundle) answer).writeToParcel(reply, 0);
        }
        return true;
    }

    private static Bundle readBundle(Parcel data) {
        return data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : new Bundle();
    }

    private static Bundle result(int code, String message) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        bundle.putString("DEBUG_MESSAGE", message);
        return bundle;
    }

    /** The catalogue's entries for the asked ids and type, in Play Billing's product details JSON. */
    private static Bundle productDetails(String packageName, String type, List<String> ids) {
        ArrayList<String> details = new ArrayList<>();
        try {
            for (Object[] product : CATALOGUE) {
                if (ids == null || !ids.contains(product[0]) || !product[1].equals(type)) {
                    continue;
                }
                // The price is always in EUR with German formatting, whatever the account's
                // country, unlike the store. For example, 1490000 micros gives "1,49 €".
                JSONObject price = new JSONObject()
                        .put("priceAmountMicros", product[4])
                        .put("priceCurrencyCode", "EUR")
                        .put("formattedPrice", String.format(java.util.Locale.GERMANY, "%.2f €", (Long) product[4] / 1e6));
                JSONObject json = new JSONObject()
                        .put("productId", product[0]).put("type", type).put("packageName", packageName)
                        .put("name", product[3]).put("title", product[3]).put("description", product[3])
                        .put("skuDetailsToken", "details:" + product[0]);
                if (product[2] == null) {
                    json.put("oneTimePurchaseOfferDetails", price);
                } else {
                    price.put("billingPeriod", product[5]).put("recurrenceMode", 1);
                    json.put("subscriptionOfferDetails", new JSONArray().put(new JSONObject()
                            .put("basePlanId", product[2])
                            .put("offerIdToken", "offer:" + product[0] + ":" + product[2])
                            .put("offerTags", new JSONArray())
                            .put("pricingPhases", new JSONArray().put(price))));
                }
                details.add(json.toString());
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Bundle bundle = result(0, "");
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    private synchronized Bundle purchases(String type) {
        ArrayList<String> products = new ArrayList<>();
        ArrayList<String> jsons = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (String[] purchase : owned) {
            if (purchase[0].equals(type)) {
                try {
                    products.add(new JSONObject(purchase[1]).optString("productId"));
                } catch (JSONException e) {
                    products.add("");
                }
                jsons.add(purchase[1]);
                signatures.add(purchase[2]);
            }
        }
        Bundle bundle = result(0, "");
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", products);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", jsons);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }
}
