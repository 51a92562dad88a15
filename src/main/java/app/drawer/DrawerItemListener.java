/*
 * A single callback; the clicked drawer row arrives as item.
 */
package app.drawer;

/**
 * Told when a row of the side drawer (MXDrawerLayout) is clicked.
 */
public interface DrawerItemListener {
    void onDrawerItemSelected(DrawerRow item);
}
