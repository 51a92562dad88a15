package app.work2;

import android.app.Notification;
import android.app.Service;

public abstract class ForegroundServiceCompat {
    /**
     * Starts a service in the foreground state
     *
     * @see Service#startForeground(int, Notification, int)
     */
    public static void startForeground(Service service, int id, Notification notification, int foregroundServiceType) {
        // This three-argument overload of startForeground exists only from API level 29.
        service.startForeground(id, notification, foregroundServiceType);
    }
}
