package strictmode

import androidx.fragment.app.Fragment
import androidx.fragment.app.strictmode.FragmentStrictMode.Flag
import androidx.fragment.app.strictmode.Violation

/**
 * Policy defining the flags for a [Fragment] as well as
 * any special circumstances allowing certain classes of [Violation] to occur.
 */
class ViolationPolicy(
    /**
     * Flags enabled for this Policy.
     */
    val flags: Set<Flag>,
    /**
     * Map with the key as a Fragment class and the value as the [Violation] classes
     * that this Fragment class is allowed to commit.
     */
    map: Map<Class<out Fragment>, Set<Class<out Violation>>>
) {

    companion object {
        /**
         * DEFAULT enables no flags and allows no violations.
         */
        val DEFAULT = ViolationPolicy(emptySet(), emptyMap())
    }

    /**
     * mapValues builds a new map and toSet new sets, so later edits to the caller's map or sets do
     * not change allowedViolations.
     */
    internal val allowedViolations = map.mapValues { it.value.toSet() }
}
