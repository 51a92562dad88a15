/*
 * Bundles three captured objects with a selector so that one class can serve as a synchronization
 * critical section, a task continuation and a success listener. Each interface method casts the
 * captured objects to the types its role needs and forwards them to a static helper. Only then()
 * consults the selector; execute() and onSuccess() each always use one fixed target.
 */
package ads.tasks;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.DefaultScheduler;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.crashlytics.internal.concurrency.CrashlyticsTasks;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.internal.ConfigContainer;
import com.google.firebase.remoteconfig.internal.ConfigRealtimeHttpClient;
import com.google.firebase.remoteconfig.internal.rollouts.RolloutsStateSubscriptionsHandler;
import com.google.firebase.remoteconfig.interop.rollouts.RolloutsStateSubscriber;

import java.util.concurrent.atomic.AtomicBoolean;

// Shared callback; in then() the selector picks the target for the three captured values.
public final class TaskContinuation implements SynchronizationGuard.CriticalSection, Continuation, OnSuccessListener {

    /**
     * Read only by then(). Values 1 and 2 pick specific continuations, and any other value,
     * including 0, goes to the default branch.
     */
    public final int selector;
    public final Object first, second, third;

    /**
     * The selector sits second in the parameter list, between first and the other two values.
     */
    public TaskContinuation(Object first, int selector, Object second, Object third) {
        this.selector = selector;
        this.first = first; this.second = second; this.third = third;
    }

    /**
     * The selector is ignored here, so the slots must hold a scheduler, a transport context and an
     * event for this role.
     */
    @Override public Object execute() {
        TransportContext tc = (TransportContext) second;
        return DefaultScheduler.a((DefaultScheduler) first, tc, (EventInternal) third);
    }

    @Override public Object then(Task task) {
        switch (selector) {
            case 1: return CrashlyticsTasks.a(     (TaskCompletionSource) first, (AtomicBoolean) second, (CancellationTokenSource) third, task);
            case 2: return FirebaseRemoteConfig   .h(     (FirebaseRemoteConfig) first, (Task) second, (Task) third, task);
            default:return ConfigRealtimeHttpClient       .b(     (ConfigRealtimeHttpClient) first, (Task) second, (Task) third, task);
        }
    }

    /**
     * The result o is cast to ConfigContainer, so this listener only fits tasks that yield that
     * type.
     */
    @Override public void onSuccess(Object o) {
        RolloutsStateSubscriptionsHandler.a((RolloutsStateSubscriptionsHandler) first,
            (Task) second, (RolloutsStateSubscriber) third, (ConfigContainer) o);
    }
}
