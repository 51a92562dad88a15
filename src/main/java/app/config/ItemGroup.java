/*
 * A titled, coded group of LinkInfo items.
 */
package app.config;

import java.util.ArrayList;

public final class ItemGroup {
    public String title;
    public String code;
    public ArrayList<LinkInfo> items = new ArrayList<>();

    /**
     * Recreates an empty list if items was set to null, so callers never receive null.
     */
    public final ArrayList<LinkInfo> getItems() {
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        return this.items;
    }
}
