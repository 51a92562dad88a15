/*
 * Extracts an integer sort key, the order field, from a Line or a CarriageExit; the type given to
 * the constructor chooses which class the argument is cast to.
 */
package app.ui;

import java.util.function.ToIntFunction;

import app.exits.CarriageExit;
import uk.co.teldera.isubway.model.datamanager.Line;

public final class LineOrderComparator implements ToIntFunction {
    public final int type;

    public LineOrderComparator(int i) {
        this.type = i;
    }

    @Override
    public int applyAsInt(Object obj) {
        switch (this.type) {
            case 0:
                return ((Line) obj).order;
            case 1:
                return ((CarriageExit) obj).order;
            case 2:
                return ((Line) obj).order;
            // Only this branch accepts null, which gets 254.
            default:
                Line line2 = (Line) obj;
                return line2 != null ? line2.order : 254;
        }
    }
}
