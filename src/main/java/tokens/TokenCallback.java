/*
 * One-method callback for the push token string.
 */
package tokens;

/**
 * Receives the push registration token once it is known.
 */
public interface TokenCallback {
    void onToken(String token);
}
