package app.reactive;

/**
 * Represents a deferred computation without any value but only indication for completion or exception.
 */
public abstract class Completable implements CompletableSource {

    /**
     * Wraps this Completable together with the given action.
     *
     * @param action the action to attach
     * @return the wrapping Completable instance
     */
    public final io.reactivex.internal.operators.completable.d_2 withAction(io.reactivex.functions.Action action) {
        io.reactivex.functions.Function handler = G2.c_2.d;
        return new io.reactivex.internal.operators.completable.d_2(this, handler, action);
    }

    /**
     * Combines this Completable with the other Completable instance.
     *
     * @param other the Completable to combine with, not null
     * @return the new Completable instance, never null
     */
    public final io.reactivex.internal.operators.completable.a_2 mergeWith(Completable other) {
        io.reactivex.internal.functions.ObjectHelper.requireNonNull(other, "other is null");
        // This source comes first in the array, then other.
        CompletableSource[] sources = {this, other};
        return new io.reactivex.internal.operators.completable.a_2(sources, 0);
    }

    /**
     * Returns a Maybe backed by this Completable.
     *
     * @param <T> the value type of the Maybe
     * @return the new Maybe instance
     */
    @SuppressWarnings("unchecked")
    public final <T> Maybe<T> toMaybe() {
        return new io.reactivex.internal.operators.maybe.b_2(this, 1);
    }

    public final void subscribe(CompletableObserver s) {
        try {
            subscribeActual(s);
        } catch (NullPointerException ex) {
            // A NullPointerException from subscribeActual passes through unchanged, keeping its
            // own message and stack.
            throw ex;
        } catch (Throwable ex) {
            io.reactivex.exceptions.Exceptions.throwIfFatal(ex);
            io.reactivex.plugins.RxJavaPlugins.onError(ex);

            // Any other failure leaves as a NullPointerException with the real error as its cause;
            // the message text does not describe that error.
            NullPointerException npe = new NullPointerException("Actually not, but can't pass out an exception otherwise...");
            npe.initCause(ex);
            throw npe;
        }
    }

    public abstract void subscribeActual(CompletableObserver s);
}
