/*
 * Bundles many small deferred actions into one Runnable. The constructor stores a kind code with
 * two untyped objects, and run switches on kind and casts payload and target to the types that
 * branch expects. Branches cover handing work to a scheduler, font and value callbacks, constraint
 * tracking, a serial queue, foreground-info and worker start and result steps, batched coroutine
 * dispatch, billing error replies and timeouts, an image executor wrapper, and relays of RPC call
 * and stream events. Callers must pair each kind with objects of the matching types, or a cast
 * throws ClassCastException. Only case 9 changes a field, reusing target for the next queued task.
 */
package app.work;

import app.billing.BillingConnection;
import app.billing.BillingResults;
import app.billing.ProductDetailsListener;
import app.billing.PurchaseUpdateListener;
import app.billing.PurchasesListener;
import app.bridge.TaggedHolder;
import app.coroutines.LimitedTaskDispatcher;
import app.coroutines.core.TaskDispatcher;
import app.function.ValueConsumer;
import app.futures.FutureStopMarker;
import app.images.ExecutorThreadFactory;
import app.model.WorkIds;
import app.rpc.CallCompressor;
import app.rpc.CallDeadline;
import app.rpc.CallListener;
import app.rpc.DecompressorCatalog;
import app.rpc.RpcMetadata;
import app.rpc.RpcStatus;
import app.rpc.internal.ClientCallDispatcher;
import app.rpc.internal.CloseRelay;
import app.rpc.internal.DelayedCallStream;
import app.rpc.internal.ListenerRelay;
import app.rpc.internal.QueuedStreamTask;
import app.rpc.internal.StreamEvent;
import app.rpc.stream.StreamEventListener;
import app.tasks.FontLoadCallback;
import app.ui.compat.BackgroundExecutor;
import app.ui.compat.WorkEntry;
import app.work2.ConstraintAwareDispatcher;
import app.work3.ForegroundInfoTask;
import app.work3.NotificationUpdateTask;
import app.work3.NotificationUpdater;
import app.work3.SerialQueue;

import android.content.Context;
import android.graphics.Typeface;
import android.os.StrictMode;
import android.util.Log;

import androidx.work.Worker;
import androidx.work.g_2;
import androidx.work.impl.constraints.h_2;
import androidx.work.impl.v_2;
import androidx.work.n_2;
import androidx.work.Logger;

import com.google.android.gms.internal.play_billing.zzco;
import com.google.android.gms.internal.play_billing.zze;
import com.google.protobuf.MessageLite;

import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.A_2;
import kotlinx.coroutines.V_2;
import kotlinx.coroutines.d0_2;

import app.reactive.j;

// Runs one of several small tasks; kind picks which one.
public final class TaskRunnable implements Runnable {
    public final int kind;
    public final Object payload;
    /**
     * Not final because case 9 replaces it with each next task it pulls from the queue.
     */
    public Object target;

    public TaskRunnable(int kind, Object payload, Object target) {
        this.kind = kind;
        this.payload = payload;
        this.target = target;
    }

    // The flag only selects this overload.
    public TaskRunnable(Object target, int kind, Object payload, boolean overload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                Logger logger = Logger.get();
                String tag = DelayedWorkTracker.TAG;
                WorkEntry workSpec = (WorkEntry) target;
                // Logs the spec id under the tracker's tag, then hands the spec to the tracker's
                // scheduler.
                logger.a(tag, "Scheduling work " + workSpec.id);
                ((DelayedWorkTracker) payload).scheduler.schedule(workSpec);
                break;
            }
            case 1: {
                FontLoadCallback typeCallback = (FontLoadCallback) ((TaggedHolder) target).delegate;
                // The holder's delegate may be null; in that case the font is dropped without a
                // callback.
                if (typeCallback == null) {
                    return;
                }
                typeCallback.onFontRetrieved((
                        Typeface) payload);
                break;
            }
            case 2:
                ((ValueConsumer) target).accept(payload);
                break;
            case 3: {
                final androidx.work.impl.f_2 processor = ((ConstraintAwareDispatcher) (payload)).runtime.processor;
                final String workSpecIdHolder = (String) target;

                final WorkEntry workSpec;
                // The spec is looked up by id under the processor's lock; a missing id leaves
                // workSpec null and nothing is tracked.
                synchronized (processor.k) {
                    final v_2 enqueuedWork = processor.c(workSpecIdHolder);

                    if (enqueuedWork != null) {
                        workSpec = enqueuedWork.f;
                    } else {
                        workSpec = null;
                    }
                }

                if (workSpec != null && workSpec.hasConstraints()) {
                    // Both maps are keyed by the same work spec id and filled under the
                    // dispatcher's lock, so the spec and its tracking entry appear together. Specs
                    // without constraints are not tracked.
                    synchronized (((ConstraintAwareDispatcher) (payload)).lock) {
                        ((ConstraintAwareDispatcher) (payload)).trackedWorkSpecs.put(WorkIds.workSpecId(workSpec), workSpec);
                        final ConstraintAwareDispatcher dispatcher = (ConstraintAwareDispatcher) payload;
                        final d0_2 runningDeadline = h_2.a(dispatcher.constraintsTracker, workSpec, (V_2) ((BackgroundExecutor) dispatcher.taskExecutor).dispatcher, dispatcher);

                        ((ConstraintAwareDispatcher) (payload)).trackingJobs.put(WorkIds.workSpecId(workSpec), (runningDeadline));
                    }
                    return;
                }

                break;
            }
            case 4:
                // The finally block moves the serial queue on under its lock even when the task
                // throws, so one failing task does not stall the tasks queued after it.
                try {
                    ((Runnable) payload).run();
                } finally {
                    final SerialQueue queue = ((SerialQueue) (target));

                    synchronized (queue.lock) {
                        queue.scheduleNext();
                    }
                }

                break;
            case 5:
                // Skips all work when the task's future already holds a FutureStopMarker.
                if (((ForegroundInfoTask) payload).future.b instanceof FutureStopMarker) {
                    return;
                }

                try {
                    // Blocks on the target future for the foreground info. A null result, like any
                    // thrown error, ends in the catch and fails the task's future through j.
                    final g_2 foregroundInfo = (g_2) ((androidx.work.impl.utils.futures.b_2) target).get();

                    if (foregroundInfo == null) {
                        throw new IllegalStateException("Worker was marked important (" +
                                ((ForegroundInfoTask) payload).spec.workerName +
                                ") but did not provide ForegroundInfo");
                    }

                    Logger.get().debug(ForegroundInfoTask.TAG,
                            "Updating notification for " + ((ForegroundInfoTask) payload).spec.workerName);
                    final ForegroundInfoTask task = ((ForegroundInfoTask) payload);
                    final androidx.work.impl.utils.futures.b_2 future =
                            task.future;

                    final NotificationUpdater notifier = task.updater;
                    final Context context = task.context;
                    final UUID id = task.worker.getId();

                    final androidx.work.impl.utils.futures.b_2 updateFuture;

                    updateFuture = new androidx.work.impl.utils.futures.b_2();

                    // A fresh future for the notification update is created, posted to the
                    // updater's executor, and passed to the task's future through k.
                    notifier.executor.execute(new NotificationUpdateTask(
                            notifier,
                            updateFuture,
                            id,
                            foregroundInfo,
                            context,
                            0));
                    future.k(updateFuture);

                } catch (Throwable e) {
                    ((ForegroundInfoTask) payload).future.j(e);
                }
                break;
            case 6:
                // Calls getForegroundInfo on the running thread and stores the value through i, or
                // stores any throwable through j.
                try {
                    ((androidx.work.impl.utils.futures.b_2) target).i(((Worker) payload).getForegroundInfo());
                } catch (Throwable th) {
                    ((androidx.work.impl.utils.futures.b_2) target).j(th);
                }

                break;
            case 7:
                // Does nothing if the wrapper's future s already holds a FutureStopMarker.
                if (((v_2) (payload)).s.b instanceof FutureStopMarker) {
                    return;
                }

                try {
                    ((androidx.work.impl.utils.futures.b_2) target).get();
                    Logger.get().debug(v_2.u,
                            "Starting work for " + ((v_2) (payload)).f.workerName);
                    final v_2 wrapper = ((v_2) (payload));

                    wrapper.s.k(wrapper.g.startWork());

                } catch (Throwable e) {
                    ((v_2) (payload)).s.j(e);

                }
                break;
            case 8: {
                final String s = ((String) (target));
                final v_2 wrapper = ((v_2) (payload));

                try {
                    // Reads the finished result of s. A null result is only logged and leaves
                    // wrapper.i unchanged; cancellation and execution failures are logged as well.
                    final n_2 result = (n_2) wrapper.s.get();
                    if (result == null) {
                        Logger.get().error(v_2.u,
                                wrapper.f.workerName + " returned a null result. Treating it as a failure.");

                    } else {

                        Logger.get().debug(v_2.u,
                                wrapper.f.workerName + " returned a " + result + ".");
                        wrapper.i = result;

                    }
                } catch (CancellationException e) {
                    Logger logger = Logger.get();
                    String tag = v_2.u;
                    String message = s + " was cancelled";
                    // Logs the cancellation only when the logger's level is 4 (Log.INFO) or lower.
                    if (logger.a <= 4) {
                        Log.i(tag, message, e);
                    }

                } catch (InterruptedException | ExecutionException e) {
                    Logger.get().error(v_2.u,
                            s + " failed because it threw an exception/error", e);

                } finally {
                    // Runs after every outcome, including cancellation.
                    wrapper.b();
                }
                break;
            }
            case 9: {
                // Runs target, then keeps pulling tasks from the limited queue until it is empty
                // or 16 have run; a task's throwable goes to A_2.o and does not stop the loop.
                // Example: with 20 tasks to run, tasks 1 to 16 run here, target is left holding
                // task 17, and this runnable is dispatched again to continue from it.
                int i = 0;
                LimitedTaskDispatcher localQueue;
                do {
                    try {
                        ((Runnable) target).run();

                    } catch (Throwable e) {
                        A_2.o(e, EmptyCoroutineContext.b);

                    }
                    localQueue = (LimitedTaskDispatcher) payload;
                    Runnable next = localQueue.nextTask();
                    if (next == null) {
                        return;
                    }
                    target = next;
                } while (++i < 16);

                // After a batch of tasks the rest goes back to the dispatcher.
                TaskDispatcher dispatcher = localQueue.dispatcher;
                dispatcher.dispatchTask(localQueue, this);
                break;
            }
            case 10: {
                BillingConnection connection = (BillingConnection) target;
                PurchasesListener listener = (PurchasesListener) (payload);

                // Logs the ERROR result through the connection, then answers the purchases
                // listener with that result and an empty list.
                com.android.billingclient.api.BillingResult result = BillingResults.ERROR;

                connection.logResult(24, 9, result);
                zzco emptyList = zzco.zzl();
                listener.onPurchasesResponse(result, emptyList);

                break;
            }
            case 11: {
                Future future = (Future) target;
                Runnable runnable = (Runnable) payload;

                // Acts as a timeout guard. A future that has already finished or was cancelled is
                // left alone; otherwise it is cancelled with interruption and the optional
                // fallback runnable runs.
                if (future.isDone() || future.isCancelled()) {
                    return;
                }

                future.cancel(true);
                zze.zzl("BillingClient", "Async task is taking too long, cancel it!");

                if (runnable != null) {
                    runnable.run();

                }

                break;
            }

            case 12: {
                BillingConnection connection = (BillingConnection) target;

                // The same error reply as case 10, but sent to a product-details listener with an
                // empty ArrayList.
                com.android.billingclient.api.BillingResult result = BillingResults.ERROR;

                connection.logResult(24, 7, result);

                ArrayList list = new ArrayList<>();
                ((ProductDetailsListener) (payload)).onProductDetailsResponse(result, list);

                break;
            }

            case 13: {
                BillingConnection server = (BillingConnection) target;
                com.android.billingclient.api.BillingResult result = (com.android.billingclient.api.BillingResult) payload;

                // Forwards the billing result with a null purchase list when the broadcast manager
                // has a listener; otherwise it only logs that none is set.
                if ((PurchaseUpdateListener) server.broadcastManager.listener != null) {
                    ((PurchaseUpdateListener) server.broadcastManager.listener).onPurchasesUpdated(result, null);
                    return;
                }
                zze.zzl("BillingClient", "No valid listener is set in BroadcastManager");

                break;
            }

            case 14:
                ((z2.h_2) (z2.k_2) payload).b((j) target);
                break;

            case 15:
                ((kotlinx.coroutines.k_2) payload).B((V_2) target);
                break;
            case 16:
                ((kotlinx.coroutines.k_2) target).B((kotlinx.coroutines.android.d_2) payload);
                break;
            case 17: {
                ExecutorThreadFactory glideExecutor = (ExecutorThreadFactory) payload;

                // The StrictMode policy is set on the thread running this task and stays in place
                // after the task returns; penaltyDeath ends the process on any network access from
                // that thread.
                if (glideExecutor.preventNetworkOperations) {
                    StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectNetwork().penaltyDeath().build());
                }

                try {
                    ((Runnable) target).run();

                } catch (Throwable e) {
                    // Throwables from the task are swallowed and logged only when GlideExecutor
                    // logging is enabled at level 6 (Log.ERROR).
                    if (Log.isLoggable("GlideExecutor", 6)) {
                        Log.e("GlideExecutor", "Request threw uncaught throwable", e);

                    }
                }

                break;
            }
            case 18: {
                // The builder's text becomes the description of a FAILURE status, which closes the
                // call with true passed as the second argument.
                RpcStatus something = RpcStatus.FAILURE.withDescription(((StringBuilder) target).toString());

                ((ClientCallDispatcher) payload).close(something, true);
                break;
            }
            case 19: {
                CallListener responseObserver = ((ClientCallDispatcher) payload).listener;

                RpcStatus objectInfo = (RpcStatus) target;

                // Splits the status into its code and description for the listener's onClose.
                responseObserver.onClose(objectInfo.code, objectInfo.description);
                break;
            }
            // Cases 20 to 23 only relay a message, headers or a close status to the listener held
            // by the payload.
            case 20:
                ((ClientCallDispatcher) payload).listener.onMessage((MessageLite) target);
                break;
            case 21:
                ((ListenerRelay) payload).listener.onHeaders((RpcMetadata) target);
                break;
            case 22:
                ((ListenerRelay) payload).listener.onMessageReceived((MessageLite) target);
                break;
            case 23:
                ((CloseRelay) payload).listener.onClosed((RpcStatus) target);
                break;
            // Cases 24 to 28 apply a setting or action directly to the delayed stream's
            // realStream.
            case 24:
                ((DelayedCallStream) payload).realStream.setCompressor((CallCompressor) target);
                break;
            case 25:
                ((DelayedCallStream) payload).realStream.setDecompressorCatalog((DecompressorCatalog) target);
                break;
            case 26:
                ((DelayedCallStream) payload).realStream.setDeadline((CallDeadline) target);
                break;
            case 27:
                ((DelayedCallStream) payload).realStream.start((StreamEventListener) target);
                break;
            case 28:
                ((DelayedCallStream) payload).realStream.cancel((RpcStatus) target);
                break;
            // Any kind not matched above, including values outside 0 to 28, lands here and needs a
            // QueuedStreamTask payload and a StreamEvent target.
            default:
                ((QueuedStreamTask) payload).listener.onEvent((StreamEvent) target);
                break;
        }
    }
}
