/*
 * Looks up Throwable.addSuppressed(Throwable) once, at class initialization, and publishes it as a
 * static field for reflective use. The field is null when no public method has that exact
 * signature.
 */
package app.reflect

import java.lang.reflect.Method

object ThrowableSuppression {
    @JvmField
    val addSuppressedMethod: Method?

    init {
        val throwableMethods = Throwable::class.java.methods
        var addSuppressed = throwableMethods.find { m ->
            m.name == "addSuppressed" && m.parameterTypes.size == 1 && m.parameterTypes[0] == Throwable::class.java
        }
        // getSuppressed is looked up but its result is not used
        val getSuppressedMethod = throwableMethods.find { m -> m.name == "getSuppressed" }
        
        addSuppressedMethod = addSuppressed
    }
}
