/*
 * Gives the sixteen lower-case hex digits as a char array, where index i is the digit for value i.
 */
package util;

/** The hexadecimal digits, lower case. */
public final class CharTable {
    public static final char[] CHARS = "0123456789abcdef".toCharArray();

    private CharTable() {
    }
}
