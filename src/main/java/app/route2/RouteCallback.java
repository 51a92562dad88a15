package app.route2;

import app.journey.JourneyResultParser;

/**
 * Callback contract for receiving the results of a route request.
 * Implementations are notified once a route request completes.
 */

public interface RouteCallback {
    /**
     * When success is true, result is the response body. When it is false, result is an exception
     * message and may be null.
     */
    void onResult(JourneyResultParser parser, boolean success, String result);
}
