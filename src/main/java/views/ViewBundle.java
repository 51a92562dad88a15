/*
 * Groups the card's row views into one object. The constructor types each argument, but every
 * field is stored as Object, so readers must cast back to the constructor's types.
 */
package views;

import android.widget.TextView;

import bindings.LinkedLinesBinding;
import de.pellatec.truth.D_2;

/**
 * The rows of the station screen's bundle card: the station row (root), the lines section
 * (content), the footer, detail, layout and text rows, and the icon text.
 */
public final class ViewBundle {
    public final Object root;
    public final Object content;
    public final Object footer;
    public final Object detail;
    public final Object icon;
    public final Object layout;
    public final Object text;

    /**
     * Arguments come in field order; root, footer, detail, layout and text share one type, so
     * swapping any two of them still compiles.
     */
    public ViewBundle(D_2 root, LinkedLinesBinding content, D_2 footer, D_2 detail, TextView icon, D_2 layout, D_2 text) {
        this.root = root;
        this.content = content;
        this.footer = footer;
        this.detail = detail;
        this.icon = icon;
        this.layout = layout;
        this.text = text;
    }
}
