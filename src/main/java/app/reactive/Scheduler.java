package app.reactive;

import java.util.concurrent.TimeUnit;

public abstract class Scheduler {

    static {
        // Fifteen minutes, used when rx2.scheduler.drift-tolerance is absent or not a number.
        long tolerance = 15 /*default*/;

        // The drift tolerance is read from the system properties, but the result is not kept
        TimeUnit.MINUTES.toNanos(Long.getLong("rx2.scheduler.drift-tolerance", tolerance));
    }

    /**
     * Creates a {@link Worker2} that represents serial execution of actions.
     *
     * @return a Worker2 representing a serial queue of actions to be executed
     */
    public abstract Worker2 createWorker();

    /**
     * Schedules a Runnable for execution without delay.
     *
     * @param run the Runnable to schedule
     * @return a handle that allows cancelling the execution of the Runnable
     */
    public io.reactivex.disposables.Disposable scheduleDirect(Runnable run) {
        return scheduleDirectUnit(run, TimeUnit.NANOSECONDS);
    }

    /**
     * Schedules the execution of the given task on a new worker.
     *
     * @param run   the runnable task
     * @param unit  the time unit
     * @return the handle that allows cancelling the execution of this Runnable
     */
    public io.reactivex.disposables.Disposable scheduleDirectUnit(Runnable run, TimeUnit unit) {
        // Each call creates a new worker, so tasks scheduled this way do not share one serial
        // queue.
        final Worker2 w = createWorker();

        final ScheduledRunnable task = new ScheduledRunnable(run, w);

        w.schedule(task, unit);

        // Disposing the returned task disposes its worker, and the task does so itself after
        // running.
        return task;
    }

}
