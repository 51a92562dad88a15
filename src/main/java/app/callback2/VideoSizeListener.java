/*
 * Passes each MediaPlayer video size change, with the new width and height, to B6.a for type 0 or
 * to v8.c otherwise. The view is cast to that class first, so it must be one.
 */
package app.callback2;

import android.media.MediaPlayer;
import android.view.View;

import com.inmobi.media.B6;
import com.inmobi.media.v8;

public final class VideoSizeListener implements MediaPlayer.OnVideoSizeChangedListener {
    public final int type;
    public final View view;

    public VideoSizeListener(View view, int type) {
        this.type = type;
        this.view = view;
    }

    @Override
    public final void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        switch (type) {
            case 0:
                B6.a((B6) view, mp, width, height);
                return;
            default:
                v8.c((v8) view, mp, width, height);
        }
    }
}
