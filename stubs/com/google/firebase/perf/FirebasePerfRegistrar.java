// Stand-in for Firebase Performance Monitoring's component registrar (not served): Performance
// records nothing, so its factories have no component to give.
package com.google.firebase.perf;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Qualified;

public class FirebasePerfRegistrar {
    public static Object a(ComponentContainer container) {
        return null;
    }

    public static Object b(Qualified executor, ComponentContainer container) {
        return null;
    }
}
