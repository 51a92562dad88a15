/*
 * Mutable holder for a leg's code, name, transfer flag and optional sort key.
 */
package app.route2;

public final class LegFilter {
    public String code;
    public String name;
    public boolean transferable;
    public Double sortOrder;
}
