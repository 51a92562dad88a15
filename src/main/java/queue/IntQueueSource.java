/*
 * Joins IntQueue with RxJava's Disposable, so implementations can be disposed.
 */
package queue;

import io.reactivex.disposables.Disposable;

public interface IntQueueSource extends IntQueue, Disposable {}
