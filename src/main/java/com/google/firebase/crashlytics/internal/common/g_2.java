/*
 * Runnable that holds a CrashlyticsCore and two strings, then on run passes all three to core
 * helper g for selector 0, or to k for any other selector.
 */
package com.google.firebase.crashlytics.internal.common;

public final class g_2 implements Runnable {
    // Selects which of the bundled tasks this instance runs.
    public final int b;
    public final CrashlyticsCore c;
    public final String d;
    public final String f;

    /**
     * The strings are kept in constructor order as first and second, and run hands them on in that
     * same order.
     */
    public g_2(CrashlyticsCore crashlyticsCore, String first, String second, int outer) {
        this.b = outer;
        this.c = crashlyticsCore;
        this.d = first;
        this.f = second;
    }

    @Override
    public final void run() {
        int i = this.b;
        String second = this.f;
        String first = this.d;
        CrashlyticsCore crashlyticsCore = this.c;
        switch (i) {
            case 0:
                CrashlyticsCore.g(crashlyticsCore, first, second);
                return;
            default:
                CrashlyticsCore.k(crashlyticsCore, first, second);
                return;
        }
    }
}
