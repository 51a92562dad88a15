/*
 * Adds the payment method and time band to the shared ticket fields.
 */
package app.ticket;

/** A rail or subway fare: how it is paid ("Pay as you go") and when it applies ("Off Peak"). */
public final class FareTicketEntry extends TicketEntry {
    public String paymentMethod;
    public String timeBand;
}
