/*
 * Lets callers fill plain fields instead of chaining setters. build() copies them all into the
 * base builder at once, so the last values set before build() are the ones used.
 */
package app.journey;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

import androidx.core.app.NotificationCompat;

/**
 * androidx.core's notification builder with the fields the push manager fills before build():
 * title, text, tap intent, channel, group and colour, and a notification whose icon and delete
 * intent it sets.
 */
public class NotificationBuilder extends NotificationCompat.Builder {
    /**
     * build() reads only the icon and deleteIntent of this Notification; its other fields are
     * ignored.
     */
    public final Notification notification = new Notification();
    public CharSequence title;
    public CharSequence text;
    public PendingIntent contentIntent;
    public String channelId;
    public String group;
    public int color;

    public NotificationBuilder(Context context, String channelId) {
        super(context, channelId);
        this.channelId = channelId;
    }

    /** Cuts a text to the length a notification keeps, as the builder's setters do. */
    public static CharSequence prepareText(CharSequence text) {
        return limitCharSequenceLength(text);
    }

    @Override
    public Notification build() {
        // These setters run on every build and overwrite any value set directly on the builder.
        // For example, a title set with setContentTitle is replaced by the title field, which is
        // null if unset.
        setContentTitle(title);
        setContentText(text);
        setContentIntent(contentIntent);
        setChannelId(channelId);
        setGroup(group);
        setColor(color);
        setSmallIcon(notification.icon);
        setDeleteIntent(notification.deleteIntent);
        return super.build();
    }
}
