// Stand-in for AppLovin (not served): the SDK instance; its mediation debugger is not available.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {
    private static final AppLovinSdk INSTANCE = new AppLovinSdk();

    public static AppLovinSdk getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * Does nothing, unlike AppLovin, which opens the Mediation Debugger screen.
     */
    public void showMediationDebugger() {
    }
}
