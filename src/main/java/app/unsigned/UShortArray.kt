/*
 * Presents a ShortArray as a read-only collection of UShort; contains and containsAll compare the
 * raw short values, so a UShort holding raw -1 matches a stored -1.
 */
package app.unsigned

class UShortArray(val storage: ShortArray) : Collection<UShort> {
    override val size: Int get() = storage.size
    override fun isEmpty(): Boolean = storage.size == 0
    override fun contains(element: UShort): Boolean {
        return storage.contains(element.value)
    }

    override fun containsAll(elements: Collection<UShort>): Boolean {
        // An empty argument collection returns true, since all is vacuously true, and any element
        // that is not a UShort makes the result false.
        return (elements as Collection<*>).all { it is UShort && storage.contains(it.value) }
    }

    override fun iterator(): Iterator<UShort> {
        return UArrayIterator(storage, 3) as Iterator<UShort>
    }

    override fun equals(other: Any?): Boolean {
        return other is UShortArray && storage == other.storage
    }

    override fun hashCode(): Int {
        return storage.contentHashCode()
    }

    override fun toString(): String {
        return "UShortArray(storage=" + storage.contentToString() + ')'
    }
}
