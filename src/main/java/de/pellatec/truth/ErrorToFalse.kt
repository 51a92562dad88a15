package de.pellatec.truth

internal object ErrorToFalse : (Throwable) -> Boolean {
    override fun invoke(error: Throwable): Boolean {
        return false
    }
}
