/*
 * Adapts several kinds of work to one LifecycleEventObserver: [kind] picks the branch that
 * onStateChanged runs, and [target] and [payload] hold that branch's two objects. Each secondary
 * constructor fixes one kind: 2 for a DefaultLifecycleObserver chained to an optional next
 * observer, 4 for a generic observer adapted through Lifecycling, and 0 for a pager adapter and
 * item holder. Kinds 1 and 3 come only through the primary constructor. Branches 0, 1 and 3 remove
 * this observer once their work is done, so they act once, while kinds 2 and 4 stay registered and
 * forward every event.
 */
package app.lifecycle

import android.os.Handler
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Lifecycling
import app.startup.PendingStartTask
import androidx.fragment.app.FragmentManager
import androidx.viewpager2.adapter.FragmentStateAdapter as AttachWatcher
import androidx.viewpager2.adapter.FragmentViewHolder as ItemViewHolder
import app.callback2.LibraryAccess

/** Lifecycle observer that reacts to an event in the way chosen by [kind]. */
class ObserverWrapper : LifecycleEventObserver {

    /**
     * Selects the branch in onStateChanged; any value other than 0 to 3 takes the forwarding
     * branch, which expects payload to be a LifecycleEventObserver.
     */
    val kind: Int
    val target: Any?
    val payload: Any?

    constructor(kind: Int, target: Any?, payload: Any?) {
        this.kind = kind
        this.target = target
        this.payload = payload
    }

    constructor(defaultLifecycleObserver: DefaultLifecycleObserver, next: LifecycleEventObserver?) {
        this.kind = 2
        this.target = defaultLifecycleObserver
        this.payload = next
    }

    constructor(observer: LifecycleObserver) {
        this.kind = 4
        this.target = observer
        // The adapter is built once here, not per event, so every later event reaches the same
        // LifecycleEventObserver made for observer.
        this.payload = Lifecycling.lifecycleEventObserver(observer)
    }

    /**
     * The order is swapped against the parameters: the holder goes in target and the adapter in
     * payload, which is how branch 0 reads them.
     */
    constructor(watcher: AttachWatcher, holder: ItemViewHolder) {
        this.kind = 0
        this.payload = watcher
        this.target = holder
    }

    override fun onStateChanged(token: LifecycleOwner, event: Lifecycle.Event) {
        val subject = target
        val extra = payload
        when (kind) {
            0 -> {
                val watcher = extra as AttachWatcher
                // While the fragment manager has saved its state, the observer stays registered
                // and does nothing, so the attach is tried again on a later event.
                if (!watcher.fragmentManager.isStateSaved()) {
                    token.lifecycle.removeObserver(this)
                    val holder = subject as ItemViewHolder
                    val itemView: View = holder.itemView as FrameLayout
                    // The observer is already removed before this check, so a holder whose view is
                    // not attached at that moment is never placed by this observer.
                    if (itemView.isAttachedToWindow) {
                        watcher.attachHolder(holder)
                    }
                    return
                }
                return
            }

            1 -> {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    (subject as Handler).removeCallbacks(extra as Runnable)
                    token.lifecycle.removeObserver(this)
                    return
                }
                return
            }

            2 -> {
                // Ordinals 0 to 5 map ON_CREATE through ON_DESTROY to the matching callback, and
                // ON_ANY is rejected; the default observer always runs before next.
                val i = event.ordinal
                val observer = subject as DefaultLifecycleObserver
                when (i) {
                    0 -> observer.onCreate(token)
                    1 -> observer.onStart(token)
                    2 -> observer.onResume(token)
                    3 -> observer.onPause(token)
                    4 -> observer.onStop(token)
                    5 -> observer.onDestroy(token)
                    6 -> throw IllegalArgumentException("ON_ANY must not been send by anybody")
                }
                val next = extra as LifecycleEventObserver?
                next?.onStateChanged(token, event)
                return
            }

            3 -> {
                // Only the first ON_START runs the task: the observer is removed from the
                // lifecycle held in target, which need not be token's, before the task executes.
                if (event == Lifecycle.Event.ON_START) {
                    (subject as Lifecycle).removeObserver(this)
                    (extra as PendingStartTask).execute()
                    return
                }
                return
            }

            else -> {
                // The observer's annotated handlers, as the lifecycle library calls them.
                (extra as LifecycleEventObserver).onStateChanged(token, event)
                return
            }
        }
    }
}

/** The pager adapter's fragment manager and its placing of a holder's fragment, package-private in the library. */
private val AttachWatcher.fragmentManager: FragmentManager
    get() = LibraryAccess.get(this, "mFragmentManager") as FragmentManager

/**
 * Invokes the library method by name through LibraryAccess with holder as its only argument;
 * branch 0 calls it only when the item view is attached.
 */
private fun AttachWatcher.attachHolder(holder: ItemViewHolder) {
    LibraryAccess.call(this, "placeFragmentInViewHolder", holder)
}
