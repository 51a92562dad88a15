/*
 * Publishes whether the default network offers internet, as LiveData. When the first observer
 * arrives, it posts the current state at once and then registers a callback for later changes;
 * that callback is unregistered when no observers remain. connectivityManager must be assigned
 * before any observer attaches.
 */
package app.consent

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import androidx.lifecycle.MutableLiveData
import com.melvovio.advertising.NetworkState
import network.DefaultNetworkCallback

class ConnectivityLiveData internal constructor() : MutableLiveData<NetworkState>() {
    lateinit var connectivityManager: ConnectivityManager
    lateinit var networkCallback: DefaultNetworkCallback

    override fun onActive() {
        AdLog.logDebug("ConnectivityLiveData", "onActive")
        val network: Network? = connectivityManager.activeNetwork
        val networkCapabilities: NetworkCapabilities? = connectivityManager.getNetworkCapabilities(network)
        val connected = networkCapabilities != null && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        val netState = if (connected) NetworkState.CONNECTED else NetworkState.DISCONNECTED
        // postValue is asynchronous, so observers receive this initial state on the main thread
        // later.
        this@ConnectivityLiveData.postValue(netState)
        // A fresh callback per activation means onInactive unregisters exactly the instance
        // registered here.
        networkCallback = DefaultNetworkCallback(this@ConnectivityLiveData, 1)
        connectivityManager.registerDefaultNetworkCallback(networkCallback)
    }

    override fun onInactive() {
        AdLog.logDebug("ConnectivityLiveData", "onInactive")
        connectivityManager.unregisterNetworkCallback(networkCallback)
    }
}
