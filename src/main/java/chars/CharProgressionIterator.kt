package chars

/**
 * An iterator that walks over a progression of values of type `Char`.
 *
 * @param start the first element of the progression.
 * @param end the end of the progression.
 * @param step the step of the progression.
 */
internal class CharProgressionIterator(start: Char, end: Char, step: Int) : Iterator<Char> {
    private val step = step
    private val finalElement = end.code
    /**
     * Empty when the step's sign does not match the order of start and end, e.g. step 1 with 'b'
     * to 'a'.
     */
    private var hasNext: Boolean = if (step > 0) start <= end else start >= end
    /**
     * An empty progression starts at finalElement, so the first next() call throws.
     */
    private var next = if (hasNext) start.code else finalElement

    override fun hasNext(): Boolean = hasNext

    override fun next(): Char {
        val value = next
        // Returning finalElement ends the walk, and any later call throws.
        if (value == finalElement) {
            if (!hasNext) throw java.util.NoSuchElementException()
            hasNext = false
        }
        else {
            next += step
        }
        return value.toChar()
    }
}
