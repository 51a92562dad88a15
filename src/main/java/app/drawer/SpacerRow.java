/*
 * A drawer row whose type is always the spacer type; setType ignores its argument.
 */
package app.drawer;

import uk.co.teldera.isubway.drawer.DrawerItem;

public final class SpacerRow extends DrawerRow {
    public DrawerItem.DrawerRowType getType() {
        return DrawerItem.DrawerRowType.SPACER_ROW;
    }

    public void setType(DrawerItem.DrawerRowType type) {
    }
}
