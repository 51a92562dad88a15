/*
 * Callbacks for a result that may succeed, fail or complete empty.
 */
package app.reactive;

public interface MaybeListener<T> {
    void onSuccess(T value);

    void onError(Throwable e);

    void onComplete();
}
