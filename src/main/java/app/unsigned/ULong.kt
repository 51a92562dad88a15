package app.unsigned

class ULong(val value: Long) : Comparable<ULong> {
    override operator fun compareTo(other: ULong): Int {
        // Flipping the sign bit orders the values as unsigned
        return (value xor Long.MIN_VALUE).compareTo(other.value xor Long.MIN_VALUE)
    }

    override fun equals(other: Any?): Boolean {
        return other is ULong && value == other.value
    }

    override fun hashCode(): Int = value.hashCode()
    override fun toString(): String {
        if (value >= 0L) return value.toString(10)
        // Unsigned division by 10 for values with the top bit set
        val quotient = value.ushr(1) / 10L shl 1
        val remainder = value - quotient * 10L
        // A remainder of 10 to 19 means the quotient was one short, so both are corrected by one
        // step.
        val adjustedQuotient = if (remainder >= 10) quotient + 1 else quotient
        val adjustedRemainder = if (remainder >= 10) remainder - 10 else remainder
        return adjustedQuotient.toString(10) + adjustedRemainder.toString(10)
    }
}
