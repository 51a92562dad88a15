package app.reactive;

import java.util.concurrent.TimeUnit;

/**
 * Sequential Scheduler for executing actions.
 */
@SuppressWarnings("UnusedReturnValue")
public abstract class Worker2 implements io.reactivex.disposables.Disposable {

    /**
     * Schedules an Runnable for execution without delay.
     *
     * @param run the Runnable to schedule
     */
    public void scheduleDirect(Runnable run) {
        // Passes TimeUnit.NANOSECONDS; schedule takes no delay amount, so only the unit is given.
        schedule(run, TimeUnit.NANOSECONDS);
    }

    /**
     * Schedules the given task on this worker.
     *
     * @param run   the task to execute
     * @param unit  the time unit
     * @return the handle to cancel the task before it runs
     */
    public abstract io.reactivex.disposables.Disposable schedule(Runnable run, TimeUnit unit);

}
