package app.reactive;

/**
 * Callbacks for a Single subscription: handle, success value and error.
 */
public interface SingleObserver<T> {
    void onSubscribe(B2.b_2 d);

    void onSuccess(T data);

    void onError(Throwable e);
}
