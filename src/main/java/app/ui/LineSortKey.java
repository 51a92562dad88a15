/*
 * Maps a Line to its int sortKey for use in comparators.
 */
package app.ui;

import java.util.function.ToIntFunction;

import uk.co.teldera.isubway.model.datamanager.Line;

/**
 * Sort key for lists of lines. Both orderings in use (kind 2: the line status rows, kind 3:
 * AppUtils.sortLineIds) follow the lines' order in lines.dat.
 */
public final class LineSortKey implements ToIntFunction<Line> {
    public final int kind;

    public LineSortKey(int kind) {
        this.kind = kind;
    }

    @Override
    public int applyAsInt(Line line) {
        // kind is never read, so every kind gives the same key and the same order.
        return line.sortKey;
    }
}
