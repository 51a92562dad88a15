/*
 * The notification builder calls apply while building, and apply copies bigText into the style
 * just before the base class reads it. So bigText may be set at any time before build().
 */
package app.journey;

import androidx.core.app.NotificationBuilderWithBuilderAccessor;
import androidx.core.app.NotificationCompat;

/**
 * androidx.core's big text style whose text is the field bigText, set before the notification is
 * built. The constructor's arguments are not used.
 */
public class BigTextStyle extends NotificationCompat.BigTextStyle {
    public CharSequence bigText;

    public BigTextStyle(int kind, boolean flag) {
    }

    @Override
    public void apply(NotificationBuilderWithBuilderAccessor builder) {
        bigText(bigText);
        super.apply(builder);
    }
}
