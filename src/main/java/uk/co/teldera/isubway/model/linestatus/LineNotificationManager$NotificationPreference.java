/*
 * Alert schedule choices, each bound to the lowercase text that is stored in preferences and
 * returned by toString, which loadNotificationPreference matches against.
 */
package uk.co.teldera.isubway.model.linestatus;

import androidx.annotation.NonNull;

public enum LineNotificationManager$NotificationPreference {

    OFF("off"),
    ALL("all"),
    WEEKDAY("weekday"),
    WEEKEND("weekend"),
    PEAK("peak"),
    CUSTOM("custom");

    final String value;

    LineNotificationManager$NotificationPreference(String s) {
        this.value = s;
    }

    @NonNull
    @Override
    public final String toString() {
        return value;
    }
}
