/*
 * Adds only the bus journey's seconds to the shared ticket fields.
 */
package app.ticket;

/** A bus fare, with the bus journey's time in seconds. */
public final class BusTicketEntry extends TicketEntry {
    public int durationSeconds;
}
