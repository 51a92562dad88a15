/*
 * A drawer row whose type is always the divider type; setType ignores its argument.
 */
package app.drawer;

import uk.co.teldera.isubway.drawer.DrawerItem;

public final class DividerRow extends DrawerRow {
    public DrawerItem.DrawerRowType getType() {
        return DrawerItem.DrawerRowType.DIVIDER_ROW;
    }

    public void setType(DrawerItem.DrawerRowType type) {
    }
}
