/*
 * A drawer row of close-button type that keeps its text, key and icon in fields of its own,
 * overriding each accessor so the inherited fields are never read.
 */
package app.drawer;

import uk.co.teldera.isubway.drawer.DrawerItem;

public final class CloseButtonRow extends DrawerRow {
    public int textId2 = 2131362267;
    public String key2 = "close";
    public int iconId2 = 2131231059;

    @Override
    public DrawerItem.DrawerRowType getType() {
        return DrawerItem.DrawerRowType.CLOSE_BUTTON;
    }

    /**
     * The type is fixed to the close button, so the argument is ignored.
     */
    @Override
    public void setType(DrawerItem.DrawerRowType type) {}

    @Override
    public int getTextId() {
        return this.textId2;
    }

    @Override
    public void setTextId(int textId) {
        this.textId2 = textId;
    }

    /**
     * isVisible always reports false and hide does nothing, whatever the inherited visible flag
     * holds.
     */
    @Override
    public boolean isVisible() {
        return false;
    }

    @Override
    public void hide() {}

    @Override
    public int getIconId() {
        return this.iconId2;
    }

    @Override
    public void setIconId(int iconId) {
        this.iconId2 = iconId;
    }

    @Override
    public String getKey() {
        return this.key2;
    }

    @Override
    public void setKey(String key) {
        this.key2 = key;
    }
}
