package uk.co.teldera.isubway.utils;

import java.util.Objects;
import java.util.function.Predicate;

import uk.co.teldera.isubway.model.datamanager.Line;

/**
 * Predicate to test for non null lines
 */
public final class NonNullLinePredicate implements Predicate {
    @Override
    public final boolean test(Object o) {
        // A null passes the cast and gives false; a non-Line throws a ClassCastException.
        return Objects.nonNull((Line) o);
    }
}
