// Stand-in for AppLovin (not served): internal; its entry points, named by the app's merged callbacks, do nothing.
package com.applovin.impl.mediation;

import android.app.Activity;
import com.applovin.impl.he;
import com.applovin.impl.mediation.ads.a_2;

public class MediationServiceImpl {
    public static void h(MediationServiceImpl owner, he adapter, g_2 ad, Activity activity, a_2.a_3 listener) {
    }
}
