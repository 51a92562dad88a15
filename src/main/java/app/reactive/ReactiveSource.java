/*
 * Marker type that extends the Reactive Streams Subscriber and adds no members.
 */
package app.reactive;

public interface ReactiveSource<T> extends org.reactivestreams.Subscriber {

}
