/*
 * Wraps a route JSON object whose "mxd_route_id" string decides equality and hash, and exposes its
 * status message with the first character upper-cased.
 */
package app.route

import java.util.Locale

import org.json.JSONObject

/**
 * Wrapper around a route [org.json.JSONObject], compared by its "mxd_route_id".
 */
class RouteInfo {
    /**
     * Must be assigned before any member is read, or lateinit access throws.
     */
    lateinit var json: JSONObject

    /**
     * A capitalized "status_message" value
     */
    val capitalizedStatus: String get() {
        val statusMessage = json.optString("status_message")
        if (statusMessage.isEmpty()) {
            return statusMessage
        }
        // Example: "delayed" becomes "Delayed"; Locale.ROOT keeps the result the same on every
        // device locale.
        return statusMessage[0].toString().uppercase(Locale.ROOT) + statusMessage.substring(1)
    }

    override fun equals(other: Any?): Boolean {
        return other is RouteInfo && other.json.optString("mxd_route_id") == json.optString("mxd_route_id")
    }

    override fun hashCode(): Int {
        return json.optString("mxd_route_id").hashCode()
    }
}
