package app.callback

import android.window.OnBackInvokedCallback
import androidx.appcompat.app.AppCompatDelegate as Cancellable
import app.callback2.LibraryAccess
import com.google.android.material.motion.MaterialBackHandler
import com.inmobi.ads.rendering.InMobiAdActivity

/**
 * Forwards a back invocation to [target], handled according to [kind].
 */
class BackCallback(val target: Any?, val kind: Int): OnBackInvokedCallback {
    /**
     * Each kind fixes the target's runtime type; a mismatched target throws ClassCastException,
     * and a null target throws for kinds 1 to 4.
     */
    override fun onBackInvoked() {
        when (kind) {
            0 -> InMobiAdActivity.a(target as InMobiAdActivity?)
            1 -> (target as () -> Unit)()
            2 -> (target as Runnable).run()
            3 -> (target as MaterialBackHandler).handleBackInvoked()
            else -> (target as Cancellable).onBackPressed()
        }
    }
}

/** AppCompat's back handling of a delegate, which the library keeps package-private. */
private fun Cancellable.onBackPressed() = LibraryAccess.call(this, "onBackPressed")
