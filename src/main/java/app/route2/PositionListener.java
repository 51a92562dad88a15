/*
 * Callback that reports a selected item as an int.
 */
package app.route2;

public interface PositionListener {
    void onItemSelected(int item);
}
