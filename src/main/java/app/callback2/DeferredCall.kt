/*
 * Wraps a deferred call as a Runnable that, when run, passes its stored target, flag and value to
 * one helper chosen by the kind code. Most constructors fix the kind or take it as an argument.
 * Each only fills the fields, and the caller must supply objects whose types match that kind.
 * Otherwise the casts in run throw ClassCastException. Kind 2 reaches into the fragment library by
 * reflection to signal the start or end of shared elements.
 */
package app.callback2

import android.view.View
import androidx.collection.ArrayMap
import com.applovin.impl.fc
import com.applovin.impl.x1_2
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdRequestListener
import com.applovin.mediation.MaxAdRevenueListener
import com.inmobi.media.L6
import com.inmobi.media.N4
import com.inmobi.media.N6
import com.inmobi.media.h2_2

class DeferredCall : Runnable {
    @JvmField val kind: Int
    @JvmField val flag: Boolean
    @JvmField val target: Any?
    @JvmField val value: Any?
    private var views: ArrayMap<String, View>? = null

    constructor(insWrap: Any, outsWrap: Any, isPop: Boolean, views: ArrayMap<String, View>) {
        kind = 2
        target = insWrap
        value = outsWrap
        flag = isPop
        this.views = views
    }
    constructor(c: L6, requestWrapper: N6, impressionFired: Boolean) {
        kind = 0
        target = c
        value = requestWrapper
        flag = impressionFired
    }


    /**
     * The target comes first here and the flag first in the next constructor; argument order alone
     * selects between them.
     */
    constructor(t: Any?, z: Boolean, v: Any?, type: Int) {
        kind = type
        target = t
        flag = z
        value = v
    }
    constructor(bundleStr: Boolean, id: Any?, listener: Any?, type: Int) {
        kind = type
        flag = bundleStr
        target = id
        value = listener
    }

    override fun run() {
        val p = value
        val b = flag
        val t = target
        when (kind) {
            0 -> L6.a(t as L6, p as N6, b)
            1 -> h2_2.c(t as String, b, p as N4)
            2 -> {
                // The fragment library's transition operations and helper are internal to it.
                val insOp = t!!
                val outsOp = p!!
                val reverse = b
                val isPop = reverse
                // Looked up by name on each run, so a missing class throws ClassNotFoundException
                // here.
                val transition = Class.forName("androidx.fragment.app.FragmentTransition")
                val inFragment = LibraryAccess.call(insOp, "getFragment")
                val outFragment = LibraryAccess.call(outsOp, "getFragment")
                LibraryAccess.callStatic(transition, "callSharedElementStartEnd", inFragment, outFragment, isPop, views ?: ArrayMap<String, View>(), false)
            }
            3 -> fc.z(b, t as MaxAdRevenueListener, p as MaxAd)
            4 -> fc.k(b, t as MaxAdRequestListener, p as String)
            else -> x1_2.a(t as x1_2, b, p as Runnable)
        }
    }
}
