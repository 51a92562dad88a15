package app.reactive;

/**
 * Runs a task on its worker and disposes the worker once the task has finished.
 */
public final class ScheduledRunnable implements io.reactivex.disposables.Disposable, Runnable {
    public final Runnable runnable;
    public final Worker2 worker;
    public Thread runner;

    public ScheduledRunnable(Runnable runnable, Worker2 worker) {
        this.runnable = runnable;
        this.worker = worker;
    }

    @Override
    public void run() {
        // Recorded so c() can tell whether it is being called from the running thread.
        runner = Thread.currentThread();
        try {
            runnable.run();
        } finally {
            // In finally, so the worker is disposed even when the task throws; runner is cleared
            // only afterwards so c() still sees this thread.
            dispose();
            runner = null;
        }
    }

    @Override
    public void dispose() {
        // Disposed from its own thread: shut the worker's executor down directly
        if (runner == Thread.currentThread() && worker instanceof io.reactivex.internal.schedulers.j) {
            io.reactivex.internal.schedulers.j w2 = (io.reactivex.internal.schedulers.j) worker;
            if (!w2.c) {
                w2.c = true;
                w2.b.shutdown();
            }
            return;
        }

        worker.dispose();
    }

    @Override
    public boolean isDisposed() {
        return worker.isDisposed();
    }
}
