/*
 * Tracks per-work timers keyed by WorkGenerationalId in two maps that share one lock. cancelTimer
 * removes the timer entry; only if one existed does it log and remove the matching tasks entry.
 * Cancelling an unknown or already cancelled id therefore changes nothing.
 */
package app.work3;

import java.util.HashMap;

import app.bridge.MultiRoleDispatcher;
import androidx.work.impl.model.WorkGenerationalId;

public final class WorkTimer {
    public static final String TAG = androidx.work.Logger.tagWithPrefix("WorkTimer");
    public final MultiRoleDispatcher executor;
    public final Object lock = new Object();
    public final HashMap tasks = new HashMap();
    public final HashMap timers = new HashMap();

    public WorkTimer(MultiRoleDispatcher multiRoleDispatcher) {
        this.executor = multiRoleDispatcher;
    }

    public final void cancelTimer(WorkGenerationalId workRecord) {
        synchronized (this.lock) {
            if (((androidx.work.impl.utils.WorkTimer.WorkTimerRunnable) this.timers.remove(workRecord)) != null) {
                androidx.work.Logger.get().debug(TAG, "Stopping timer for " + workRecord);
                this.tasks.remove(workRecord);
            }
        }
    }
}
