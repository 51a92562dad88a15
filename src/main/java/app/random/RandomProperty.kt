/*
 * Each read of random returns whatever randomHolder currently provides.
 */
package app.random

import java.util.Random

class RandomProperty : RandomBase() {
    override val random: Random
        get() = randomHolder.get()

    @JvmField
    val randomHolder = RandomHolder(0)
}
