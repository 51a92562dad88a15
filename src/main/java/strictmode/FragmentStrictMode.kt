package strictmode

import android.util.Log
import androidx.fragment.app.Fragment
import androidx.fragment.app.strictmode.FragmentReuseViolation
import androidx.fragment.app.strictmode.FragmentStrictMode.Flag
import androidx.fragment.app.strictmode.Violation

/**
 * Reports strict mode violations of best practices when using fragments.
 */
object FragmentStrictMode {

    val DEFAULT_POLICY = ViolationPolicy.DEFAULT

    /**
     * Walks from the fragment up through each parentFragment to the root.
     */
    private fun getPolicy(fragment: Fragment): ViolationPolicy {
        var declaringFragment: Fragment? = fragment
        while (declaringFragment != null) {
            // parentFragmentManager is read only when added, since it throws if no manager is
            // attached.
            if (declaringFragment.isAdded) {
                // the manager is looked up, but the default policy always applies
                declaringFragment.parentFragmentManager
            }
            declaringFragment = declaringFragment.parentFragment
        }
        return DEFAULT_POLICY
    }

    private fun logViolation(violation: Violation) {
        // Logs only when the FragmentManager tag allows debug output. The violation is passed as
        // the throwable, so its stack trace is logged.
        if (Log.isLoggable("FragmentManager", Log.DEBUG)) {
            Log.d(
                "FragmentManager",
                "StrictMode violation in ${violation.fragment.javaClass.name}",
                violation
            )
        }
    }

    /**
     * Called when performing operations on a Fragment that was instantiated via
     * reusing an old Fragment instance.
     *
     * @param fragment The [Fragment] that was instantiated via fragment reuse.
     * @param previousFragmentId The id associated with the
     * [Fragment] that was used to instantiate this [Fragment].
     */
    fun reportFragmentReuse(fragment: Fragment, previousFragmentId: String) {
        val violation = FragmentReuseViolation(fragment, previousFragmentId)
        // Logging comes before the policy lookup, so it happens whatever flags are set.
        logViolation(violation)
        val policy = getPolicy(fragment)
        // With DEFAULT_POLICY the flags set is empty, so this check is false.
        if (policy.flags.contains(Flag.DETECT_FRAGMENT_REUSE)) {
            // no penalty is applied
        }
    }
}
