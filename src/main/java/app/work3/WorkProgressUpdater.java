package app.work3;

import androidx.work.impl.WorkDatabase;

import app.ui.compat.ResultVisitor;

/**
 * Holds the database that TaskDispatcher kind 0 writes progress into.
 */
public final class WorkProgressUpdater {
    public static final String TAG = androidx.work.p_2.f("WorkProgressUpdater");
    public final WorkDatabase database;
    public final ResultVisitor taskExecutor;

    public WorkProgressUpdater(WorkDatabase workDatabase, ResultVisitor resultVisitor) {
        this.database = workDatabase;
        this.taskExecutor = resultVisitor;
    }
}
