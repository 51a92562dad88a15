/*
 * Packs many unrelated single-method callbacks into one class: billing results, window insets,
 * push-token text, map marker taps, task completion, byte-array and AppLovin transforms, shape
 * corner sizes and transition events. The kind value fixed at construction picks the branch in
 * onFailure, apply and b; the other callbacks behave the same for every kind. Each callback only
 * logs or forwards to the library or app code it names, and no state is shared between calls.
 */
package app.ui;

import android.util.Log;
import android.view.View;

import com.applovin.impl.sdk.nativeAd.AppLovinNativeAdImpl;
import com.applovin.impl.tl;
import com.applovin.impl.tr;
import com.applovin.impl.ub;
import com.google.android.datatransport.Transformer;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.carousel.MaskableFrameLayout;
import com.google.android.material.shape.AbsoluteCornerSize;
import com.google.android.material.shape.ClampedCornerSize;
import com.google.android.material.shape.CornerSize;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.google.firebase.inappmessaging.internal.injection.modules.TransportClientModule;
import com.inmobi.media.Y9;

import java.util.List;

import app.push.TextCallback;
import uk.co.teldera.isubway.beta.BetaFeedbackDatabaseHandler;
import uk.co.teldera.isubway.utils.AppUtils;

// One class serving several single-method callback interfaces; `kind` selects the behaviour
public final class MultiTaskListener implements OnFailureListener, androidx.core.view.OnApplyWindowInsetsListener, TextCallback, GoogleMap.OnMarkerClickListener,
        Transformer, com.android.billingclient.api.PurchasesUpdatedListener, com.android.billingclient.api.AcknowledgePurchaseResponseListener, OnCompleteListener, ub.b_2,
        ShapeAppearanceModel.CornerSizeUnaryOperator
{
    /**
     * Read by onFailure (0 means billing), apply (6 and 18 to 27) and b (12 to 15); every other
     * value takes their fallback branch.
     */
    public final int kind;

    public MultiTaskListener(int kind)
    {
        this.kind = kind;
    }

    /**
     * Both arguments are dropped; instances made here always have kind 9, which takes the default
     * branch of apply and b and the push-token message in onFailure.
     */
    public MultiTaskListener(Object first, Object second)
    {
        this.kind = 9;
    }

    // OnFailureListener.onFailure
    public void onFailure(Exception exception)
    {
        if (kind == 0)
        {
            // Any kind other than 0 reports a push-token failure instead and prints the stack
            // trace.
            AppUtils.logError("Billing", "Failed to load products: " + exception.getMessage());
            return;
        }
        AppUtils.logError("DebugMenuFragment", "Failed to retrieve push token");
        exception.printStackTrace();
    }

    // pads the view by the system-bar and display-cutout insets and consumes them
    public androidx.core.view.WindowInsetsCompat onApplyWindowInsets(View target, androidx.core.view.WindowInsetsCompat insets)
    {
        androidx.core.graphics.Insets bars;

        // Both branches pad identically, so kind does not change the result.
        if (kind == 2) {
            bars = insets.getInsets(135);
            target.setPadding(bars.left, bars.top, bars.right, bars.bottom);
            // Returning CONSUMED stops the insets from being passed on to child views, so they are
            // not padded twice.
            return androidx.core.view.WindowInsetsCompat.CONSUMED;
        } else {
            bars = insets.getInsets(135);
            target.setPadding(bars.left, bars.top, bars.right, bars.bottom);
            return androidx.core.view.WindowInsetsCompat.CONSUMED;
        }
    }

    // logs the received instance id
    @Override
    public void onText(String token)
    {
        AppUtils.logDebug("V0", "ABOUT DEBUG instanceId = " + token);
    }

    // hands the AppLovin ad view to tr.d
    public void a(Object runnable)
    {
        // Throws ClassCastException unless the argument is that AppLovin ad view type.
        tr.d((com.applovin.impl.adview.b_2) runnable);
    }

    // AcknowledgePurchaseResponseListener: the acknowledge answer is only logged
    @Override
    public void onAcknowledgePurchaseResponse(com.android.billingclient.api.BillingResult result) {
        logAcknowledgeResponse(result);
    }

    /**
     * It only logs the two fields of the response.
     */
    public static void logAcknowledgeResponse(com.android.billingclient.api.BillingResult responseCode)
    {
        // Reads both fields from the BillingResult; a null result throws NullPointerException
        // here.
        Log.d("BillingManager", "product onAcknowledgePurchaseResponse [" + responseCode.getResponseCode() + "] [" + responseCode.getDebugMessage() + "]");
    }

    // GoogleMap.OnMarkerClickListener.onMarkerClick — consumes the tap
    @Override
    public boolean onMarkerClick(Marker marker) {
        float padding = StreetMapFragment.routeBoundsPadding;
        // Returning true tells Google Maps the tap is handled, so its default marker behaviour of
        // moving the camera and opening the info window does not run.
        return true;
    }

    // OnCompleteListener.onComplete
    @Override
    public void onComplete(Task task) {
        // The task's result is never read; the connect starts whether the task succeeded or
        // failed.
        BetaFeedbackDatabaseHandler.startConnect();
    }

    // Transformer.apply
    @Override
    public Object apply(Object input) {
        // Every kind except 6 casts the input to tl; a kind not listed, such as 0, still goes to
        // AppLovinNativeAdImpl.x.
        switch (kind)
        {
            case 6:
                return TransportClientModule.b((byte[]) input);
            case 18:
                return com.applovin.impl.sdk.ad.b_2.C((tl) input);
            case 19:
                return com.applovin.impl.sdk.ad.b_2.G((tl) input);
            case 20:
                return com.applovin.impl.sdk.ad.b_2.x((tl) input);
            case 21:
                return com.applovin.impl.sdk.ad.b_2.I((tl) input);
            case 22:
                return com.applovin.impl.sdk.ad.b_2.y((tl) input);
            case 23:
                return com.applovin.impl.sdk.ad.b_2.R((tl) input);
            case 24:
                return com.applovin.impl.sdk.ad.b_2.P((tl) input);
            case 25:
                return com.applovin.impl.sdk.ad.b_2.N((tl) input);
            case 26:
                return com.applovin.impl.sdk.ad.b_2.O((tl) input);
            case 27:
                return com.applovin.impl.sdk.ad.b_2.B((tl) input);
            default:
                return AppLovinNativeAdImpl.x((tl) input);
        }
    }

    // billing purchases-updated callback, passed on to Y9.a
    @Override
    public void onPurchasesUpdated(com.android.billingclient.api.BillingResult responseCode, List list) {
        // Passes the billing result and purchase list through unchanged.
        Y9.a(responseCode, list);
    }

    // ShapeAppearanceModel.CornerSizeUnaryOperator.apply — MaskableFrameLayout carousel corner size

    public CornerSize apply(CornerSize cornerSize) {
        // Only absolute sizes are wrapped in ClampedCornerSize; other sizes, and null, come back
        // unchanged.
        return cornerSize instanceof AbsoluteCornerSize ? ClampedCornerSize.createFromCornerSize((AbsoluteCornerSize) cornerSize) : cornerSize;
    }

    // forwards a transition event to the listener, chosen by kind (as androidx.transition's own
    // Transition.TransitionNotification constants do; that interface is not public)
    public void b(androidx.transition.Transition.TransitionListener transition, androidx.transition.Transition transitionValues, boolean z) {
        // Start and end receive the boolean; cancel, pause and resume take only the transition.
        // Any kind outside 12 to 15 fires resume.
        switch (kind){
            case 12:
                transition.onTransitionStart(transitionValues, z);
                return;
            case 13:
                transition.onTransitionEnd(transitionValues, z);
                return;
            case 14:
                transition.onTransitionCancel(transitionValues);
                return;
            case 15:
                transition.onTransitionPause(transitionValues);
                return;
            default:
                transition.onTransitionResume(transitionValues);
                return;
        }
    }
}
