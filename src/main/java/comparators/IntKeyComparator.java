package comparators;

import java.util.Comparator;

import uk.co.teldera.isubway.model.datamanager.Line;

/**
 * Orders items by an int key that type selects. Types 9 and 10 order lines by Line.order, which
 * is their place in lines.dat.
 */
public final class IntKeyComparator implements Comparator {
    public final int type;

    public IntKeyComparator(int type) {
        this.type = type;
    }

    @Override
    public int compare(Object first, Object second) {
        return Integer.compare(((Line) first).order, ((Line) second).order);
    }
}
