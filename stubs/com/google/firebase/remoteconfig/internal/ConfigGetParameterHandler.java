// Stand-in for Firebase Remote Config's value-read listener hook (not served): tells a listener
// which key was read from which set of values.
package com.google.firebase.remoteconfig.internal;

import com.google.android.gms.common.util.BiConsumer;

public class ConfigGetParameterHandler {
    public static void a(BiConsumer listener, String key, ConfigContainer values) {
        listener.accept(key, values);
    }
}
