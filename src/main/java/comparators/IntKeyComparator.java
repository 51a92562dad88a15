package comparators;

import java.util.Comparator;

import app.ticket.TicketEntry;
import app.config.LineSelector;
import uk.co.teldera.isubway.model.datamanager.Line;

/**
 * Orders items by an int key that type selects. Types 9 and 10 order lines by Line.order, which
 * is their place in lines.dat; types 1 and 2 order a station's line groups (lineStatus.LineStatus)
 * by the order of their first line; type 3 orders tickets by price, cheapest first; type 8 orders
 * line status rows (LineSelector) by their line.
 */
public final class IntKeyComparator implements Comparator {
    public final int type;

    public IntKeyComparator(int type) {
        this.type = type;
    }

    @Override
    public int compare(Object first, Object second) {
        if (type == 1 || type == 2) {
            // The line groups of a station's live boards, which order themselves by their lines.
            return ((Comparable) first).compareTo(second);
        }
        if (type == 3) {
            return Integer.compare(((TicketEntry) first).priceInPence, ((TicketEntry) second).priceInPence);
        }
        if (type == 8) {
            return Integer.compare(((LineSelector) first).lineIndex, ((LineSelector) second).lineIndex);
        }
        return Integer.compare(((Line) first).order, ((Line) second).order);
    }
}
