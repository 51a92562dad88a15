package de.pellatec.truth

import android.content.Context

/** Holds the SDK's scope and its one LocationTracker (for the running application). */
internal object ServiceLocator {
    val host by lazy(CoroutineHostFactory)

    @Volatile
    private var tracker: LocationTracker? = null

    @Synchronized
    fun locationService(context: Context): LocationTracker {
        val app = context.applicationContext
        tracker?.takeIf { it.context === app }?.let { return it }
        tracker?.stop()
        return LocationTracker(app).also { tracker = it }
    }

    fun start() {
        locationService(application()).start()
    }

    fun stop() {
        tracker?.stop()
    }

    /** The running application: the entry calls come without a context. */
    private fun application(): Context =
        Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Context
}
