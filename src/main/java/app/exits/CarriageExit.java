/*
 * Records one boarding position for a way out and the exits it leads to. Equality uses line,
 * station, stop, position and kind only, so two records that differ only in carriageCount or exits
 * are equal, and a set or map keeps just one of them. hasExit lets callers skip an exit whose
 * number is already listed.
 */
package app.exits;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Where to board a train of carriageCount carriages for a way out: its carriage position (1 front,
 * 2 middle, 3 back), the line, the station, and the numbered exits that carriage is nearest to.
 * kind is the direction: 0 for an exit of the station, 1 for a change to another line.
 *
 * <p>The screens read the position under three names (number, carriage, order) and the manager
 * sets it as position; setPosition keeps them equal. exits and numberedExits are one list.
 */
public final class CarriageExit {
    public int line;
    public int stationId;
    public int stopId;
    public int carriageCount;
    public int number;
    public int carriage;
    public int order;
    public int kind;
    public final ArrayList<NumberedExit> exits = new ArrayList<>();
    public final ArrayList<NumberedExit> numberedExits = exits;

    public int getPosition() {
        return number;
    }

    /**
     * Only this setter keeps number, carriage and order equal. Writing one field directly leaves
     * the other two stale, and getPosition reads number alone.
     */
    public void setPosition(int position) {
        number = position;
        carriage = position;
        order = position;
    }

    public int getDirection() {
        return kind;
    }

    public void setDirection(int direction) {
        kind = direction;
    }

    /** True when an exit with the same number, ignoring case, is already listed. */
    public boolean hasExit(NumberedExit exit) {
        for (NumberedExit listed : exits) {
            // A listed exit with a null number never matches, and a null exit.number matches
            // nothing. So "2A" and "2a" count as one exit, but a null number never counts as a
            // duplicate.
            if (listed.number != null && listed.number.equalsIgnoreCase(exit.number)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof CarriageExit)) {
            return false;
        }
        CarriageExit exit = (CarriageExit) other;
        return line == exit.line && stationId == exit.stationId && stopId == exit.stopId
                && number == exit.number && kind == exit.kind;
    }

    @Override
    public int hashCode() {
        return Objects.hash(line, stationId, stopId, number, kind);
    }
}
