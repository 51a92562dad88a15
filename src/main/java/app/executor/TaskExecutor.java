/*
 * Lets an implementor run a task on the WorkExecutor held in ResultVisitor.executor; other
 * implementors fail the cast.
 */
package app.executor;

import app.ui.compat.ResultVisitor;

import app.work3.WorkExecutor;

public interface TaskExecutor {
    default void execute2(Runnable runnable) {
        ((WorkExecutor) ((ResultVisitor) this).executor).execute(runnable);
    }
}
