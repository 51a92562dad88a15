/*
 * A LineSelector that also carries a fixed name, set at construction.
 */
package app.departures.ui;

import app.config.LineSelector;

public final class NamedItem extends LineSelector {
    public final String name;

    public NamedItem( String name ) {
        super(  );

        this.name = name;
    }
}
