/*
 * Forwards each failed Google Play services connection's ConnectionResult, unchanged, to e6.a; the
 * listener keeps no state.
 */
package app.callback2;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.inmobi.media.e6;

public final class ConnectionFailedListener implements GoogleApiClient.OnConnectionFailedListener {
    @Override
    public final void onConnectionFailed(ConnectionResult result) {
        e6.a(result);
    }
}
