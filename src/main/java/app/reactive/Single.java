/*
 * Base for single-result sources: subscribe calls subscribeActual and turns any non-fatal failure
 * other than a NullPointerException into one, keeping the original as cause, without reporting it
 * to RxJavaPlugins.
 */
package app.reactive;

public abstract class Single<T> {
    public final void subscribe(SingleObserver<T> subscriber) {
        try {
            subscribeActual(subscriber);
        } catch (NullPointerException ex) {
            throw ex;
        } catch (Throwable ex) {
            io.reactivex.exceptions.Exceptions.throwIfFatal(ex);

            NullPointerException npe = new NullPointerException("subscribeActual failed");
            npe.initCause(ex);
            throw npe;
        }
    }

    public abstract void subscribeActual(SingleObserver<T> subscriber);
}
