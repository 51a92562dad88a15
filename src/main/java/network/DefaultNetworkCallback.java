/*
 * A ConnectivityManager callback that turns availability events into NetworkState values on a
 * MutableLiveData. Observers of that live data react to connect and disconnect.
 */
package network;

import android.net.ConnectivityManager;
import android.net.Network;

import androidx.lifecycle.MutableLiveData;

import com.melvovio.advertising.NetworkState;

/**
 * Passes the default network's changes on to a live data (app.consent.ConnectivityLiveData, kind
 * 1): CONNECTED when a network becomes available, DISCONNECTED when it is lost.
 */
public final class DefaultNetworkCallback extends ConnectivityManager.NetworkCallback {
    public final MutableLiveData<NetworkState> target;
    public final int kind;

    public DefaultNetworkCallback(MutableLiveData<NetworkState> target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onAvailable(Network network) {
        // postValue may be called from any thread, and the value reaches observers later on the
        // main thread. Quick successive posts can collapse into the last one.
        target.postValue(NetworkState.CONNECTED);
    }

    @Override
    public void onLost(Network network) {
        target.postValue(NetworkState.DISCONNECTED);
    }
}
