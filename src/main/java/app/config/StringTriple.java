/*
 * A mutable holder for three related strings, with no behaviour of its own.
 */
package app.config;

public final class StringTriple {
    public String primary;
    public String secondary;
    public String tertiary;
}
