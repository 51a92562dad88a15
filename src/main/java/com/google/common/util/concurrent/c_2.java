/*
 * Runnable that carries one target object and a selector and, when run, hands the target to one of
 * five static helpers. The selector fixes the type the target must have: service adapter, future
 * adapter, Callable, Closeable or ScheduledFuture. The cast is checked only inside run, so a wrong
 * pairing shows up as a ClassCastException on whichever thread runs the task.
 */
package com.google.common.util.concurrent;

import java.io.Closeable;
import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledFuture;

public final class c_2 implements Runnable {
    // Selects which of the bundled tasks this instance runs.
    public final int b;
    public final Object c;

    public c_2(Object adapter, int outer) {
        this.b = outer;
        this.c = adapter;
    }

    @Override
    public final void run() {
        int i = this.b;
        Object target = this.c;
        switch (i) {
            case 0:
                AbstractExecutionThreadService$1.b((AbstractExecutionThreadService$1) target);
                return;

            case 1:
                JdkFutureAdapters.ListenableFutureAdapter.a((JdkFutureAdapters.ListenableFutureAdapter) target);
                return;

            case 2:
                WrappingExecutorService.a((Callable) target);
                return;

            case 3:
                ClosingFuture.a((Closeable) target);
                return;

            default:
                Futures.b((ScheduledFuture) target);
                return;
        }
    }
}
