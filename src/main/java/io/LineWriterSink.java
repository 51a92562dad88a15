/*
 * Writes each line to a wrapped stream, choosing the stream type by a fixed mode.
 */
package io;

import java.io.PrintStream;
import java.io.PrintWriter;

import util.DimensionUtils;

public final class LineWriterSink extends DimensionUtils {
    public final int mode;
    public final Object stream;

    /**
     * Mode 0 needs a PrintStream and any other mode needs a PrintWriter; a mismatched stream fails
     * with a ClassCastException on the first write.
     */
    public LineWriterSink(Object stream, int mode) {
        super();
        this.mode = mode;
        this.stream = stream;
    }

    @Override
    public final void writeLine(String line) {
        int mode = this.mode;
        Object stream = this.stream;
        switch (mode) {
            case 0:
                ((PrintStream) stream).println((Object) line);
                break;
            default:
                ((PrintWriter) stream).println((Object) line);
                break;
        }
    }
}
