/*
 * One Runnable class serves several posted tasks: kind chooses the branch that run() takes and how
 * the four Object fields are cast. Kind 0 stores Worker progress for a RUNNING WorkSpec through
 * the WorkDatabase and reports the outcome to a future. Kind 1 closes a menu and then acts on an
 * enabled item that has a submenu. Kind 2 calls a view helper and then starts a ValueAnimator.
 * Kinds 3 to 5 pass a close status, progress and trailers to a stream listener. Any other kind
 * releases a shared resource once its refcount is zero. Callers must place the arguments to match
 * that branch's casts.
 */
package app.work3;

import android.animation.ValueAnimator;
import android.view.View;

import androidx.core.view.Y_2;
import androidx.core.view.c0_2;
import androidx.core.view.g0_2;
import androidx.work.WorkInfo;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.WorkDatabase_Impl;

import app.adapter.TaggedAdapter;
import app.rpc.CallStatus;
import app.rpc.CallTrailers;
import app.transport.DelayedListener;
import app.transport.ResourceHolder;
import app.transport.RetryingStream;
import app.transport.SharedInstance;
import app.transport.SharedResource;
import app.transport.StreamListener;
import app.transport.StreamState;
import app.ui.compat.ActionModeCallbackWrapper;
import app.ui.compat.InsertionAdapter;
import app.ui.compat.ProgressRecord;
import app.ui.compat.WorkSpecRecord;

import io.grpc.internal.ClientStreamListener;

import java.util.UUID;

/** Runnable shared by several posted tasks; {@link #kind} selects the task that runs. */
public final class TaskDispatcher implements Runnable {
    /**
     * Selects the branch in run(); the four-argument constructor always sets 2.
     */
    public final int kind;
    public final Object target;
    public final Object payload;
    public final Object extra;
    /**
     * The object the task acts on behalf of: the updater, adapter, stream state, listener wrapper,
     * stream or resource holder, or for kind 2 the ValueAnimator.
     */
    public final Object owner;

    /**
     * Argument order is owner, target, payload, extra, then kind, which differs from the order in
     * which the fields are declared.
     */
    public TaskDispatcher(Object obj, Object obj2, Object obj3, Object obj4, int i) {
        this.kind = i;
        this.owner = obj;
        this.target = obj2;
        this.payload = obj3;
        this.extra = obj4;
    }

    /**
     * Kind 2 only: the view, animation and bounds go to target, payload and extra, and the
     * animator goes to owner.
     */
    public TaskDispatcher(View view, g0_2 animation, Y_2 bounds, ValueAnimator valueAnimator) {
        this.kind = 2;
        this.target = view;
        this.payload = animation;
        this.extra = bounds;
        this.owner = valueAnimator;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                androidx.work.impl.utils.futures.b_2 future = (androidx.work.impl.utils.futures.b_2) this.extra;
                UUID uuid = (UUID) this.target;
                // The UUID's string form is the key for both the WorkSpec lookup and the progress
                // record.
                String id = uuid.toString();
                String tag = WorkProgressUpdater.TAG;
                androidx.work.Logger.get().debug(tag, "Updating progress for " + uuid + " (" + ((androidx.work.f_2) this.payload) + ")");
                WorkProgressUpdater workProgressUpdater = (WorkProgressUpdater) this.owner;
                WorkDatabase workDatabase = workProgressUpdater.database;
                workDatabase.c();
                try {
                    WorkSpecRecord workSpec = workDatabase.u().j(id);
                    // If no WorkSpec comes back for the id, this exception is caught below, logged
                    // and passed to future.j, and no progress is written.
                    if (workSpec == null) {
                        throw new IllegalStateException("Calls to setProgressAsync() must complete before a ListenableWorker signals completion of work by returning an instance of Result.");
                    }
                    // Progress is stored only while the WorkSpec is RUNNING; in any other state
                    // the update is only logged, and the future still receives i(null).
                    if (workSpec.state == WorkInfo.State.RUNNING) {
                        ProgressRecord progress = new ProgressRecord(id, (androidx.work.f_2) this.payload);
                        ActionModeCallbackWrapper progressDao = workDatabase.t();
                        // The DAO's callback field holds the WorkDatabase_Impl that is called
                        // around the insert; its j() in finally runs even if insert throws.
                        androidx.room.n_2 roomDatabase = (WorkDatabase_Impl) progressDao.callback;
                        roomDatabase.b();
                        roomDatabase.c();
                        try {
                            ((InsertionAdapter) progressDao.context).insert(progress);
                            roomDatabase.n();
                        } finally {
                            roomDatabase.j();
                        }
                    } else {
                        androidx.work.Logger.get().warning(tag, "Ignoring setProgressAsync(...). WorkSpec (" + id + ") is not in a RUNNING state.");
                    }
                    // Reached after either branch above; an exception from the lookup or the
                    // insert skips this call and goes to the catch.
                    future.i(null);
                    workDatabase.n();
                } catch (Throwable th) {
                    androidx.work.Logger.get().error(WorkProgressUpdater.TAG, "Error updating Worker progress", th);
                    future.j(th);
                } finally {
                    // Runs on every path, after success or error.
                    workDatabase.j();
                }
                return;
            case 1:
                androidx.appcompat.view.menu.f_2 menuHolder = (androidx.appcompat.view.menu.f_2) this.target;
                // B is true only while close(false) runs.
                if (menuHolder != null) {
                    ((androidx.appcompat.view.menu.g_2) ((TaggedAdapter) this.owner).value).B = true;
                    menuHolder.b.close(false);
                    ((androidx.appcompat.view.menu.g_2) ((TaggedAdapter) this.owner).value).B = false;
                }
                androidx.appcompat.view.menu.o_2 item = (androidx.appcompat.view.menu.o_2) this.payload;
                // performItemAction(item, 4) runs only for an enabled item with a submenu.
                if (item.isEnabled() && item.hasSubMenu()) {
                    ((androidx.appcompat.view.menu.m_2) this.extra).performItemAction(item, 4);
                    return;
                }
                return;
            case 2:
                View view = (View) this.target;
                g0_2 animation = (g0_2) this.payload;
                Y_2 bounds = (Y_2) this.extra;
                c0_2.h(view, animation, bounds);
                ((ValueAnimator) this.owner).start();
                return;
            case 3:
                StreamState state = (StreamState) this.owner;
                // Kinds 3, 4 and 5 pass the same status, progress and trailers from target,
                // payload and extra to a close call; only the receiver differs.
                state.closeListener((CallStatus) this.target, (ClientStreamListener.RpcProgress) this.payload, (CallTrailers) this.extra);
                return;
            case 4:
                StreamListener listener = ((DelayedListener) this.owner).listener;
                ClientStreamListener.RpcProgress rpcProgress = (ClientStreamListener.RpcProgress) this.payload;
                listener.closed((CallStatus) this.target, rpcProgress, (CallTrailers) this.extra);
                return;
            case 5:
                RetryingStream stream = (RetryingStream) this.owner;
                // closed is set before the listener call, so anything the listener reads from the
                // stream already sees it as closed.
                stream.closed = true;
                StreamListener streamListener = stream.listener;
                ClientStreamListener.RpcProgress closeProgress = (ClientStreamListener.RpcProgress) this.payload;
                streamListener.closed((CallStatus) this.target, closeProgress, (CallTrailers) this.extra);
                return;
            default:
                // Runs under the holder's lock and closes the resource only if the refcount is
                // zero at that moment. For example, a refcount raised to 1 before this task runs
                // leaves the resource open.
                synchronized (((ResourceHolder) this.owner)) {
                    if (((SharedInstance) this.target).refcount == 0) {
                        // The removal from instances is in finally, so a close that throws still
                        // drops the entry.
                        try {
                            ((SharedResource) this.payload).close(this.extra);
                        } finally {
                            ((ResourceHolder) this.owner).instances.remove((SharedResource) this.payload);
                            // The destroyer is shut down and set to null only when no instances
                            // remain.
                            if (((ResourceHolder) this.owner).instances.isEmpty()) {
                                ((ResourceHolder) this.owner).destroyer.shutdown();
                                ((ResourceHolder) this.owner).destroyer = null;
                            }
                        }
                    }
                }
                return;
        }
    }
}
