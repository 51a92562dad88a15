package de.pellatec.truth

internal class ThrottledSyncPolicy(
	private val config: LocationTuning, private val prefs: SettingsStore,
) : StatusProvider {
	private companion object {
		val LOCK = Any()
		const val COUNT_KEY = "ld-wi-count-key"
		const val LAST_SENT_KEY = "last-sent-key"
	}

    /** Resets the stored count to zero. */
    override fun isActive(): Boolean =
        synchronized(LOCK) {
            prefs.preferences.edit().putInt(COUNT_KEY, 0).commit()
        }

    /** Increments the stored count by one. */
    override fun isEnabled(): Boolean =
        synchronized(LOCK) {
            val current = prefs.preferences.getInt(COUNT_KEY, -1)
            val safe = if (current == -1) 0 else current
            prefs.preferences.edit().putInt(COUNT_KEY, safe + 1).commit()
        }

    /** True when no settings are stored or the stored ones have expired. */
    override fun isAvailable(): Boolean {
        val snapshot = prefs.loadSettings()
            ?: return true
        return (System.currentTimeMillis() - snapshot.startTimeMs) > snapshot.maxAgeMs
    }

    /** @return true when the event allows sending and the trigger's interval has passed since the last send. */
    override fun matchesState(trigger: StatusBase, event: PriorityLevel): Boolean {
        val enabled = when (event) {
            HighPriority.LEVEL_ONE -> {
                synchronized(LOCK) {
                    val running = prefs.preferences.getInt(COUNT_KEY, -1)
                    val normalized = if (running == -1) 0 else running
                    normalized
                } >= config.numUpdates
            }
            NonePriority.LEVEL_ZERO, HighPriority.LEVEL_TWO -> true
            HighPriority.LEVEL_THREE -> false
        }
        if (!enabled) return false

		val stored: Long? = prefs.preferences.getLong(LAST_SENT_KEY + trigger.code, -1)
			.takeIf { it != -1L }
        val limit = when (trigger) {
            LevelStatus.FULL -> config.fastestIntervalMs
            LevelStatus.PARTIAL -> config.idleIntervalMs
            LevelStatus.NONE -> config.stationaryTimeoutMs
            GrantedStatus.ENABLED -> config.activeIntervalMs
        }

        val elapsedMs = stored?.let { System.currentTimeMillis() - it }
        return elapsedMs == null || elapsedMs > limit
    }
}
