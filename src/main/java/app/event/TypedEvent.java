/*
 * An event holding a type string and a Bundle, handed to ApiConstants. The two-argument
 * constructor rejects an empty type.
 */
package app.event;

import android.os.Bundle;

public class TypedEvent extends ApiConstants {
    public TypedEvent(String type, Bundle bundle) {
        super(type, bundle);
        // A null type throws NullPointerException here instead.
        if (type.length() <= 0) {
            throw new IllegalArgumentException("type should not be empty");
        }
    }

    // Skips the empty-type check.
    public TypedEvent(String type, Bundle bundle, int flags) {
        super(type, bundle);
    }
}
