/*
 * create, createBundle and of build the same single-string Bundle, the latter two by calling
 * create, so any change belongs in create.
 */
package app.util;

import android.os.Bundle;

/**
 * Builds the one-entry analytics bundles the screens log ("admob_id", "source", ...).
 */
public final class BundleFactory {

    private BundleFactory() {
    }

    public static Bundle create(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return bundle;
    }

    public static Bundle createBundle(String key, String value) {
        return create(key, value);
    }

    public static Bundle of(String key, String value) {
        return create(key, value);
    }

    /**
     * The prefix followed by the value, e.g. "Invalid integer value: 5".
     */
    public static String concat(int value, String prefix) {
        // The int is turned to text by string concatenation, so -3 appends "-3" after the prefix.
        return prefix + value;
    }
}
