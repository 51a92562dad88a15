package de.pellatec.truth

import android.net.ConnectivityManager
import android.net.Network

internal class NetworkStatusChecker(private val connectivity: MultiRoleDispatcher) : LocationSource {

  val cachedValue = lazy(NetworkLazyInitializer)

  fun activeNetwork(): Network? =
      try {
        (connectivity.target as ConnectivityManager?)?.activeNetwork
      } catch (_: Throwable) {
        null
      }

  override val priority: PriorityLevel
    get() {
      val firstSet = connectivity.readNetworkState(activeNetwork())?.firstFlag == true
      val secondSet = connectivity.readNetworkState(activeNetwork())?.secondFlag == true
      return when {
        firstSet && secondSet -> HighPriority.LEVEL_TWO
        firstSet -> NonePriority.LEVEL_ZERO
        secondSet -> HighPriority.LEVEL_ONE
        else -> HighPriority.LEVEL_THREE
      }
    }

  fun validatedState(): NonePriority? = priority as? NonePriority

  override val request: PriorityBase
    get() =
        try {
          val n = activeNetwork() ?: return PowerPriority.LOW_POWER
          val caps = connectivity.readNetworkState(n)
          when (caps?.thirdFlag) {
            true -> AccuracyPriority.HIGH_ACCURACY
            false -> PowerPriority.NO_POWER
            null -> PowerPriority.LOW_POWER
          }
        } catch (_: Throwable) {
          PowerPriority.LOW_POWER
        }
}
