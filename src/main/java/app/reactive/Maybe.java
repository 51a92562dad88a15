package app.reactive;

public abstract class Maybe<T> implements io.reactivex.MaybeSource {

    /**
     * Constructs a Maybe instance that emits the given item.
     *
     * @param <T> the value type of the item
     * @param item the single element emitted when subscribed to
     * @return the instance that emits {@code item}
     */
    public static <T> io.reactivex.internal.operators.maybe.MaybeJust<T> just(T item) {
        // Null items are rejected before the instance is built.
        io.reactivex.internal.functions.ObjectHelper.requireNonNull(item, "item is null");
        return new io.reactivex.internal.operators.maybe.MaybeJust<>(item);
    }

    /**
     * Subscribes a given MaybeObserver to this Maybe instance.
     *
     * @param observer the MaybeObserver, not null
     * @throws NullPointerException
     *             if {@code observer} is null
     */
    @SuppressWarnings("unchecked")
    public final void subscribe(MaybeObserver observer) {
        try {
            // The null check sits inside the try, so its NullPointerException is rethrown
            // unchanged.
            io.reactivex.internal.functions.ObjectHelper.requireNonNull(observer, "observer is null");

            subscribeActual(observer);
        } catch (NullPointerException ex) {
            throw ex;
        } catch (Throwable ex) {
            io.reactivex.exceptions.Exceptions.throwIfFatal(ex);

            // Other failures surface as a NullPointerException carrying the real error as cause.
            NullPointerException npe = new NullPointerException("subscribeActual failed");
            npe.initCause(ex);
            throw npe;
        }
    }

    /**
     * Implement this method in subclasses to handle the incoming MaybeObserver.
     *
     * @param observer the MaybeObserver to handle, not null
     */
    public abstract void subscribeActual(MaybeObserver observer);
}
