package de.pellatec.truth

/** How the device is connected, as far as sending is concerned (NetworkStatusChecker.priority). */
sealed interface PriorityLevel

/** Wi-Fi only. */
enum class NonePriority : PriorityLevel { LEVEL_ZERO }

/** Cellular only (ONE), Wi-Fi and cellular (TWO), neither (THREE). */
enum class HighPriority : PriorityLevel { LEVEL_ONE, LEVEL_TWO, LEVEL_THREE }

/** The location request priority a connection allows, as a fused/platform priority code. */
sealed interface PriorityBase {
    val priority: Int
}

enum class AccuracyPriority(override val priority: Int) : PriorityBase { HIGH_ACCURACY(100) }

enum class PowerPriority(override val priority: Int) : PriorityBase { LOW_POWER(104), NO_POWER(105) }

/** What triggers a send; [code] names its last-send time in the preferences. */
sealed interface StatusBase {
    val code: String
}

enum class LevelStatus(override val code: String) : StatusBase { FULL("-full"), PARTIAL("-partial"), NONE("-none") }

enum class GrantedStatus(override val code: String) : StatusBase { ENABLED("-enabled") }

/** Counts updates and decides whether a trigger may send now. */
internal interface StatusProvider {
    /** Resets the update count. */
    fun isActive(): Boolean

    /** Counts one update. */
    fun isEnabled(): Boolean

    /** True when the stored settings are missing or expired. */
    fun isAvailable(): Boolean

    fun matchesState(trigger: StatusBase, event: PriorityLevel): Boolean
}

/** The connection as the SDK sees it. */
internal interface LocationSource {
    val priority: PriorityLevel
    val request: PriorityBase
}
