/*
 * Joins IntQueue with a Reactive Streams Subscription for request and cancel.
 */
package queue;

import org.reactivestreams.Subscription;

public interface RandomIntQueue extends IntQueue, Subscription {}
