package app.animation

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.airbnb.lottie.utils.Logger as WarningLog
import com.airbnb.lottie.model.MutablePair
import kotlin.reflect.KClass as NetworkContext
import app.departures.ui.DepartureAdapter
import com.google.android.material.appbar.MaterialToolbar
import java.util.HashMap

/**
 * Holds five values whose meaning depends on the constructor used: the font assets
 * of a drawable's view, or the views of a list screen.
 */
class AnimationState {

    @JvmField
    val cache: Any?
    @JvmField
    val fontMap: Any?
    @JvmField
    val glyphMap: Any?
    @JvmField
    val assets: Any?
    @JvmField
    var fontExtension: Any?

    constructor(cache: Any?, fontMap: Any?, glyphMap: Any?, assets: Any?, fontExtension: Any?) {
        this.cache = cache
        this.fontMap = fontMap
        this.glyphMap = glyphMap
        this.assets = assets
        this.fontExtension = fontExtension
    }

    /**
     * Image and font assets need a View's context. Any other callback leaves assets null and logs
     * a warning.
     */
    constructor(callback: Drawable.Callback) {
        cache = MutablePair<String>()
        fontMap = HashMap<Any?, Any?>()
        glyphMap = HashMap<Any?, Any?>()
        // Default extension for font files. It is a var so it can be changed later.
        fontExtension = ".ttf"
        if (callback !is View) {
            WarningLog.warning("LottieDrawable must be inside of a view for images to work.")
            assets = null
        } else {
            assets = callback.context.assets
        }
    }

    // The layout itself is not kept.
    constructor(
        layout: RelativeLayout,
        recyclerView: RecyclerView,
        toolbar: MaterialToolbar,
        title: TextView,
        swipeRefresh: SwipeRefreshLayout,
        adapter: DepartureAdapter
    ) {
        // Field names do not fit here: cache holds the list, fontMap the toolbar, glyphMap the
        // title, assets the refresh layout, fontExtension the adapter.
        cache = recyclerView
        fontMap = toolbar
        glyphMap = title
        assets = swipeRefresh
        fontExtension = adapter
    }

    /** Rejects a class that already has an entry in the map. */
    fun checkSerializers(kClass: NetworkContext<*>, typeArgumentsSerializers: List<*>) {
        // cache must be a Map here, or the cast itself throws ClassCastException, the same type
        // thrown for a duplicate.
        if ((cache as Map<*, *>)[kClass] != null) {
            throw ClassCastException()
        }
    }
}
