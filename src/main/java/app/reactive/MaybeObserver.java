package app.reactive;

public interface MaybeObserver<T> {
    void onSubscribe(io.reactivex.disposables.Disposable d);

    /**
     * Called once the deferred computation completes normally.
     */
    void onComplete();

    /**
     * Called once with the success value of the deferred computation.
     *
     * @param t the success value
     */
    void onSuccess(T t);

    /**
     * Called with the error that ended the deferred computation.
     */
    void onError(Throwable e);
}
