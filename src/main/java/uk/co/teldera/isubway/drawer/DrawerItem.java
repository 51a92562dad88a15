/*
 * A holder with no instances that only carries the DrawerRowType enum.
 */
package uk.co.teldera.isubway.drawer;

/**
 * The kinds of rows in the side drawer (MXDrawerLayout.getMenuView builds each kind's view).
 */
public final class DrawerItem {

    private DrawerItem() {
    }

    public enum DrawerRowType {
        // rows of the top section and of the bottom section
        MAIN_ROW,
        BOTTOM_ROW,
        CLOSE_BUTTON,
        SPACER_ROW,
        DIVIDER_ROW
    }
}
