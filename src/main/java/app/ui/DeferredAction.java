/*
 * Defers one of nine small actions, each handing the stored boolean to the stored target, so the
 * pair can be posted as a Runnable and run later. The constructor fixes kind, target and flag, and
 * run casts target to the type that kind expects. A target of the wrong type therefore throws
 * ClassCastException when the action runs, not when it is built.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.applovin.impl.q1_2;
import com.applovin.impl.rg;
import com.google.android.material.internal.ViewUtils;
import com.inmobi.media.M9;
import com.inmobi.media.N3_2;
import com.inmobi.media.g8;

import app.listeners.BillingPurchaseListener;
import com.melvovio.subscription.library.FreeTrialCallback;
import com.melvovio.subscription.library.OffersCallback;
import uk.co.teldera.isubway.ui.HomeActivity;

public final class DeferredAction implements Runnable {
    public final int kind;
    public final Object target;
    public final boolean flag;

    public DeferredAction(int i, Object obj, boolean flag) {
        this.kind = i;
        this.target = obj;
        this.flag = flag;
    }

    @Override
    public final void run() {
        // Any kind outside 0 to 7 falls through to default and treats the target as an
        // OffersCallback.
        switch (this.kind) {
            case 0:
                BillingPurchaseListener billingPurchaseListener = (BillingPurchaseListener) this.target;
                // getClass throws NullPointerException here if the listener is null, before its
                // target is read.
                billingPurchaseListener.getClass();
                String str = "Consumed [" + this.flag + "]";
                // Shows a short toast (length 0 is Toast.LENGTH_SHORT) such as "Consumed [true]",
                // using the listener's target as the context.
                Toast.makeText((HomeActivity) billingPurchaseListener.target, str, 0).show();
                return;
            case 1:
                M9.a((Context) this.target, this.flag);
                return;
            case 2:
                N3_2.a((N3_2) this.target, null, this.flag);
                return;
            case 3:
                g8.C((g8) this.target, this.flag);
                return;
            case 4:
                q1_2.a_2.e((q1_2.a_2) this.target, this.flag);
                return;
            case 5:
                rg.k((rg) this.target, this.flag);
                return;
            case 6:
                ViewUtils.showKeyboard((View) this.target, this.flag);
                return;
            case 7:
                // Kind 7 and the default check for a null target and then do nothing.
                FreeTrialCallback freeTrialCallback = (FreeTrialCallback) this.target;
                if (freeTrialCallback != null) {
                    freeTrialCallback.onFreeTrialCheck(this.flag);
                    return;
                }
                return;
            default:
                OffersCallback offersCallback = (OffersCallback) this.target;
                if (offersCallback != null) {
                    offersCallback.onOffersCheck(this.flag);
                    return;
                }
                return;
        }
    }
}
