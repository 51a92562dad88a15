/*
 * Observer for one value or an error; it has no completion callback.
 */
package app.reactive;

public interface SingleObserver<T> {
    void onSubscribe(io.reactivex.disposables.Disposable d);

    void onSuccess(T data);

    void onError(Throwable e);
}
