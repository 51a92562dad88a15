/*
 * Formats millisecond durations into compact text such as "+1d1h1m1s1ms" in one shared static char
 * buffer. It also holds small argument checks and an object-tag helper. printDuration holds LOCK
 * while formatDuration fills the buffer and the text is copied out, so any direct caller of
 * formatDuration must hold LOCK too until it has read the buffer.
 */
package app.util;

import java.io.PrintWriter;

public abstract class DurationFormat {
    public static final Object LOCK = new Object();

    /**
     * Holds the output of formatDuration; the contents are valid only up to the length that call
     * returned.
     */
    public static char[] buffer = new char[24];

    public static void printDuration(long duration, final PrintWriter pw) {
        synchronized (LOCK) {
            int size = formatDuration(duration);
            pw.print(new String(buffer, 0, size));
        }
    }

    /**
     * Writes the duration as sign, days, hours, minutes, seconds and milliseconds into
     * the buffer and returns the number of characters written.
     */
    public static int formatDuration(long duration) {
        if (buffer.length < 0) {
            buffer = new char[0];
        }

        // Zero is written as a bare "0", with no sign or units.
        if (duration == 0) {
            buffer[0] = '0';
            return 1;
        }

        int prefix;
        if (duration > 0) {
            prefix = '+';
        } else {
            prefix = '-';
            duration = -duration;
        }

        // Splits the magnitude into units: 90061001 ms gives 1 ms and 90061 s, which then becomes
        // 1 day, 1 h, 1 min and 1 s.
        int millis = (int)(duration % 1000);
        int seconds = (int) Math.floor(duration / 1000);
        int days = 0;
        int hours = 0;
        int minutes = 0;
        if (seconds >= 86400) {
            days = seconds / 86400;
            seconds -= 86400 * days;
        }
        if (seconds >= 3600) {
            hours = seconds / 3600;
            seconds -= hours * 3600;
        }
        if (seconds >= 60) {
            minutes = seconds / 60;
            seconds -= minutes * 60;
        }

        buffer[0] = (char) prefix;

        int final_pos = 1;
        int last_pos = 1;
        // A unit is skipped while its value is zero and nothing has yet been written after the
        // sign. Once one unit is written, every later unit is written even when zero, and
        // milliseconds always are, so 60000 gives "+1m0s0ms" and 5 gives "+5ms".
        last_pos = appendPadded(buffer, days, 'd', final_pos, last_pos != 1, 0);
        last_pos = appendPadded(buffer, hours, 'h', last_pos, last_pos != 1, 0);
        last_pos = appendPadded(buffer, minutes, 'm', last_pos, last_pos != 1, 0);
        last_pos = appendPadded(buffer, seconds, 's', last_pos, last_pos != 1, 0);
        last_pos = appendPadded(buffer, millis, 'm', last_pos, true, 0);
        // Milliseconds use 'm' as their separator, so this trailing 's' completes "ms".
        buffer[last_pos] = 's';
        return last_pos + 1;
    }

    public static int appendPadded(final char[] chars, int value,
                                   char sep, int position, boolean always, int zeropadFrom) {
        // Writes up to three digits and then sep. With zeropadFrom 0 no leading zeros are added,
        // so 5 becomes "5" plus sep. A tens digit is forced once a hundreds digit is written, so
        // 105 keeps its 0.
        if (always || value > 0) {
            final int startPos = position;
            if ((always && zeropadFrom >= 3) || value > 99) {
                int count = value / 100;
                chars[position++] = (char) (count + '0');
                value -= count * 100;
            }

            if ((always && zeropadFrom >= 2) || value > 9 || position != startPos) {
                int count = value / 10;
                chars[position++] = (char) (count + '0');
                value -= count * 10;
            }

            chars[position++] = (char) (value + '0');
            chars[position++] = sep;
        }

        return position;
    }

    public static void appendObjectTag(final StringBuilder sb, final Object value) {
        if (value == null) {
            sb.append("null");
            return;
        }
        // Anonymous classes have an empty simple name, so the part of the binary name after the
        // last dot is used, such as Outer$1 for com.x.Outer$1. The opened brace is not closed
        // here.
        String clsName = value.getClass().getSimpleName();
        if (clsName.length() <= 0) {
            clsName = value.getClass().getName();
            int dot_pos = clsName.lastIndexOf('.');
            if (dot_pos > 0) clsName = clsName.substring(dot_pos + 1);
        }
        sb.append(clsName);
        sb.append('{');
        sb.append(Integer.toHexString(System.identityHashCode(value)));
    }

    public static void checkArgument(final boolean expression,
                                     final String errorMessageFormat) {
        // The message is used unchanged, with no formatting.
        if (!expression) {
            throw new IllegalArgumentException(errorMessageFormat);
        }
    }

    public static void checkNonNegative(final int number) {
        if (number < 0) {
            throw new IllegalArgumentException();
        }
    }

    public static void checkNotNull(final Object reference,
                                    final String errorMessageFormat) {
        if (reference == null) throw new NullPointerException(errorMessageFormat);
    }
}
