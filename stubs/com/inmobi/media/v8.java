// Stand-in for InMobi (not served): internal; its entry points, named by the app's merged callbacks, do nothing.
package com.inmobi.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;

public class v8 extends View {
    public v8(Context context) {
        super(context);
    }

    public static void a(v8 view) {
    }

    public static void b(v8 view) {
    }

    public static boolean a(v8 view, MediaPlayer player, int what, int extra) {
        return false;
    }

    public static void c(v8 view, MediaPlayer player, int width, int height) {
    }
}
