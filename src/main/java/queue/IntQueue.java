/*
 * Adds an int-to-int apply operation to the ObjectQueue operations.
 */
package queue;

public interface IntQueue extends ObjectQueue {
    int apply(int value);
}
