/*
 * Wraps a Short and treats its 16 bits as unsigned: masking with 0xFFFF maps raw -1 to 65535 for
 * both ordering and text.
 */
package app.unsigned

class UShort(val value: Short) : Comparable<UShort> {
    override operator fun compareTo(other: UShort): Int {
        return ((value.toInt() and 0xFFFF).compareTo((other.value.toInt() and 0xFFFF)))
    }

    override fun equals(other: Any?): Boolean {
        return other is UShort && value == other.value
    }

    override fun hashCode(): Int = value.hashCode()
    override fun toString(): String {
        return ((value.toInt() and 0xFFFF).toString())
    }
}
