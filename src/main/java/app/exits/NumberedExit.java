/*
 * Two nullable strings; CarriageExit.hasExit matches exits by number, ignoring case.
 */
package app.exits;

/** One numbered way out of a station ("1", "2a") and its name. */
public final class NumberedExit {
    public String number;
    public String name;
}
