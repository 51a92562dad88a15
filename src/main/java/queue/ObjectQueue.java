/*
 * Basic queue contract: offer adds an item, poll takes one, plus clear and isEmpty.
 */
package queue;

public interface ObjectQueue {
    void clear();
    boolean isEmpty();
    boolean offer(Object taxi);
    Object poll();
}
