package de.pellatec.truth

/**
 * Only sequence and lastSeenMillis may be null.
 */
data class GeoRecord(
    val timestampMillis: Long,
    val accuracy: Float,
    val precision: Int,
    val expiresAtMillis: Long,
    val sequence: Int?,
    val lastSeenMillis: Long?,
)
