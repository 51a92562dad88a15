/*
 * Receives the Mobile Ads SDK initialisation-complete callback and only writes a debug log line;
 * the status it is given is ignored.
 */
package app.consent;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

// Admob init successful listener

public final class AdmobInitListener implements OnInitializationCompleteListener {
	@Override
	public final void onInitializationComplete (final InitializationStatus s) {
		AdLog.logDebug("z", "Admob Init done");
	}
}
