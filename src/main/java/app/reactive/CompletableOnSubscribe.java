package app.reactive;

/**
 * A functional interface that has a {@code subscribe()} method that receives
 * a {@link DepartureAdapter} instance.
 */
public interface CompletableOnSubscribe {

    /**
     * Called for each subscription.
     *
     * @param s the emitter instance
     */
    void subscribe(DepartureAdapter s);
}
