/*
 * Single-method callback for integer state changes.
 */
package listeners;

/**
 * Told of each new state number.
 */
public interface Listener {
    void onStateChanged(int state);
}
