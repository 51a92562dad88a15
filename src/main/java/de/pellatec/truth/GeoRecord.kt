/*
 * Immutable value holder of six fields; sequence and lastSeenMillis may be null.
 */
package de.pellatec.truth

data class GeoRecord(
    val maxAgeMs: Long,
    val minDistanceM: Float,
    val priority: Int,
    val expiresAtMillis: Long,
    val sequence: Int?,
    val lastSeenMillis: Long?,
)
