/*
 * Answers a button press on a WebView geolocation permission dialog. It passes the callback, the
 * stored text, the dialog and the pressed button to wa.a for type 0, or to wa.b for any other
 * type.
 */
package app.callback2;

import android.content.DialogInterface;
import android.webkit.GeolocationPermissions;

import com.inmobi.media.wa;

public final class GeoPermissionClickListener implements DialogInterface.OnClickListener {
    public final GeolocationPermissions.Callback callback;
    public final String text;
    public final int type;

    public GeoPermissionClickListener(GeolocationPermissions.Callback callback, String text, int type) {
        this.type = type;
        this.callback = callback;
        this.text = text;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (type) {
            case 0:
                wa.a(callback, text, dialogInterface, i);
                return;
            default:
                wa.b(callback, text, dialogInterface, i);
        }
    }
}
