package uk.co.teldera.isubway.utils;

import java.util.function.BinaryOperator;

import uk.co.teldera.isubway.model.datamanager.Line;

/**
 * Picks the line with the smaller sort order; the first one on ties.
 */
public final class MinLineOperator implements BinaryOperator {
    @Override
    public final Object apply(Object o, Object o1) {
        Line first = (Line) o;
        Line second = (Line) o1;
        // The strict comparison keeps the first line when sortOrder is equal. A null argument
        // throws.
        if (first.sortOrder > second.sortOrder) {
            return second;
        } else {
            return first;
        }
    }
}
