/*
 * Takes each error RxJava hands it and logs it at warning level under the tag "RxJava", whatever
 * kind was given.
 */
package app.config;

import android.util.Log;

import io.reactivex.functions.Consumer;

/**
 * RxJava's handler for errors that no subscriber can take any more (StartupTask 0 sets it at the
 * ads start): kind 1 logs them, so such an error does not end the app.
 */
public final class LegacyRestoreFailureListener implements Consumer<Throwable> {
    public final int kind;

    public LegacyRestoreFailureListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void accept(Throwable error) {
        Log.w("RxJava", "Undeliverable error", error);
    }
}
