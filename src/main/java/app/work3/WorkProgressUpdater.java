/*
 * Holds the WorkDatabase and TaskExecutor for progress updates; TaskDispatcher kind 0 reads this
 * database and logs under this TAG.
 */
package app.work3;

import androidx.work.impl.WorkDatabase;

import androidx.work.impl.utils.taskexecutor.TaskExecutor;

public final class WorkProgressUpdater {
    public static final String TAG = androidx.work.Logger.tagWithPrefix("WorkProgressUpdater");
    public final WorkDatabase database;
    public final TaskExecutor taskExecutor;

    public WorkProgressUpdater(WorkDatabase workDatabase, TaskExecutor resultVisitor) {
        this.database = workDatabase;
        this.taskExecutor = resultVisitor;
    }
}
