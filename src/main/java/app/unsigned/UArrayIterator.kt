/*
 * Reads the length by reflection on each hasNext, so storage must be a Java array; any kind except
 * 2 is read as a ShortArray.
 */
package app.unsigned

/**
 * Iterator over the storage of an unsigned array, giving its elements as the unsigned type:
 * kind 2 walks a LongArray as ULong, kind 3 a ShortArray as UShort.
 */
class UArrayIterator(private val storage: Any, private val kind: Int) : Iterator<Any> {
    private var index = 0

    override fun hasNext(): Boolean = index < java.lang.reflect.Array.getLength(storage)

    override fun next(): Any {
        // Past the end it throws, with the failing index as the message.
        if (!hasNext()) throw NoSuchElementException(index.toString())
        return when (kind) {
            2 -> (storage as LongArray)[index++].toULong()
            else -> (storage as ShortArray)[index++].toUShort()
        }
    }
}
