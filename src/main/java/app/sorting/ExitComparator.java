/*
 * Compares two exits by first trying to read each number as an integer after trimming spaces. When
 * both read, the integers decide; when only one does, that exit comes first; when neither does,
 * the raw text decides, ignoring case. Example: "2" before "10" before "2A", and "a" ties with
 * "A".
 */
package app.sorting;

import java.util.Comparator;

import app.exits.NumberedExit;

/**
 * Orders numbered exits by their number: numbers that are whole numbers by value ("2" before
 * "10"), others after them by text, ignoring case.
 */
public final class ExitComparator implements Comparator<NumberedExit> {
    public final int type;

    public ExitComparator(int type) {
        this.type = type;
    }

    @Override
    public int compare(NumberedExit first, NumberedExit second) {
        Integer a = parse(first.number);
        Integer b = parse(second.number);
        if (a != null && b != null) {
            return Integer.compare(a, b);
        }
        if (a != null || b != null) {
            return a != null ? -1 : 1;
        }
        return String.valueOf(first.number).compareToIgnoreCase(String.valueOf(second.number));
    }

    private static Integer parse(String number) {
        try {
            return number == null ? null : Integer.valueOf(number.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
