/*
 * Observer callbacks: a subscription handle, then values, completion or an error.
 */
package app.reactive;

public interface ObservableObserver<T> {
    void onSubscribe(io.reactivex.disposables.Disposable disposable);
    void onSuccess(T data);
    void onComplete();
    void onError(Throwable e);
}
