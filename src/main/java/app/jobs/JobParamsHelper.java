/*
 * Static wrapper that returns the network attached to a scheduled job's parameters.
 */
package app.jobs;

import android.app.job.JobParameters;
import android.net.Network;

public abstract class JobParamsHelper {
    public static Network getNetwork(JobParameters obj) {
        return obj.getNetwork();
    }
}
