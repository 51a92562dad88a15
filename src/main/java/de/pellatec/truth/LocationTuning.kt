package de.pellatec.truth

private const val MINUTE = 60_000L
private const val HOUR = 60 * MINUTE

/** A set of the SDK's parameters. */
interface TuningParams

/**
 * The timings and limits the SDK runs with, taken at [startTimeMs] and renewed once older than
 * [maxAgeMs].
 */
data class LocationTuning(
    val startTimeMs: Long,
    val maxAgeMs: Long = 24 * HOUR,
    /** Between two location fetches. */
    val intervalMillis: Long = 15 * MINUTE,
    /** How old a known location may be, and how long a fresh one is waited for. */
    val locationMaxAgeMs: Long = 2 * MINUTE,
    /** Minimum distance between two location updates. */
    val minDistanceM: Float = 250f,
    val numUpdates: Int = 5,
    val fastestIntervalMs: Long = MINUTE,
    val idleIntervalMs: Long = 15 * MINUTE,
    val stationaryTimeoutMs: Long = HOUR,
    val activeIntervalMs: Long = 5 * MINUTE,
    /** Least time between two postal-code requests. */
    val fetchIntervalMillis: Long = 15 * MINUTE,
    /** How long a cached postal code stands. */
    val entryMaxAgeMillis: Long = 30 * 24 * HOUR,
    /** Locations less accurate than this are not looked up. */
    val maxAccuracyMeters: Float = 1000f,
) : TuningParams
