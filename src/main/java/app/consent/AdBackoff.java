/*
 * Keeps the failure count and the doubling delay that gate interstitial loads; callers skip
 * loading while the current time is before nextAttemptTime.
 */
package app.consent;

import app.config.OnboardingConsent;

public final class AdBackoff {
    public long backoffMillis;
    public long nextAttemptTime;
    public int failureCount;
    public static volatile AdBackoff instance = null;
    public static final OnboardingConsent sharedHolder = new OnboardingConsent(11);

    public final void recordFailure() {
        AdLog.logDebug("AdFailureBackoff", "onAdFailure");
        this.failureCount = this.failureCount + 1;
        // the backoff only grows from the second consecutive failure on
        if (this.failureCount >= 2) {
            this.backoffMillis *= 2;
            // Example: after a success resets backoffMillis to 5000, a second failure makes it
            // 10000 and a third makes it 20000.
            this.nextAttemptTime = System.currentTimeMillis() + this.backoffMillis;
        }
    }
}
