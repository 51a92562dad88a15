/*
 * Returns an app Observable each time get is called.
 */
package queue;

import app.reactive.Observable;

public interface Supplier2 {
    Observable get();
}
