/*
 * Three final names for one ArrayList: an item added through any of them is seen through all
 * three, and none can be repointed.
 */
package app.exits;

import java.util.ArrayList;

/**
 * The carriage exits found for one stop of a route. The screens read the list as carriageExits,
 * items or lines: all three are the same list.
 */
public final class LineList {
    public final ArrayList<CarriageExit> carriageExits = new ArrayList<>();
    public final ArrayList<CarriageExit> items = carriageExits;
    public final ArrayList<CarriageExit> lines = carriageExits;
}
