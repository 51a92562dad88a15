package app.lifecycle

import android.os.Handler
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.b_2
import androidx.lifecycle.d_2
import androidx.lifecycle.e_2
import androidx.lifecycle.m_2
import androidx.lifecycle.q_2
import androidx.lifecycle.s_2
import androidx.lifecycle.t_2
import app.startup.PendingStartTask

/** Lifecycle observer that reacts to an event in the way chosen by [kind]. */
class ObserverWrapper : q_2 {

    val kind: Int
    val target: Any?
    val payload: Any?

    constructor(kind: Int, target: Any?, payload: Any?) {
        this.kind = kind
        this.target = target
        this.payload = payload
    }

    /**
     * Kind 2 forwards each event to the e_2 observer and then, if present, to next.
     */
    constructor(defaultLifecycleObserver: e_2, next: q_2?) {
        this.kind = 2
        this.target = defaultLifecycleObserver
        this.payload = next
    }

    constructor(observer: s_2) {
        this.kind = 4
        this.target = observer
        val cache = d_2.c
        val observerClass = observer.javaClass
        // The b_2 for the observer's class comes from the shared d_2.c cache. On a miss it is
        // built by cache.a(class, null).
        val cached = cache.a[observerClass] as b_2?
        this.payload = cached ?: cache.a(observerClass, null)
    }

    constructor(watcher: AttachWatcher, holder: ItemViewHolder) {
        this.kind = 0
        // In kind 0 the payload is the watcher and the target is the holder, the reverse of the
        // parameter order.
        this.payload = watcher
        this.target = holder
    }

    override fun b(token: t_2, event: Lifecycle.Event) {
        val subject = target
        val extra = payload
        when (kind) {
            0 -> {
                val watcher = extra as AttachWatcher
                // While fragment state is saved, the event is ignored. The holder is attached only
                // if its view is already in a window.
                if (!watcher.fragmentManager.isStateSaved()) {
                    token.lifecycle.b(this)
                    val holder = subject as ItemViewHolder
                    val itemView: View = holder.itemView as FrameLayout
                    if (itemView.isAttachedToWindow) {
                        watcher.attachHolder(holder)
                    }
                    return
                }
                return
            }

            1 -> {
                // Removing the handler's pending runnable on ON_DESTROY keeps it from running
                // after destruction. All other events are ignored.
                if (event == Lifecycle.Event.ON_DESTROY) {
                    (subject as Handler).removeCallbacks(extra as Runnable)
                    token.lifecycle.b(this)
                    return
                }
                return
            }

            2 -> {
                // Ordinals follow Lifecycle.Event order, ON_CREATE through ON_DESTROY then ON_ANY.
                // ON_ANY throws before next is called.
                val i = event.ordinal
                val observer = subject as e_2
                when (i) {
                    0 -> observer.a(token)
                    1 -> observer.onStart(token)
                    2 -> observer.t(token)
                    3 -> observer.w(token)
                    4 -> observer.onStop(token)
                    5 -> observer.onDestroy(token)
                    6 -> throw IllegalArgumentException("ON_ANY must not been send by anybody")
                }
                val next = extra as q_2?
                next?.b(token, event)
                return
            }

            3 -> {
                // Only ON_START runs the pending start task, after the m_2 call with this.
                if (event == Lifecycle.Event.ON_START) {
                    (subject as m_2).b(this)
                    (extra as PendingStartTask).execute()
                    return
                }
                return
            }

            else -> {
                val handlers = (extra as b_2).a
                val list = handlers[event] as List<*>?
                val observer = subject as s_2
                // Handlers for the exact event run first, then the ON_ANY handlers. A missing list
                // is passed on as null.
                b_2.a(list, token, event, observer)
                b_2.a(handlers[Lifecycle.Event.ON_ANY] as List<*>?, token, event, observer)
                return
            }
        }
    }
}
