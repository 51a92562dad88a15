/*
 * A process-wide singleton keeping the health-check timestamp and the forced-check counter.
 * sendForcedHealthcheck updates both and logs them.
 */
package state;

import android.util.Log;

/**
 * State of the health check: when it last ran and how often it was forced from the debug menu.
 */
public final class TaskState {
    private static TaskState instance;

    public long lastHealthcheck;
    public int forcedHealthchecks;

    /**
     * synchronized makes concurrent first calls share one instance. The fields themselves are not
     * guarded.
     */
    public static synchronized TaskState getInstance() {
        if (instance == null) {
            instance = new TaskState();
        }
        return instance;
    }

    /** Runs a health check now, whenever the last one ran. */
    public void sendForcedHealthcheck() {
        // Wall-clock milliseconds, so device clock changes shift this value.
        lastHealthcheck = System.currentTimeMillis();
        forcedHealthchecks++;
        Log.d("Healthcheck", "forced health check " + forcedHealthchecks + " at " + lastHealthcheck);
    }
}
