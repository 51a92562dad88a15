/*
 * Base for observable sources: subscribe runs subscribeActual, rethrows a NullPointerException
 * unchanged, rethrows fatal errors, and reports any other failure to RxJavaPlugins before wrapping
 * it as the cause of a new NullPointerException.
 */
package app.reactive;

public abstract class Observable<T> {
    public final void subscribe(ObservableObserver<T> obs) {
        try {
            subscribeActual(obs);
        } catch (NullPointerException ex) {
            throw ex;
        } catch (Throwable ex) {
            io.reactivex.exceptions.Exceptions.throwIfFatal(ex);
            io.reactivex.plugins.RxJavaPlugins.onError(ex);

            NullPointerException npe = new NullPointerException("Actually not, but can't throw other exceptions due to RS");
            npe.initCause(ex);
            throw npe;
        }
    }

    public abstract void subscribeActual(ObservableObserver<T> obs);
}
