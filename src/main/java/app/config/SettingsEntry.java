/*
 * A mutable record holding a label, an integer version and an enabled flag.
 */
package app.config;

public final class SettingsEntry {
    public String label;
    public int version;
    public boolean enabled;
}
