/*
 * Streams Boolean values about internet-capable VPN networks through a producer channel. register
 * builds the request, attaches the callback on a handler for the held looper, and suspends in
 * awaitClose until the channel closes, then unregisters the callback.
 */
package de.pellatec.truth

import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Handler
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

internal class NetworkCallbackRegister(
    private val holder: NetworkContext,
    private val looperHolder: LooperHolder,
) {
    suspend fun ProducerScope<Boolean>.register() {
        val callbackHolder = ChannelNetworkCallback(this)
        val networkCallback = callbackHolder.callback
        // Requests VPN transports that offer internet access.
        val requestBuilder = NetworkRequest.Builder()
            .addTransportType(NetworkCapabilities.TRANSPORT_VPN)
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
            .build()
        // A registration error closes the channel with that exception instead of throwing; if
        // connectivityManager is null, nothing is registered and the channel stays open until
        // cancelled.
        runCatching {
            val handler = Handler(looperHolder.looper.value)
            holder.connectivityManager?.registerNetworkCallback(
                requestBuilder,
                networkCallback,
                handler
            )
        }.exceptionOrNull()?.let(::close)
        awaitClose {
            holder.connectivityManager?.unregisterNetworkCallback(networkCallback)
        }
    }
}
