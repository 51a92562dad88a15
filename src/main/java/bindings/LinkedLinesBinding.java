/*
 * Keeps the container, icon and list as Object-typed final fields set once, so readers cast them
 * back to RelativeLayout, ImageView and LinearLayout.
 */
package bindings;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * The lines section of the station screen: its container, its icon and the list of line rows.
 */
public final class LinkedLinesBinding {
    public final Object container;
    public final Object icon;
    public final Object list;

    public LinkedLinesBinding(RelativeLayout container, ImageView icon, LinearLayout list) {
        this.container = container;
        this.icon = icon;
        this.list = list;
    }
}
