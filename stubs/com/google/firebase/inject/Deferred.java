// Stand-in for Firebase's deferred component type (not served): a component that may come later,
// and the handler that takes its provider.
package com.google.firebase.inject;

public interface Deferred<T> {
    interface DeferredHandler<T> {
        void handle(Provider<T> provider);
    }
}
