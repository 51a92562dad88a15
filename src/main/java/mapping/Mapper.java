/*
 * Callback with one method for success and one for cancellation.
 */
package mapping;

/**
 * Told when a pending piece of work is ready or was cancelled.
 */
public interface Mapper {
    void onReady();

    void onCancelled();
}
