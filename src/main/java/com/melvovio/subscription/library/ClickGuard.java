/*
 * isClickAllowed only asks. A caller must call registerClick to start the one-second window, and
 * may call release to end it early.
 */
package com.melvovio.subscription.library;

import android.os.SystemClock;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

/**
 * Lets one tap through at a time on a subscription screen: a tap is allowed while the screen is
 * started and no other tap was registered in the last second, or since release().
 */
public final class ClickGuard {
    public static final long INTERVAL_MILLIS = 1000;

    public final LifecycleOwner owner;
    public boolean clicked;
    public long lastClick;

    public ClickGuard(LifecycleOwner owner) {
        this.owner = owner;
    }

    public boolean isClickAllowed() {
        if (!owner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            return false;
        }
        // Example: with a click registered at 5000 ms elapsed, a tap at 5999 is refused and one at
        // 6000 is allowed; elapsedRealtime ignores wall-clock changes.
        return !clicked || SystemClock.elapsedRealtime() - lastClick >= INTERVAL_MILLIS;
    }

    public void registerClick() {
        clicked = true;
        lastClick = SystemClock.elapsedRealtime();
    }

    public void release() {
        clicked = false;
    }
}
