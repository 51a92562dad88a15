package de.pellatec.truth.external

import de.pellatec.truth.ServiceLocator

/** The location SDK's entry: the app switches it on or off (HomeActivity, remote config geotruth_disabled). */
object a_2 {
    /** Starts the SDK: once location permission is there, it looks up the postal code of the device's location. */
    @JvmStatic
    fun b() = ServiceLocator.start()

    /** Stops the SDK's work and its location updates. */
    @JvmStatic
    fun a() = ServiceLocator.stop()
}
