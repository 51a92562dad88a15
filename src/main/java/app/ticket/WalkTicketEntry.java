/*
 * Adds only the walk's milliseconds to the shared ticket fields.
 */
package app.ticket;

/** The walk between the two ends, with its time in milliseconds. */
public final class WalkTicketEntry extends TicketEntry {
    public long durationMillis;
}
