package chars

/**
 * A range of values of type `Char`.
 */
public class CharRange(start: Char, endInclusive: Char) : CharProgression(start, endInclusive, 1) {
    /**
     * Checks if the range is empty.
     *
     * An empty range contains no values.
     * For any value `start` and `end`, a range `start..end` is considered empty if `start > end`.
     *
     * @return `true` if this range is empty; `false` otherwise.
     */
    override fun isEmpty(): Boolean = first > last

    /**
     * All empty ranges are equal whatever their bounds, so EMPTY equals 'z'..'a'.
     */
    override fun equals(other: Any?): Boolean =
        other is CharRange && (isEmpty() && other.isEmpty() ||
                first == other.first && last == other.last)

    /**
     * Every empty range hashes to -1, which keeps hashCode consistent with equals.
     */
    override fun hashCode(): Int =
        if (isEmpty()) -1
        else 31 * first.code + last.code

    override fun toString(): String = "$first..$last"

    /**
     * EMPTY has first greater than last, so isEmpty() is true.
     */
    public companion object {
        /** An empty range of values of type Char. */
        val EMPTY: CharRange = CharRange('\u0001', '\u0000')
    }
}
