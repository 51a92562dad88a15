// Stand-in for Firebase A/B Testing's component registrar (not served): there are no experiments,
// so its factory has no component to give.
package com.google.firebase.abt.component;

import com.google.firebase.components.ComponentContainer;

public class AbtRegistrar {
    public static Object a(ComponentContainer container) {
        return null;
    }
}
