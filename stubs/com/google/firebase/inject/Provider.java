// Stand-in for Firebase's component provider type (not served): hands out one component.
package com.google.firebase.inject;

public interface Provider<T> {
    T get();
}
