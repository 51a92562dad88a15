package app.work3;

import java.util.HashMap;

import app.bridge.MultiRoleDispatcher;
import app.ui.compat.WorkRecord;

public final class WorkTimer {
    public static final String TAG = androidx.work.p_2.f("WorkTimer");
    public final MultiRoleDispatcher executor;
    public final Object lock = new Object();
    public final HashMap tasks = new HashMap();
    public final HashMap timers = new HashMap();

    public WorkTimer(MultiRoleDispatcher multiRoleDispatcher) {
        this.executor = multiRoleDispatcher;
    }

    /**
     * Both maps change together under the lock. The task entry is dropped only when a timer was
     * registered for the record.
     */
    public final void cancelTimer(WorkRecord workRecord) {
        synchronized (this.lock) {
            if (((TimerRunnable) this.timers.remove(workRecord)) != null) {
                androidx.work.p_2.d().a(TAG, "Stopping timer for " + workRecord);
                this.tasks.remove(workRecord);
            }
        }
    }
}
