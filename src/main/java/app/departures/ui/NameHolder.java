/*
 * Wraps a single immutable string in the field text.
 */
package app.departures.ui;

public final class NameHolder extends Object {
    public final String text;

    public NameHolder( String s ) {
        this.text = s;
    }

}
