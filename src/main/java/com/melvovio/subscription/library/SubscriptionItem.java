/*
 * Immutable description of a store product: its product id, base plan id, offer id and product
 * type. The base plan and offer ids may be null, as in several plans SubscriptionHelper defines.
 */
package com.melvovio.subscription.library;

public final class SubscriptionItem {
    public final String basePlanId;
    public final String id;
    public final String offerId;
    public final String type;

    public SubscriptionItem(String id, String basePlanId, String offerId, String type) {
        this.id = id;
        this.basePlanId = basePlanId;
        this.offerId = offerId;
        this.type = type;
    }

    /**
     * Produces output such as SubscriptionItem{id='v2_monthly' , basePlanId='p1m', offerId='null',
     * type='subs'}.
     */
    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("SubscriptionItem{id='");
        sb.append(this.id);
        sb.append("' , basePlanId='");
        sb.append(this.basePlanId);
        sb.append("', offerId='");
        sb.append(this.offerId);
        sb.append("', type='");
        return sb.append(this.type).append("'}").toString();
    }
}
