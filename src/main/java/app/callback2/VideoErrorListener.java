/*
 * Handles MediaPlayer errors for three kinds of owner held untyped in target. Type 0 passes the
 * error to v8. Type 1 and the default case log the error code, send it as an analytics event and
 * set a paused flag on their fragment. Returning true tells MediaPlayer the error was handled, so
 * its completion listener is not called.
 */
package app.callback2;

import android.media.MediaPlayer;
import android.os.Bundle;

import com.inmobi.media.v8;
import com.melvovio.subscription.library.BaseSubscriptionFragment;
import com.melvovio.subscription.library.Logger;
import com.melvovio.subscription.library.SubscriptionDialogFragment;
import com.melvovio.subscription.library.SubscriptionHelper;

public final class VideoErrorListener implements MediaPlayer.OnErrorListener {
    public final Object target;
    public final int type;


    public VideoErrorListener(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        switch (type) {
            case 0:
                return v8.a((v8) target, mediaPlayer, what, extra);
            case 1:
                SubscriptionDialogFragment subscriptionDialogFragment = (SubscriptionDialogFragment) target;
                // Calling getClass on a null target throws NullPointerException before anything is
                // logged or sent.
                subscriptionDialogFragment.getClass();
                Logger.debug("t", "video setOnErrorListener what [" + what + "]");
                Bundle bundle = new Bundle();
                // Only what goes into the bundle, under errorcode. Both fragment kinds send the
                // same event name, so the event alone does not say which screen failed.
                bundle.putInt("errorcode", what);
                SubscriptionHelper.sendAnalytic(bundle, "Sub_PurchaseScreen_VideoError");
                // Only the fragment's flag changes here; the player is not stopped or released in
                // this method.
                subscriptionDialogFragment.videoPausedByUser = true;
                return true;
            default:
                // The default case does the same for a BaseSubscriptionFragment, logging under tag
                // w and setting paused instead.
                BaseSubscriptionFragment baseSubscriptionFragment = (BaseSubscriptionFragment) target;
                baseSubscriptionFragment.getClass();
                Logger.debug("w", "video setOnErrorListener what [" + what + "]");
                Bundle bundle2 = new Bundle();
                bundle2.putInt("errorcode", what);
                SubscriptionHelper.sendAnalytic(bundle2, "Sub_PurchaseScreen_VideoError");
                baseSubscriptionFragment.paused = true;
                return true;
        }
    }
}
