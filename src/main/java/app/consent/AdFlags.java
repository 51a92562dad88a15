package app.consent;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Atomic flag tracking when ads have been initialised.
 */
public abstract class AdFlags {
	/**
	 * Starts false. AtomicBoolean gives thread-safe reads and a single winner on compareAndSet.
	 */
	public static final AtomicBoolean initialised = new AtomicBoolean(false);

	/** AdMob ad unit ids taken from remote config by setAdmobKeys; null until then. */
	public static String bannerAdUnitId;
	public static String interstitialAdUnitId;

	/** Seconds to wait between interstitial requests, also set by setAdmobKeys. */
	public static int interstitialBackoffSeconds;
}
