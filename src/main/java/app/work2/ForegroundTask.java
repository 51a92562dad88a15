/*
 * A Runnable that replays one deferred call chosen by its constructor. The call either puts a
 * SystemForegroundService into the foreground with a notification, or forwards an activity-resize
 * event to a TabCallbackWrapper's callback. Both uses share the int and Parcelable fields, so
 * their meaning follows kind.
 */
package app.work2;

import android.app.Notification;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.work.impl.foreground.SystemForegroundService;

import customtabs.TabCallbackWrapper;

public final class ForegroundTask implements Runnable {
    public final int serviceType;
    public final int notificationId;
    public final Object target;
    public final Parcelable data;
    public final int kind;

    public ForegroundTask(TabCallbackWrapper fVar, int i, int i2, Bundle bundle) {
        this.kind = 1;
        this.target = fVar;
        this.notificationId = i;
        this.serviceType = i2;
        this.data = bundle;
    }

    public ForegroundTask(SystemForegroundService systemForegroundService, int i, Notification notification, int i2) {
        this.kind = 0;
        this.target = systemForegroundService;
        this.notificationId = i;
        this.data = notification;
        this.serviceType = i2;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                // From SDK 31 the call goes through ForegroundServiceApi31, and from 29 the
                // service type is passed. Below 29 the two-argument startForeground is used and
                // serviceType is ignored.
                if (Build.VERSION.SDK_INT >= 31) {
                    ForegroundServiceApi31.startForeground((SystemForegroundService)this.target, this.notificationId, (Notification)this.data, this.serviceType);
                } else if (Build.VERSION.SDK_INT >= 29) {
                    ForegroundServiceCompat.startForeground((SystemForegroundService)this.target, this.notificationId, (Notification)this.data, this.serviceType);
                } else {
                    ((SystemForegroundService)this.target).startForeground(this.notificationId, (Notification)this.data);
                }
                break;
            // Here notificationId and serviceType carry the two ints for onActivityResized, and
            // data carries the Bundle.
            default:
                ((TabCallbackWrapper)this.target).callback.onActivityResized(this.notificationId,this.serviceType,(Bundle)this.data);
                break;
        }
    }
}
