/*
 * Base state for a drawer entry: key, icon, text id and type held in public fields with plain
 * accessors, plus a visibility flag that hide clears. Subclasses override these accessors to fix
 * the type or to read fields of their own.
 */
package app.drawer;

import uk.co.teldera.isubway.drawer.DrawerItem;

public abstract class DrawerRow {
    public String key;
    public int iconId;
    /**
     * Rows start visible; in this class only hide sets the flag to false.
     */
    public boolean visible = true;
    public String defaultTitle;
    public boolean flagged;
    public int textId;
    public DrawerItem.DrawerRowType type;

    public int getTextId() {
        return this.textId;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public int getIconId() {
        return this.iconId;
    }

    public String getKey() {
        return this.key;
    }

    public String getDefaultTitle() {
        return this.defaultTitle;
    }

    public DrawerItem.DrawerRowType getType() {
        return this.type;
    }

    public void setTextId(int textId) {
        this.textId = textId;
    }

    public void hide() {
        this.visible = false;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setType(DrawerItem.DrawerRowType type) {
        this.type = type;
    }
}
