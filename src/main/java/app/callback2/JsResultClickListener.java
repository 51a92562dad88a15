/*
 * Handles a button press on a dialog shown for a WebView JavaScript prompt. It forwards the
 * JsResult, the dialog and the pressed button to one of three static wa methods chosen by type.
 */
package app.callback2;

import android.content.DialogInterface;
import android.webkit.JsResult;

import com.inmobi.media.wa;

public final class JsResultClickListener implements DialogInterface.OnClickListener {
    public final JsResult result;
    public final int type;


    public JsResultClickListener(JsResult jsResult, int type) {
        this.type = type;
        this.result = jsResult;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.type) {
            case 0:
                wa.a(this.result, dialogInterface, i);
                return;
            case 1:
                wa.b(this.result, dialogInterface, i);
                return;
            // Every type other than 0 and 1 uses wa.c.
            default:
                wa.c(this.result, dialogInterface, i);
                return;
        }
    }
}
