/*
 * Runnable that defers a call on a Crashlytics controller or core object until an executor runs
 * it. The target and argument are stored untyped. Selector 0 expects a controller and a String, 1
 * expects a core and a Map, and any other value expects a core and a String.
 */
package com.google.firebase.crashlytics.internal.common;

import java.util.Map;

public final class c_2 implements Runnable {
    // Selects which of the bundled tasks this instance runs.
    public final int b;
    public final Object c;
    public final Object d;

    public c_2(int outer, Object target, Object argument) {
        this.b = outer;
        this.c = target;
        this.d = argument;
    }

    @Override
    public final void run() {
        int i = this.b;
        Object argument = this.d;
        Object target = this.c;
        switch (i) {
            case 0:
                CrashlyticsController.b((CrashlyticsController) target, (String) argument);
                return;
            case 1:
                CrashlyticsCore.i((CrashlyticsCore) target, (Map) argument);
                return;
            default:
                CrashlyticsCore.d((CrashlyticsCore) target, (String) argument);
                return;
        }
    }
}
