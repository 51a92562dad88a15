/*
 * Adds a boolean test on a single item to ReactiveSource.
 */
package queue;

import app.reactive.ReactiveSource;

public interface Predicate2 extends ReactiveSource {
    boolean test(Object item);
}
