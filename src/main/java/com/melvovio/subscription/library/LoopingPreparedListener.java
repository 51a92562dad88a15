/*
 * Turns on looping for a MediaPlayer once it has finished preparing. The mode picks a switch
 * branch, but both branches call setLooping(true), so every mode gives the same result.
 */
package com.melvovio.subscription.library;

import android.media.MediaPlayer;

public final class LoopingPreparedListener implements MediaPlayer.OnPreparedListener {
    public final int mode;

    public LoopingPreparedListener(int mode) {
        this.mode = mode;
    }

    @Override // android.media.MediaPlayer.OnPreparedListener
    public final void onPrepared(MediaPlayer mediaPlayer) {
        switch (this.mode) {
            case 0:
                mediaPlayer.setLooping(true);
                return;
            default:
                mediaPlayer.setLooping(true);
                return;
        }
    }
}
