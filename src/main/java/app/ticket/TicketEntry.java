/*
 * Parses one ticket object into the subclass its mode calls for, then fills the fields all entries
 * share. The subclass is chosen once in fromJson, so code that reads an entry tells the kinds
 * apart by type, and json keeps the whole object for any field not copied out.
 */
package app.ticket;

import org.json.JSONObject;

import app.route2.LegFilter;

/**
 * One entry of a journey answer's ticket list: a fare for a mode, or the walk that the list
 * carries when walking is one of the journeys. leg is the carbon entry a bus ticket is linked to.
 */
public class TicketEntry {
    public String mode;
    public LegFilter leg;
    public JSONObject json;
    public String passengerType;
    /** exact_cost, in pence (or cents); -1 when the entry has none. */
    public int priceInPence;

    /**
     * WALK entries (a journey leg) give a WalkTicketEntry with the leg's duration, BUS tickets a
     * BusTicketEntry, every other mode a FareTicketEntry with its payment method (ticket_type)
     * and time band (ticket_time). The passenger type defaults to "Adult".
     */
    public static TicketEntry fromJson(JSONObject json) {
        String mode = json.optString("mode");
        TicketEntry entry;
        // WALK matches in any case but BUS only in capitals, so a "bus" entry, or one with no mode
        // at all, becomes a FareTicketEntry.
        if (mode.equalsIgnoreCase("WALK")) {
            WalkTicketEntry walk = new WalkTicketEntry();
            // The duration is read as text and then parsed; a missing one gives 0, and a
            // non-numeric one makes fromJson throw NumberFormatException.
            walk.durationMillis = Long.parseLong(json.optString("duration", "0"));
            entry = walk;
        } else if (mode.equals("BUS")) {
            BusTicketEntry bus = new BusTicketEntry();
            bus.durationSeconds = json.optInt("duration_seconds");
            entry = bus;
        } else {
            FareTicketEntry fare = new FareTicketEntry();
            fare.paymentMethod = json.optString("ticket_type");
            fare.timeBand = json.optString("ticket_time");
            entry = fare;
        }
        entry.mode = mode;
        entry.json = json;
        entry.passengerType = json.optString("passenger_type", "Adult");
        // A missing or non-numeric exact_cost leaves -1, which is how callers can tell that there
        // is no price.
        entry.priceInPence = json.optInt("exact_cost", -1);
        return entry;
    }
}
