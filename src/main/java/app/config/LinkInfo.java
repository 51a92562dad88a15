/*
 * A mutable record for one link: its title, target, description, and flags for visibility and
 * selection.
 */
package app.config;

public final class LinkInfo {
    public String title;
    public String link;
    public String description;
    public boolean visible;
    public boolean selected;
}
