/*
 * A TimerTask that runs on the Timer's background thread. It never touches views itself. For
 * subscription fragments it posts the payload runnable to the fragment's main-thread handler. For
 * the adapter it hands work to the activity's runOnUiThread. ScreenPageChangeListener and the
 * fragments' setupPager create kinds 0 and 1 to advance the carousel periodically.
 */
package com.melvovio.subscription.library;

import android.app.Activity;
import android.content.Context;
import android.widget.Button;

import app.departures.ui.DepartureAdapter;

import com.applovin.impl.sdk.nativeAd.e_2;

import java.util.TimerTask;

/**
 * The task kind decides how target and payload are cast. Kinds 0 and 1 are subscription fragments
 * with a Runnable payload. Any other kind is a DepartureAdapter with a Button payload.
 */
public final class ScrollTask extends TimerTask {
    public final Object target;
    public final int kind;
    public final Object payload;

    public ScrollTask(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override // java.util.TimerTask, java.lang.Runnable
    public final void run() {
        Object payload = this.payload;
        Object target = this.target;
        switch (this.kind) {
            case 0:
                SubscriptionDialogFragment subscriptionDialogFragment = (SubscriptionDialogFragment) target;
                // With no activity the fragment is detached, so cancel() removes this task from
                // the timer's schedule, and no further page advances are posted to a fragment that
                // is gone.
                if (subscriptionDialogFragment.getActivity() == null) {
                    Logger.debug("t", "pager scroll cancel");
                    cancel();
                    return;
                } else {
                    subscriptionDialogFragment.mainHandler.post((e_2) payload);
                    return;
                }
            case 1:
                BaseSubscriptionFragment baseSubscriptionFragment = (BaseSubscriptionFragment) target;
                if (baseSubscriptionFragment.getActivity() == null) {
                    Logger.debug("w", "pager scroll cancel");
                    cancel();
                    return;
                } else {
                    baseSubscriptionFragment.handler.post((e_2) payload);
                    return;
                }
            default:
                DepartureAdapter departureBoardAdapter = (DepartureAdapter) target;
                Context context = departureBoardAdapter.context;
                // A null context skips only this run; the task is not cancelled, so it runs again
                // on the next period.
                if (context != null) {
                    ((Activity) context).runOnUiThread(new e_2(29, this, (Button) payload));
                    return;
                }
                return;
        }
    }
}
