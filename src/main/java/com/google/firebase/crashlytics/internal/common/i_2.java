/*
 * One class implements ten callback interfaces, and each method casts the single stored object to
 * the type that its callback needs. Only accept, handle and then(Task) read the selector:
 * then(Task) uses 0 to 3, handle uses 4 and 5, and accept uses 6 and 7, and each sends any other
 * value to its default. The remaining methods ignore the selector and always use the stored object
 * in one fixed role, so an instance is meaningful only through the interface it was created for.
 */
package com.google.firebase.crashlytics.internal.common;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.datatransport.Transformer;
import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.internal.concurrency.CrashlyticsWorker;
import com.google.firebase.database.android.AndroidAppCheckTokenProvider;
import com.google.firebase.database.android.AndroidAuthTokenProvider;
import com.google.firebase.inappmessaging.FirebaseInAppMessaging;
import com.google.firebase.inappmessaging.internal.AnalyticsEventsManager;
import com.google.firebase.inappmessaging.internal.InAppMessageStreamManager;
import com.google.firebase.inappmessaging.internal.ProxyAnalyticsConnector;
import com.google.firebase.inappmessaging.internal.TestDeviceHelper;
import com.google.firebase.inappmessaging.model.TriggeredInAppMessage;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.internal.ConfigContainer;
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler;
import com.google.firebase.sessions.EventGDTLogger;
import com.google.firebase.sessions.SessionEvent;
import com.google.internal.firebase.inappmessaging.v1.CampaignProto;
import com.google.internal.firebase.inappmessaging.v1.sdkserving.FetchEligibleCampaignsResponse;
import com.melvovio.subscription.library.SubscriptionTermsActivity;
import com.melvovio.subscription.library.Logger;

import java.util.concurrent.CountDownLatch;

import kotlinx.coroutines.CompletableDeferred;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.internal.Util;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

public final class i_2 implements Continuation, Deferred.DeferredHandler, Consumer, Predicate, SuccessContinuation,
        Transformer, OnApplyWindowInsetsListener, OnSuccessListener, OnCompleteListener, EventListener.Factory {
    // Selects which of the bundled callbacks this instance runs.
    public final int b;
    public final Object c;

    public i_2(Object target, int outer) {
        this.b = outer;
        this.c = target;
    }

    /**
     * Ignores the selector. The stored object must be a fetch response and the input a config
     * container, and both go straight to the ConfigFetchHandler helper, whose Task is returned.
     */
    @Override
    public Task then(Object input) {
        return ConfigFetchHandler.b((ConfigFetchHandler.FetchResponse) this.c, (ConfigContainer) input);
    }

    @Override
    public void accept(Object input) {
        int i = this.b;
        Object target = this.c;
        switch (i) {
            case 6:
                FirebaseInAppMessaging.a((FirebaseInAppMessaging) target, (TriggeredInAppMessage) input);
                return;
            case 7:
                ((AnalyticsEventsManager) target).updateContextualTriggers((FetchEligibleCampaignsResponse) input);
                return;
            // Any selector other than 6 or 7, including values used by the other callbacks, routes
            // the input to the test-device check.
            default:
                ((TestDeviceHelper) target).processCampaignFetch((FetchEligibleCampaignsResponse) input);
                return;
        }
    }

    /**
     * Ignores the selector and returns whatever the logger helper builds from the session event.
     */
    @Override
    public Object apply(Object input) {
        return EventGDTLogger.a((EventGDTLogger) this.c, (SessionEvent) input);
    }

    /**
     * Filters campaigns against a fixed string stored at construction. The boolean comes from the
     * stream manager helper for that string and each campaign.
     */
    @Override
    public boolean test(Object input) {
        return InAppMessageStreamManager.j((String) this.c, (CampaignProto.ThickContent) input);
    }

    /**
     * Builds a factory around the stored listener on each call. That factory returns the same
     * listener, so every Call shares one EventListener instance.
     */
    @Override
    public EventListener create(Call call) {
        return Util.asFactory((EventListener) this.c).create(call);
    }

    @Override
    public void handle(Provider provider) {
        int i = this.b;
        Object target = this.c;
        switch (i) {
            case 4:
                AndroidAppCheckTokenProvider.b((AndroidAppCheckTokenProvider) target, provider);
                return;
            case 5:
                AndroidAuthTokenProvider.d((AndroidAuthTokenProvider) target, provider);
                return;
            // Any selector other than 4 or 5 hands the provider to the analytics connector.
            default:
                ProxyAnalyticsConnector.a((ProxyAnalyticsConnector) target, provider);
                return;
        }
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        SubscriptionTermsActivity subscriptionTermsActivity = (SubscriptionTermsActivity) this.c;
        WindowInsetsCompat impl = insets;
        // The same inset type mask is read twice, once for the top edge and once for the bottom.
        int top = impl.getInsets(7).top;
        int bottom = impl.getInsets(7).bottom;
        Logger.debug("SubscriptionTermsActivity", "setOnApplyWindowInsetsListener [" + top + "] [" + bottom + "]");
        // When both edges are zero, nothing changes and the listener stays attached, so a later
        // pass with real insets can still apply padding. For example, top 48 and bottom 0 pads the
        // toolbar's top by 48 and then detaches the listener.
        if (!(top == 0 && bottom == 0)) {
            // Left, right and bottom padding are set to 0, replacing any earlier values; the
            // bottom inset is only logged.
            subscriptionTermsActivity.toolbar.setPadding(0, top, 0, 0);
            Logger.debug("SubscriptionTermsActivity", "setOnApplyWindowInsetsListener set");
            // After this, the toolbar has no inset listener, so later inset changes leave the
            // padding as set here.
            subscriptionTermsActivity.toolbar.setOnApplyWindowInsetsListener(null);
        }
        // Returns the same insets object it received, unaltered.
        return insets;
    }

    @Override
    public void onComplete(Task task) {
        // The exception is checked before isCanceled, so a task that reports an exception goes to
        // completeExceptionally whatever its cancel state.
        Exception exception = task.getException();
        CompletableDeferred deferred = (CompletableDeferred) this.c;
        if (exception == null) {
            if (task.isCanceled()) {
                // Cancels the deferred with a null cause rather than passing any exception from
                // the task.
                deferred.cancel(null);
            } else {
                deferred.complete(task.getResult());
            }
        } else {
            deferred.completeExceptionally(exception);
        }
    }

    /**
     * Ignores the selector. The app set ID info is passed, with the stored platform object, to
     * that object's static helper.
     */
    @Override
    public void onSuccess(Object input) {
        com.vungle.ads.internal.platform.a_2.b((com.vungle.ads.internal.platform.a_2) this.c, (AppSetIdInfo) input);
    }

    /**
     * Each case expects a different stored type: a reporting coordinator, a latch, a Runnable, a
     * success continuation, or a Task for any other selector. The incoming task is passed
     * alongside it.
     */
    @Override
    public Object then(Task task) {
        int i = this.b;
        Object target = this.c;
        switch (i) {
            case 0:
                return SessionReportingCoordinator.b((SessionReportingCoordinator) target, task);
            case 1:
                return Utils.a((CountDownLatch) target, task);
            case 2:
                return CrashlyticsWorker.d((Runnable) target, task);
            case 3:
                return CrashlyticsWorker.e((SuccessContinuation) target, task);
            default:
                return FirebaseRemoteConfig.d((Task) target, task);
        }
    }
}
