/*
 * compare picks its rule from type on every call. Items are cast without checks, so a comparator
 * must only sort items of the class its type expects.
 */
package comparators;

import java.util.Comparator;

import app.ticket.TicketEntry;
import uk.co.teldera.isubway.model.datamanager.Line;

/**
 * Orders items by an int key that type selects. Types 9 and 10 order lines by Line.order, which
 * is their place in lines.dat; types 1 and 2 order a station's line groups (lineStatus.LineStatus)
 * by the order of their first line, and type 8 orders line status rows (app.config.LineSelector) by
 * their line; those items order themselves. Type 3 orders tickets by price, cheapest first.
 */
public final class IntKeyComparator implements Comparator {
    public final int type;

    public IntKeyComparator(int type) {
        this.type = type;
    }

    @Override
    public int compare(Object first, Object second) {
        // Delegates to the items' own compareTo, so their ordering defines the result.
        if (type == 1 || type == 2 || type == 8) {
            // The line groups of a station's live boards, which order themselves by their lines.
            return ((Comparable) first).compareTo(second);
        }
        if (type == 3) {
            // Integer.compare is used rather than subtraction, which could overflow for extreme
            // prices; equal prices compare as 0 and keep their order in a stable sort.
            return Integer.compare(((TicketEntry) first).priceInPence, ((TicketEntry) second).priceInPence);
        }
        // Every other type, 9 and 10 included, treats the items as Line.
        return Integer.compare(((Line) first).order, ((Line) second).order);
    }
}
