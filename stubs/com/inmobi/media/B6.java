// Stand-in for InMobi (not served): internal; its entry points, named by the app's merged callbacks, do nothing.
package com.inmobi.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;

public class B6 extends View {
    public B6(Context context) {
        super(context);
    }

    public static void a(B6 view, MediaPlayer player, int width, int height) {
    }
}
