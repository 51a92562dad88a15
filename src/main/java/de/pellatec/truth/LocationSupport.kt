package de.pellatec.truth

import android.location.Location
import com.google.android.gms.tasks.Task
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withTimeout

/** A location with coordinates in range that are not the empty 0,0. */
internal fun Location.isLocationValid(): Boolean =
    latitude in -90.0..90.0 && longitude in -180.0..180.0 && !(latitude == 0.0 && longitude == 0.0)

/** This location if it is at most [maxAgeMs] old, else null. */
internal fun Location.getFreshLocation(maxAgeMs: Long): Location? =
    takeIf { System.currentTimeMillis() - it.time <= maxAgeMs }

internal fun List<Location>.filterValidLocations(): List<Location> = filter { it.isLocationValid() }

/** The task's result; [cancel] runs when the waiting coroutine is cancelled. */
internal suspend fun <T> Task<T>.awaitTask(cancel: () -> Unit): T? =
    try {
        await()
    } catch (e: CancellationException) {
        cancel()
        throw e
    }

/** The task's result, or null when it takes longer than [timeoutMs] ([onTimeout] gets the timeout). */
internal suspend fun <T> Task<T>.awaitTaskWithTimeout(
    timeoutMs: Long,
    onTimeout: (TimeoutCancellationException) -> Unit,
): T? =
    try {
        withTimeout(timeoutMs) { await() }
    } catch (e: TimeoutCancellationException) {
        onTimeout(e)
        null
    }

private const val GEOHASH_BASE32 = "0123456789bcdefghjkmnpqrstuvwxyz"

/** The geohash of a point, [length] characters long. */
internal fun encodeGeohash(latitude: Double, longitude: Double, length: Int = 7): String {
    require(latitude in -90.0..90.0 && longitude in -180.0..180.0) { "no such point" }
    val lat = doubleArrayOf(-90.0, 90.0)
    val lng = doubleArrayOf(-180.0, 180.0)
    val hash = StringBuilder()
    var bits = 0
    var value = 0
    var even = true
    while (hash.length < length) {
        val range = if (even) lng else lat
        val mid = (range[0] + range[1]) / 2
        val coordinate = if (even) longitude else latitude
        value = value shl 1
        if (coordinate >= mid) {
            value = value or 1
            range[0] = mid
        } else {
            range[1] = mid
        }
        even = !even
        if (++bits == 5) {
            hash.append(GEOHASH_BASE32[value])
            bits = 0
            value = 0
        }
    }
    return hash.toString()
}

/** The member [key] of a JSON object, null when it is absent or JSON null. */
internal fun JsonObject.serializePayload(key: String): JsonElement? = get(key)?.takeUnless { it.isJsonNull }
