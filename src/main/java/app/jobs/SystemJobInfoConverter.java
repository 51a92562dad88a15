/*
 * Holds the WorkManager configuration together with a component name that targets SystemJobService
 * in the application's package.
 */
package app.jobs;

import android.content.ComponentName;
import android.content.Context;

import androidx.work.Logger;
import androidx.work.impl.background.systemjob.SystemJobService;
import androidx.work.Configuration;

public final class SystemJobInfoConverter {
    public static final String TAG = Logger.tagWithPrefix("SystemJobInfoConverter");

    public final ComponentName componentName;
    public final Configuration config;

    public SystemJobInfoConverter(Context context, Configuration config) {
        this.config = config;
        // The package name comes from the application context, so the result is the same whichever
        // context the caller passes.
        this.componentName = new ComponentName(context.getApplicationContext(), SystemJobService.class);
    }
}
