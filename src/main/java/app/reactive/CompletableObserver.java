package app.reactive;

/**
 * Represents the subscription API callbacks when subscribing to a Completable
 * instance.
 */
public interface CompletableObserver {

    /**
     * Called once the deferred computation completes normally.
     */
    void onComplete();

    /**
     * Called with the error that ended the deferred computation instead of completing.
     */
    void onError(Throwable e);

    /**
     * Called once by the Completable to hand over the handle of the subscription.
     *
     * @param d the subscription handle
     */
    void onSubscribe(io.reactivex.disposables.Disposable d);
}
