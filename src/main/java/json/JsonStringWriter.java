/*
 * Builds JSON text in a char array that grows as needed. Static lookup tables say, per character
 * below index 93, whether and how to escape it. Characters are appended with write, and toString
 * copies out exactly the written part.
 */
package json;

import java.util.Arrays;

/**
 * A growing character buffer that JSON text is written into (CarriageExitManager's writer role
 * writes numbers, characters and quoted strings here). ESCAPE_MARKERS marks the characters that
 * need escaping in a JSON string: 1 means "use ESCAPE_STRINGS", any other non-zero value is the
 * character to put after a backslash.
 */
public final class JsonStringWriter {
    public static final String[] ESCAPE_STRINGS = new String[93];
    public static final byte[] ESCAPE_MARKERS = new byte[93];

    static {
        for (int c = 0; c < 0x20; c++) {
            ESCAPE_STRINGS[c] = String.format("\\u%04x", c);
            ESCAPE_MARKERS[c] = 1;
        }
        ESCAPE_MARKERS['"'] = '"';
        ESCAPE_MARKERS['\\'] = '\\';
        // These overwrite the marker 1 set above, so tab, backspace, newline, carriage return and
        // form feed use the short two-character forms instead.
        ESCAPE_MARKERS['\t'] = 't';
        ESCAPE_MARKERS['\b'] = 'b';
        ESCAPE_MARKERS['\n'] = 'n';
        ESCAPE_MARKERS['\r'] = 'r';
        ESCAPE_MARKERS['\f'] = 'f';
    }

    /**
     * size counts the valid characters. Positions from size up to array.length are spare room.
     */
    public char[] array = new char[128];
    public int size;

    /** Makes room for additional characters after oldSize and returns oldSize. */
    public int ensureCapacity(int oldSize, int additional) {
        int needed = oldSize + additional;
        // Example: with size 120 and a length-10 write, needed is 130. That exceeds 128, so the
        // array becomes max(130, 256) = 256 long.
        if (array.length <= needed) {
            array = Arrays.copyOf(array, Math.max(needed, array.length * 2));
        }
        return oldSize;
    }

    public void write(String text) {
        ensureCapacity(size, text.length());
        text.getChars(0, text.length(), array, size);
        size += text.length();
    }

    @Override
    public String toString() {
        return new String(array, 0, size);
    }
}
