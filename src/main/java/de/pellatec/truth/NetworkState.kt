package de.pellatec.truth

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import kotlinx.coroutines.channels.ProducerScope

/** Wi-Fi transport, cellular transport, not metered: what NetworkStatusChecker reads of a network. */
internal data class NetworkState(val firstFlag: Boolean, val secondFlag: Boolean, val thirdFlag: Boolean)

/** Holds the ConnectivityManager ([target], null where there is none) and reads a network's state. */
internal class MultiRoleDispatcher(val target: Any?) {
    fun readNetworkState(network: Network?): NetworkState? = runCatching {
        (target as ConnectivityManager?)?.getNetworkCapabilities(network)?.let {
            NetworkState(
                it.hasTransport(NetworkCapabilities.TRANSPORT_WIFI),
                it.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR),
                it.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED),
            )
        }
    }.getOrNull()
}

/** The request for any network with internet access. */
internal object NetworkLazyInitializer : () -> NetworkRequest {
    override fun invoke(): NetworkRequest =
        NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build()
}

internal class NetworkContext(val connectivityManager: ConnectivityManager?)

/** Sends true into the channel when a matching network comes up, false when it is lost. */
internal class ChannelNetworkCallback(private val scope: ProducerScope<Boolean>) {
    val callback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            scope.trySend(true)
        }

        override fun onLost(network: Network) {
            scope.trySend(false)
        }
    }
}
