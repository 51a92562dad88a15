package app.reactive;

/**
 * Callbacks for an Observable subscription: handle, data, completion, error.
 */
public interface ObservableObserver<T> {
    void onSubscribe(B2.b_2 disposable);
    void onSuccess(T data);
    void onComplete();
    void onError(Throwable e);
}
