/*
 * Wraps one connected HttpURLConnection; nothing here closes it, so the caller must disconnect it.
 */
package app.network;

import java.net.HttpURLConnection;

/**
 * A connection that is open and connected; the caller reads it and disconnects.
 */
public final class ConnectionResult {
    public final HttpURLConnection connection;

    public ConnectionResult(HttpURLConnection connection) {
        this.connection = connection;
    }
}
