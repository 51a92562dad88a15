/*
 * Exposes a ByteArrayOutputStream's internal array without copying; only the first size() bytes
 * hold written data.
 */
package app.io

import java.io.ByteArrayOutputStream

class ExposedByteArrayStream(initialSize: Int) : ByteArrayOutputStream(initialSize) {
    val buffer: ByteArray get() = buf
}
