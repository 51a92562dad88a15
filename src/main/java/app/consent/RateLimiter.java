/*
 * Throttles calls per string key to one every five seconds, measured from the last accepted call.
 */
package app.consent;

import java.util.HashMap;

public final class RateLimiter {
    public static final long RATE_LIMIT_INTERVAL = 5000L;
    public final HashMap<String, Long> lastRequestTimes;

    /**
     * Both branches build the same empty map, so the variant does not change behaviour.
     */
    public RateLimiter(int variant) {
        switch (variant) {
            case 1:
                this.lastRequestTimes = new HashMap<>();
                return;
            default:
                this.lastRequestTimes = new HashMap<>();
                return;
        }
    }

    // True when the key was accepted within the interval; otherwise records the current time.
    public boolean isRateLimited(String method) {
        long now = System.currentTimeMillis();
        // An unseen key defaults to 0, so its first call passes. Example: for a call accepted at
        // 10000 ms, a call at 15000 is limited (diff 5000), while one at 15001 passes and becomes
        // the new reference.
        Long j = (Long) this.lastRequestTimes.getOrDefault(method, Long.valueOf(0L));
        long diff = now - j.longValue();
        if (diff <= RATE_LIMIT_INTERVAL) {
            return true;
        }
        this.lastRequestTimes.put(method, Long.valueOf(now));
        return false;
    }
}
