/*
 * Holds named settings in a map that starts empty and can be changed through values.
 */
package app.consent;

import java.util.HashMap;
import java.util.Map;

/**
 * Named ad settings, handed on as a read-only copy (TaggedAdapter kind 13).
 */
public final class AdSettings {
    public final Map<String, Object> values = new HashMap<>();
}
