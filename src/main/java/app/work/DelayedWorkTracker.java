/*
 * Holds a work scheduler, a clock dispatcher, the WorkManager configuration and a map of scheduled
 * entries, all set in the constructor. TaskRunnable kind 0 logs under this class's TAG and
 * schedules through its scheduler.
 */
package app.work;

import androidx.work.Logger;
import androidx.work.Configuration;
import androidx.work.impl.Scheduler;

import app.bridge.MultiRoleDispatcher;

import java.util.HashMap;

public final class DelayedWorkTracker {
    public static final String TAG;
    public final Scheduler scheduler;
    public final MultiRoleDispatcher clock;
    public final Configuration config;
    public final HashMap scheduled;

    static {
        TAG = Logger.tagWithPrefix("DelayedWorkTracker");
    }

    public DelayedWorkTracker(Scheduler scheduler, MultiRoleDispatcher clock, Configuration config) {
        this.scheduler = scheduler;
        this.clock = clock;
        this.config = config;
        this.scheduled = new HashMap();
    }
}
