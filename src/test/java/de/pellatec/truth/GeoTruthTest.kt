/*
 * Runs the location SDK against a local ApiServer under Robolectric. startServer points the SDK at
 * the server through the geotruth.api.url property. Each test fakes a network fix at
 * Alexanderplatz and starts HomeActivity, and the assertions read the Room cache or the server's
 * postalCodeLookups. stop tears the server down and clears the property after each test.
 */
package de.pellatec.truth

import android.Manifest
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import apiserver.ApiServer
import de.pellatec.truth.PostalCodeResolver.Companion.geohashPrefixes
import de.pellatec.truth.components.receiver.UpdateReceiver
import de.pellatec.truth.components.room.GtDatabase
import de.pellatec.truth.external.a_2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import app.remoteconfig.RemoteConfig
import org.junit.Assert.assertTrue
import uk.co.teldera.isubway.ui.HomeActivity
import java.io.File

/** The location SDK from the start call HomeActivity makes to the cached postal code. */
@RunWith(RobolectricTestRunner::class)
class GeoTruthTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: ApiServer

    @Before
    fun startServer() {
        server = ApiServer.start(0)
        // The property gets the host and port without /api, which is the path of the app's own
        // endpoints; the server answers postal-code lookups under /anon/gt-postalcodes.
        System.setProperty("geotruth.api.url", server.baseUrl().removeSuffix("/api"))
    }

    @After
    fun stop() {
        a_2.a()
        server.stop()
        System.clearProperty("geotruth.api.url")
    }

    private fun fix(latitude: Double, longitude: Double) = Location(LocationManager.NETWORK_PROVIDER).apply {
        this.latitude = latitude
        this.longitude = longitude
        accuracy = 20f
        time = System.currentTimeMillis()
    }

    private fun locatedAtAlexanderplatz() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        val locations = shadowOf(app.getSystemService(LocationManager::class.java))
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        // Alexanderplatz, postal code 10178 in the server's data
        locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(52.5219, 13.4132))
    }

    @Test
    fun startCachesThePostalCodeOfTheLocationAndDoesNotAskAgain() {
        locatedAtAlexanderplatz()
        Robolectric.buildActivity(HomeActivity::class.java).setup()

        val geohash = encodeGeohash(52.5219, 13.4132)
        val dao = (SettingsStore(app).database as GtDatabase).locationRecordDao()
        // Caching happens after setup returns, so the test polls every 50 ms, for up to 20 s, for
        // a record with payload 10178.
        val deadline = System.currentTimeMillis() + 20_000
        // Room is not read on the main thread.
        while (runBlocking(Dispatchers.IO) { dao.findByGeohashes(geohash.geohashPrefixes()) }.none { it.payload == "10178" }) {
            check(System.currentTimeMillis() < deadline) { "no postal code cached; lookups: ${server.postalCodeLookups}" }
            Thread.sleep(50)
        }
        // Exactly one lookup was made, and it carried the first five characters of the geohash
        // rather than the full-precision hash.
        assertEquals(listOf(geohash.take(5)), server.postalCodeLookups)

        // A later update nearby, through the SDK's update receiver: answered from the cache.
        val update = Intent().putExtra(LocationManager.KEY_LOCATION_CHANGED, fix(52.5225, 13.4125))
        // Drives the receiver directly with a location-changed intent whose fix is under 100 m
        // from the first; the count staying at 1 proves no new request went out.
        runBlocking(Dispatchers.IO) { IntentUpdateSuspend(UpdateReceiver(), update, app)(this) }
        assertEquals(1, server.postalCodeLookups.size)
    }

    @Test
    fun remoteKillSwitchKeepsTheSdkOff() {
        locatedAtAlexanderplatz()
        File(app.filesDir, "remote_config.json").writeText("""{"geotruth_disabled": true}""")
        RemoteConfig.getInstance().refresh()
        ShadowLooper.idleMainLooper()
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        // With the SDK off there is no event to wait for, so the test gives it about a second of
        // main-looper runs before asserting that no lookup came.
        repeat(20) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(50)
        }
        assertTrue(server.postalCodeLookups.isEmpty())
    }
}
