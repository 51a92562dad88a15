/*
 * Immutable triple of a label, an int code and a Boolean enabled flag that can be null.
 */
package app.route2;

public final class TaggedValue {
    public final int code;
    public final String label;
    public final Boolean enabled;

    public TaggedValue(String label, int code, Boolean enabled) {
        this.code = code;
        this.label = label;
        this.enabled = enabled;
    }
}
