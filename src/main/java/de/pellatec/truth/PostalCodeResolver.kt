/*
 * Resolves a postal code for coordinates from geohash-keyed records in a local Room table,
 * refreshing that table from a signed remote endpoint. findPostalCode encodes the position, lets
 * loadPostalCodes refresh, then picks the most precise stored match. Refreshes are skipped while a
 * cached prefix record is fresh or a shared preference timestamp lies within fetchIntervalMillis.
 */
package de.pellatec.truth

import android.location.Location
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import de.pellatec.truth.components.room.GtDatabase

internal class PostalCodeResolver(
    val fetchIntervalMillis: Long,
    val entryMaxAgeMillis: Long,
    val maxAccuracyMeters: Float,
    val storage: SettingsStore,
    val api: SignedApiClient,
) {
    val dao = (storage.database as GtDatabase).locationRecordDao()

    suspend fun fetchForLocation(location: Location): String? {
        // Fixes lacking accuracy or less accurate than maxAccuracyMeters yield null before any
        // lookup.
        if (!location.hasAccuracy()) return null
        val accuracyMeters = location.accuracy ?: return null
        if (accuracyMeters > maxAccuracyMeters) return null
        return findPostalCode(location.latitude, location.longitude)
    }

    suspend fun loadPostalCodes(geohash7: String) {
        val prefixes = geohash7.geohashPrefixes()
        val freshestEntry = dao.findByGeohashes(prefixes).maxByOrNull { it.expiresAt }
        // The latest expiresAt across all prefix records decides; with entryMaxAgeMillis of one
        // hour, one 20 minutes old suppresses the fetch.
        if (freshestEntry != null && System.currentTimeMillis() - freshestEntry.expiresAt < entryMaxAgeMillis) {
            return
        }

        // A single shared timestamp throttles all postal code requests.
        val prefs = storage.getPreferences()
        // -1 means no recorded fetch; a time older than fetchIntervalMillis also maps to null,
        // letting the fetch proceed.
        val lastGeohashFetch = prefs.getLong("geo-h-a-c-key", -1L)
            .takeIf { it != -1L }
            ?.let {
                if (System.currentTimeMillis() - it > fetchIntervalMillis) {
                    null
                } else {
                    it
                }
            }

        if (lastGeohashFetch != null) return

        val payloadHash5 = geohash7.take(5)

        // Saved before the request, so a failed response still blocks retries until the interval
        // passes.
        storage.getPreferences().edit().putLong("geo-h-a-c-key", System.currentTimeMillis()).commit()

        val response = api.sendRequest(
            "GET",
            "anon/gt-postalcodes",
            JsonObject().toString(),
            SignedApiClient.buildHeaders(),
            null,
            mapOf("geohash" to payloadHash5),
        )

        val msg = (response as? MessageResult)?.message ?: return
        val parsed = JsonParser.parseString(msg)
        if (parsed == null || parsed is JsonNull || !parsed.isJsonArray) return
        val array = parsed.asJsonArray

        // Non-object elements are dropped; objects missing gh, cc or a pc array add no records.
        val pairs = array.mapNotNull { ge ->
            if (!ge.isJsonObject) return@mapNotNull null
            val obj = ge.asJsonObject
            val geohash = obj.serializePayload("gh")?.asString ?: return@mapNotNull emptyList()
            val countryCode = obj.serializePayload("cc")?.asString ?: return@mapNotNull emptyList()
            val pcElement = obj.serializePayload("pc")
            if (pcElement == null || !pcElement.isJsonArray) return@mapNotNull emptyList()
            val ghGroups = pcElement.asJsonArray

            val now = System.currentTimeMillis()

            // An empty pc array stores one record with a null postal code for the base geohash.
            if (ghGroups.isEmpty) {
                return@mapNotNull listOf(LocationRecord(0, countryCode, geohash, now, null))
            }

            ghGroups.flatMap { gh ->
                if (gh == null || !gh.isJsonObject) return@flatMap emptyList()
                val ghObj = gh.asJsonObject

                // Only each group's first key is used as the postal code.
                val postalCode = ghObj.keySet().firstOrNull() ?: return@flatMap emptyList()

                val postalsElement = ghObj.serializePayload(postalCode)
                if (postalsElement == null || !postalsElement.isJsonArray) return@flatMap emptyList()
                // Geohash u33d with suffixes c and f yields u33dc and u33df, both with the group's
                // postal code.
                val postals = postalsElement.asJsonArray

                if (postals.isEmpty) return@flatMap listOf(LocationRecord(0, countryCode, geohash, now, postalCode))

                // Each entry extends the base geohash by one more character.
                return@flatMap postals.mapNotNull { postal ->
                    LocationRecord(0, countryCode, "$geohash${postal.asString}", now, postalCode)
                }
            }
        }.flatten()

        if (pairs.isNotEmpty()) {
            // One transaction for all records.
            dao.insert(pairs)
        }
    }

    suspend fun findPostalCode(latitude: Double, longitude: Double): String? {
        // A failed encoding skips the refresh and makes the method return null.
        val payloadHash1 = runCatching { encodeGeohash(latitude, longitude) }.getOrNull()
        if (payloadHash1 != null) {
            loadPostalCodes(payloadHash1)
        }

        val geohash7 = runCatching { encodeGeohash(latitude, longitude) }.getOrNull() ?: return null

        // Records without a postal code are ignored; with matches for u33d and u33dc, the u33dc
        // payload wins.
        val lookupEntries = dao.findByGeohashes(geohash7.geohashPrefixes())
            .filter { !it.payload.isNullOrEmpty() }

        // The longest matching geohash is the most precise one.
        return lookupEntries
            .maxByOrNull { it.requestId.length }
            ?.payload
    }

    companion object {
        // All prefixes of the geohash from two characters up to its full length.
        @JvmStatic
        fun String.geohashPrefixes(): List<String> {
            // A seven-character input yields six prefixes; inputs under two characters yield none.
            return (2..length).map { take(it) }
        }
    }
}
