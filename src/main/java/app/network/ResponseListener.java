/*
 * On success the calls run onResponseReceived, onSuccess, onResponse, onAccessibilityLoaded and
 * onStopsLoaded in turn. On failure they run onRequestFailed, onFailure, onError, onRefreshFailed
 * and onStopsFailed.
 */
package app.network;

/**
 * Receives the outcome of an ApiRequest on the main thread. The request delivers through
 * onResponseReceived and onRequestFailed; the listeners in the app name their two methods in
 * several ways, so each name hands on to the next until one of them is overridden.
 */
public interface ResponseListener {

    /**
     * Overriding a method early in the chain stops the later ones from running, unless the
     * override calls the default itself.
     */
    default void onResponseReceived(ApiRequest request, String response) {
        onSuccess(request, response);
    }

    default void onSuccess(ApiRequest request, String response) {
        onResponse(request, response);
    }

    default void onResponse(ApiRequest request, String response) {
        onAccessibilityLoaded(request, response);
    }

    default void onAccessibilityLoaded(ApiRequest request, String response) {
        onStopsLoaded(request, response);
    }

    /**
     * The end of the success chain: if nothing above it is overridden, the response is dropped
     * silently.
     */
    default void onStopsLoaded(ApiRequest request, String response) {
    }

    default void onRequestFailed(ApiRequest request, Exception error) {
        onFailure(request, error);
    }

    default void onFailure(ApiRequest request, Exception error) {
        onError(request, error);
    }

    default void onError(ApiRequest request, Exception error) {
        onRefreshFailed(request, error);
    }

    default void onRefreshFailed(ApiRequest request, Exception error) {
        onStopsFailed(request, error);
    }

    default void onStopsFailed(ApiRequest request, Exception error) {
    }
}
