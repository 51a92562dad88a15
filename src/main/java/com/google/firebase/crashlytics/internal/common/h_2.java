/*
 * Runnable that captures a CrashlyticsCore, a long time value and a string when it is built. The
 * values passed to core helper e (selector 0) or a (any other selector) are therefore those from
 * creation, not from when run executes.
 */
package com.google.firebase.crashlytics.internal.common;

public final class h_2 implements Runnable {
    // Selects which of the bundled tasks this instance runs.
    public final int b;
    public final CrashlyticsCore c;
    public final long d;
    public final String f;

    public h_2(CrashlyticsCore crashlyticsCore, long time, String text, int outer) {
        this.b = outer;
        this.c = crashlyticsCore;
        this.d = time;
        this.f = text;
    }

    @Override
    public final void run() {
        int i = this.b;
        String text = this.f;
        long time = this.d;
        CrashlyticsCore crashlyticsCore = this.c;
        switch (i) {
            case 0:
                CrashlyticsCore.e(crashlyticsCore, time, text);
                return;
            default:
                CrashlyticsCore.a(crashlyticsCore, time, text);
                return;
        }
    }
}
