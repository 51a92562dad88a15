/*
 * Presents a LongArray as a read-only collection of ULong, wrapping each raw long on iteration and
 * matching raw bit patterns for membership, so a ULong and a stored long with the same bits match.
 */
package app.unsigned

class ULongArray(val storage: LongArray) : Collection<ULong> {
    override val size: Int get() = storage.size
    override fun isEmpty(): Boolean = storage.size == 0
    override fun contains(element: ULong): Boolean {
        return storage.contains(element.value)
    }

    override fun containsAll(elements: Collection<ULong>): Boolean {
        // Elements that are not ULong make the result false, and an empty argument gives true.
        return (elements as Collection<*>).all { it is ULong && storage.contains(it.value) }
    }

    override fun iterator(): Iterator<ULong> {
        return UArrayIterator(storage, 2) as Iterator<ULong>
    }

    override fun equals(other: Any?): Boolean {
        return other is ULongArray && storage == other.storage
    }

    override fun hashCode(): Int {
        return storage.contentHashCode()
    }

    override fun toString(): String {
        return "ULongArray(storage=" + storage.contentToString() + ')'
    }
}
