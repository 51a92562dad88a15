// Stand-in for AppLovin (not served): a mediation debugger screen (never started here).
package com.applovin.mediation;

import android.app.Activity;

public class MaxDebuggerAdUnitDetailActivity extends Activity {
}
