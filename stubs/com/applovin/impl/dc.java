// Stand-in for AppLovin (not served): an internal type that the app's merged callbacks name.
package com.applovin.impl;

import android.app.Activity;

public class dc {
    public interface a_2 {
        void a(Activity activity);
    }
}
