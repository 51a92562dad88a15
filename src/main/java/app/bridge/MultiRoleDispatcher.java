/*
 * Routes callbacks to whatever target holds: push ids go to a TokenCallback and onboarding
 * decisions to an OnBoardingInterface, each by a cast made at the moment of the call. The
 * constructor used decides the kind, and the (target, payload) form always gives kind 0.
 */
package app.bridge;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import app.push.IdListener;
import tokens.TokenCallback;

/**
 * A holder whose job the kind number names; target is the object it holds and works on, set by
 * whoever fills it (kind 3: a web message port, kind 9: the paint of a route leg in ChangeView,
 * kind 16: a subscription screen's layout config). The flag the callers pass is always false and
 * changes nothing. The station popup holds one as its activity result callback (kind 6; no screen
 * starts an activity for a result through it, so no result arrives) and one as its dialog
 * launcher (target the activity, payload the runnable). Kind 11 hands a fetched push token to
 * target, a TokenCallback.
 */
public final class MultiRoleDispatcher implements ActivityResultCallback<ActivityResult>, IdListener {
    public final int kind;
    public Object target;

    /**
     * Set only by the (target, payload) constructor; the other constructors leave it null.
     */
    public Object payload;

    public MultiRoleDispatcher(int kind, boolean flag) {
        this.kind = kind;
    }

    public MultiRoleDispatcher(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    public MultiRoleDispatcher(Object target, Object payload) {
        this.target = target;
        this.payload = payload;
        this.kind = 0;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
    }

    /**
     * The cast of target is made on every call, so a target that is not a TokenCallback fails with
     * ClassCastException only when an id arrives.
     */
    @Override
    public void onId(String id) {
        ((TokenCallback) target).onToken(id);
    }

    // Kind 5 is HomeActivity's onboarding interface: the purchase check's answer goes on to target.
    public void onShowOnBoarding() {
        ((OnBoardingInterface) target).onShowOnBoarding();
    }

    /**
     * These forward unchanged; target must be an OnBoardingInterface or the cast fails.
     */
    public void onNotShowOnBoarding() {
        ((OnBoardingInterface) target).onNotShowOnBoarding();
    }

    public void onShowSubscriptionUpsell() {
        ((OnBoardingInterface) target).onShowSubscriptionUpsell();
    }
}
