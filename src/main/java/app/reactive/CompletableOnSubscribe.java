package app.reactive;

import io.reactivex.CompletableEmitter;

/**
 * A functional interface that has a {@code subscribe()} method that receives
 * a {@link CompletableEmitter} instance.
 */
public interface CompletableOnSubscribe {

    /**
     * Called for each subscription.
     *
     * @param s the emitter instance
     */
    void subscribe(CompletableEmitter s);
}
